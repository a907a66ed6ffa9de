/*
 * Fills one group-buy row from a JSON object with its title, a selling price, and either a
 * card-only price or a struck-through market price. Tapping the row opens the group-buy detail
 * screen for the row's pid. Prices pass through a "#.##" DecimalFormat, so 12.0 shows as "12" and
 * 3.456 as "3.46".
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.GrouponDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.tuan_item)
public class TuanListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.tv_money)
	public TextView tv_money;
	@ViewInjector(id = R.id.tv_shichang)
	public TextView tv_shichang;
	@ViewInjector(id = R.id.tv_quan)
	public TextView tv_quan;
	@ViewInjector(id = R.id.tv_bai)
	public TextView tv_bai;
	private int pid;

	private DecimalFormat decimalFormat = new DecimalFormat("#.##");

	@Override
	public void setViews(JSONObject json) {
		pid = json.getIntValue("pid");
		tv_quan.setText(json.getString("title"));
		// These first texts for tv_money and tv_shichang are set again below from the numeric
		// fields, so what stays on screen comes from the later steps.
		tv_money.setText("￥" + json.getString("sellprice"));
		tv_shichang.setVisibility(View.VISIBLE);
		tv_shichang.setText("市场价:￥" + json.getString("marketprice"));
		// The strike-through bit is OR-ed into the paint's current flags, and no step in this
		// class removes it.
		tv_shichang.getPaint().setFlags(tv_shichang.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		double price = json.getDoubleValue("price");
		double cardprice = json.getDoubleValue("cardprice");
		double dragonprice = json.getDoubleValue("dragonprice");
		double marketprice = json.getDoubleValue("marketprice");
		
		
		// A missing price reads as 0, so cardprice is shown instead.
		if (price != 0) {
			
			tv_money.setText("￥" + decimalFormat.format(price));
			
		} else {
			
			tv_money.setText("￥" + decimalFormat.format(cardprice));
			
		}

		// A nonzero dragonprice replaces the market-price line with the card-only price. Otherwise
		// the market price is shown struck through.
		if (dragonprice != 0) {
			tv_bai.setVisibility(View.VISIBLE);
			tv_shichang.setVisibility(View.GONE);
			
			tv_bai.setText("百惠龙卡专享" + decimalFormat.format(dragonprice) + "元");
		} else {
			tv_bai.setVisibility(View.GONE);
			tv_shichang.setVisibility(View.VISIBLE);
			
			tv_shichang.setText("市场价:￥" + decimalFormat.format(marketprice));
			tv_shichang.getPaint().setFlags(tv_shichang.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 划线
		}

		getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(context,
						GrouponDetailActivity.class);
				mIntent.putExtra("pid", pid);
				context.startActivity(mIntent);
			}
		});

	}
}
