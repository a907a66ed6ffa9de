/*
 * Binds one group-buy JSON object into a home-list row: thumbnail, title, a price line, and either
 * a card-price banner or a struck-through market price. Clicking the row opens the groupon detail
 * screen for that row's pid.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.GrouponDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.homegroup_item)
public class HomeGroupListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.tv_title)
	public TextView title;
	@ViewInjector(id = R.id.tv_img)
	public ImageView img;
	@ViewInjector(id = R.id.tv_price)
	public TextView tv_price;
	@ViewInjector(id = R.id.tv_baihui)
	public TextView tv_baihui;
	@ViewInjector(id = R.id.tv_shichang)
	public TextView tv_shichang;

	/**
	 * Kept in a field so the click listener, which is set again on each bind, sends the pid of the
	 * row bound last.
	 */
	private int pid;

	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros, so 12.50 shows as "12.5" and
	 * 30.0 as "30".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");// 格式化小数

	@Override
	public void setViews(JSONObject json) {

		pid = json.getIntValue("pid");
		ImageRender.renderThumbNail(json.getString("thumb"), img);
		title.setText(json.getString("title"));
		double price = json.getDoubleValue("price");
		double cardprice = json.getDoubleValue("cardprice");
		double dragonprice = json.getDoubleValue("dragonprice");
		double marketprice = json.getDoubleValue("marketprice");
		// getDoubleValue returns 0 for a missing key, so a missing or zero "price" falls back to
		// "cardprice".
		if (price != 0) {
			tv_price.setText("￥" + decimalFormat.format(price));
		} else {
			tv_price.setText("￥" + decimalFormat.format(cardprice));
		}
		// A non-zero dragonprice shows the banner and hides the market price. Otherwise the banner
		// is hidden and the market price is shown struck through.
		if (dragonprice != 0) {
			tv_baihui.setVisibility(View.VISIBLE);
			tv_shichang.setVisibility(View.GONE);
			tv_baihui.setText("百惠龙卡专享" + decimalFormat.format(dragonprice)
					+ "元");
		} else {
			tv_baihui.setVisibility(View.GONE);
			tv_shichang.setVisibility(View.VISIBLE);
			tv_shichang.setText(decimalFormat.format(marketprice));
			// The strike flag is OR-ed into the existing paint flags, so flags already on the
			// paint stay set.
			tv_shichang.getPaint().setFlags(tv_shichang.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, GrouponDetailActivity.class);
				mIntent.putExtra("pid", pid);

				context.startActivity(mIntent);
			}

		});

	}

}
