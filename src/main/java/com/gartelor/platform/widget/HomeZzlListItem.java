/*
 * Binds one weekly-deal JSON object into a home-list row: image, a weekday price badge, title,
 * sell price, and either the first card offer or a struck-through market price. Clicking the row
 * opens the week detail screen with the deal's "id" sent as "couponid". The badge price and the
 * sell price are read separately, so the two can differ on the same row.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.WeekDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.homezzl_item)
public class HomeZzlListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.tv_title)
	public TextView title;
	@ViewInjector(id = R.id.tv_img)
	public ImageView img;
	@ViewInjector(id = R.id.tv_week)
	public TextView tv_week;
	@ViewInjector(id = R.id.tv_price)
	public TextView tv_price;
	@ViewInjector(id = R.id.tv_baihui)
	public TextView tv_baihui;
	@ViewInjector(id = R.id.tv_shichang)
	public TextView tv_shichang;

	private String id;

	/**
	 * Package-visible and reassigned on every bind. It only carries the badge price from the
	 * weekprice check into the switch below.
	 */
	String weekprice;
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");// 格式化小数

	@Override
	public void setViews(JSONObject json) {
		id = json.getString("id");
		ImageRender.renderThumbNail(json.getString("imgurl"), img);
		// A positive weekprice wins; zero or a negative value falls back to sellprice. For
		// example, weekprice 0 and sellprice 19.9 give "19.9".
		if (json.getDouble("weekprice") > 0) {
			weekprice = decimalFormat.format(json.getDouble("weekprice"));
		} else {
			weekprice = decimalFormat.format(json.getDouble("sellprice"));
		}
		// Values 1 to 7 pick a weekday label and its matching background, and 8 labels the price
		// as all-day. Any other value, including 0 for a missing key, leaves tv_week's text and
		// background as they were.
		switch (json.getIntValue("week")) {
		case 1:
			tv_week.setText("周一" + weekprice + "元");
			tv_week.setBackgroundResource(R.drawable.z1back);
			break;
		case 2:
			tv_week.setText("周二" + weekprice + "元");
			tv_week.setBackgroundResource(R.drawable.z2back);
			break;
		case 3:
			tv_week.setText("周三" + weekprice + "元");
			tv_week.setBackgroundResource(R.drawable.z3back);
			break;
		case 4:
			tv_week.setText("周四" + weekprice + "元");
			tv_week.setBackgroundResource(R.drawable.z4back);
			break;
		case 5:
			tv_week.setText("周五" + weekprice + "元");
			tv_week.setBackgroundResource(R.drawable.z5back);
			break;
		case 6:
			tv_week.setText("周六" + weekprice + "元");
			tv_week.setBackgroundResource(R.drawable.z6back);
			break;
		case 7:
			tv_week.setText("周日" + weekprice + "元");
			tv_week.setBackgroundResource(R.drawable.z7back);
			break;
		case 8:
			tv_week.setText("全天" + weekprice + "元");
			tv_week.setBackgroundResource(R.drawable.z8back);
			break;

		default:
			break;
		}
		title.setText(json.getString("title"));
		double price = json.getDoubleValue("sellprice");
		double marketprice = json.getDoubleValue("marketprice");

		tv_price.setText("￥" + decimalFormat.format(price));
		// Only the first entry of "favinfo" is used. Its "cardname" is followed directly by its
		// formatted "price" and 元; for example, price 8.5 gives the card name then "8.5元".
		JSONArray favinfo = json.getJSONArray("favinfo");
		if (favinfo.size() > 0) {
			JSONObject info = favinfo.getJSONObject(0);
			double dragonprice = info.getDoubleValue("price");
			tv_baihui.setVisibility(View.VISIBLE);
			tv_shichang.setVisibility(View.GONE);
			tv_baihui.setText(info.getString("cardname")
					+ decimalFormat.format(dragonprice) + "元");

		} else {
			tv_baihui.setVisibility(View.GONE);
			tv_shichang.setVisibility(View.VISIBLE);
			// Unlike HomeGroupListItem, the struck-through market price here carries the ￥ prefix.
			tv_shichang.setText("￥" + decimalFormat.format(marketprice));
			tv_shichang.getPaint().setFlags(tv_shichang.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}

		getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, WeekDetailActivity.class);
				mIntent.putExtra("couponid", id);

				context.startActivity(mIntent);
			}

		});

	}

}
