/*
 * Fills one coupon row from a JSON object and routes taps by product type. For ptype 1 the row
 * shows the selling price plus either the first discount entry from favinfo or a struck-through
 * market price. For any other ptype it shows a weekday badge with a day price, colored by the
 * "week" value. The shop id is read from the "data" shared preferences on each bind. The click
 * listener set at the end of setViews uses it together with the coupon id and ptype kept in
 * fields.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.QuanDetailActivity;
import com.gartelor.controller.WeekDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DecimalFormat;

@LayoutInjector(id = R.layout.tyq_item)
public class TyqListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.tv_money)
	public TextView tv_money;
	@ViewInjector(id = R.id.tv_shichang)
	public TextView tv_shichang;
	@ViewInjector(id = R.id.tv_quan)
	public TextView tv_quan;
	@ViewInjector(id = R.id.lay_week)
	public LinearLayout lay_week;
	@ViewInjector(id = R.id.tv_day)
	public TextView tv_day;

	@ViewInjector(id = R.id.tv_weekmoney)
	public TextView tv_weekmoney;

	@ViewInjector(id = R.id.tv_bai)
	public TextView tv_bai;

	private String id;
	private String shopid;
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	SharedPreferences preferences;
	
	private String weekprice;
	int ptype;

	@Override
	public void setViews(JSONObject json) {
		// Exceptions are logged, and the click listener is still set after the try. Each row gets
		// its own holder, so a tap uses the id, shopid and ptype read before any failure.
		try {
			preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);	
			// quan_shop_id defaults to an empty string when nothing was stored, and that value is
			// still passed on a ptype-1 tap.
			shopid = preferences.getString("quan_shop_id", "");
			
			id = json.getString("id");

			tv_quan.setText(json.getString("title"));
			
			double sellprice = json.getDoubleValue("sellprice");

			tv_money.setText("￥" + decimalFormat.format(sellprice));
			
			// ptype is kept in a field because the listener reads it later. A missing value reads
			// as 0 and takes the weekday branch.
			ptype = json.getIntValue("ptype");
			
			if (json.getIntValue("ptype") == 1) {
				
				JSONArray favinfo = json.getJSONArray("favinfo");
				
				
				if (favinfo !=null && favinfo.size() >0) {
					//有优惠信息时显示第一条的专享价
					tv_shichang.setVisibility(View.GONE);
					lay_week.setVisibility(View.GONE);
					tv_bai.setVisibility(View.VISIBLE);
					
					// Only the first entry is shown, even when favinfo holds more. Its price uses
					// the same "#.##" format, so 9.5 shows as "9.5".
					JSONObject data = favinfo.getJSONObject(0);

					tv_bai.setText(data.getString("cardname")
							+ "专享"
							+ decimalFormat.format(data.getDoubleValue("price")) + "元");
					tv_bai.setVisibility(View.VISIBLE);
					
				}else {
					//没有优惠信息时显示划线的市场价
					lay_week.setVisibility(View.GONE);
					tv_bai.setVisibility(View.GONE);
					tv_shichang.setVisibility(View.VISIBLE);
					
					double marketprice = json.getDoubleValue("marketprice");
					
					tv_shichang.setText("￥" + decimalFormat.format(marketprice));
					// The strike-through bit is added to the paint's current flags, and no other
					// step in this class removes it.
					tv_shichang.getPaint().setFlags(tv_shichang.getPaint().getFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);// 划线

				}

			} else {
				//显示星期及当天价格
				lay_week.setVisibility(View.VISIBLE);
				tv_bai.setVisibility(View.GONE);
				tv_shichang.setVisibility(View.GONE);
				// A missing "weekprice" reads as 0. A value of 0 or less falls back to sellprice.
				if (json.getDoubleValue("weekprice")>0) {
					// For example weekprice 15 gives "15", while weekprice 0 with sellprice 19.9
					// gives "19.9".
					weekprice = decimalFormat.format(json.getDoubleValue("weekprice"));
				}else {
					weekprice =decimalFormat.format((json.getDoubleValue("sellprice")));
				}

				
				// Values 1 to 7 pick a weekday label and 8 picks the all-day label, each with its
				// own color and drawable. Text color and background are set in every case, so a
				// reused view takes the new day's look. Any other value leaves tv_day and
				// tv_weekmoney as they were.
				switch (json.getIntValue("week")) {
				
				case 1:
					tv_day.setText("周一");

					tv_day.setBackgroundColor(context.getResources().getColor(
							R.color.week1)); // 星期背景
					tv_weekmoney.setText(weekprice + "元");
					tv_weekmoney.setTextColor(context.getResources().getColor(
							R.color.week1));
					tv_weekmoney.setBackgroundResource(R.drawable.week1); // 星期背景

					break;
				case 2:
					tv_day.setText("周二");

					tv_day.setBackgroundColor(context.getResources().getColor(
							R.color.week2)); // 星期背景
					tv_weekmoney.setText(weekprice + "元");
					tv_weekmoney.setTextColor(context.getResources().getColor(
							R.color.week2));
					tv_weekmoney.setBackgroundResource(R.drawable.week2); // 星期背景

					break;
				case 3:
					tv_day.setText("周三");

					tv_day.setBackgroundColor(context.getResources().getColor(
							R.color.week3)); // 星期背景
					tv_weekmoney.setText(weekprice + "元");
					tv_weekmoney.setTextColor(context.getResources().getColor(
							R.color.week3));
					tv_weekmoney.setBackgroundResource(R.drawable.week3); // 星期背景

					break;
				case 4:
					tv_day.setText("周四");

					tv_day.setBackgroundColor(context.getResources().getColor(
							R.color.week4)); // 星期背景
					tv_weekmoney.setText(weekprice + "元");
					tv_weekmoney.setTextColor(context.getResources().getColor(
							R.color.week4));
					tv_weekmoney.setBackgroundResource(R.drawable.week4); // 星期背景

					break;
				case 5:					
					tv_day.setText("周五");

					tv_day.setBackgroundColor(context.getResources().getColor(
							R.color.week5)); // 星期背景
					tv_weekmoney.setText(weekprice + "元");
					tv_weekmoney.setTextColor(context.getResources().getColor(
							R.color.week5));
					tv_weekmoney.setBackgroundResource(R.drawable.week5); // 星期背景

					break;
				case 6:
					tv_day.setText("周六");

					tv_day.setBackgroundColor(context.getResources().getColor(
							R.color.week6)); // 星期背景
					tv_weekmoney.setText(weekprice + "元");
					tv_weekmoney.setTextColor(context.getResources().getColor(
							R.color.week6));
					tv_weekmoney.setBackgroundResource(R.drawable.week6); // 星期背景

					break;
				case 7:
					tv_day.setText("周日");

					tv_day.setBackgroundColor(context.getResources().getColor(
							R.color.week7)); // 星期背景
					tv_weekmoney.setText(weekprice + "元");
					tv_weekmoney.setTextColor(context.getResources().getColor(
							R.color.week7));
					tv_weekmoney.setBackgroundResource(R.drawable.week7); // 星期背景

					break;
				case 8:

					tv_day.setText("全天");

					tv_day.setBackgroundColor(context.getResources().getColor(
							R.color.week8)); // 星期背景
					tv_weekmoney.setText(weekprice + "元");
					tv_weekmoney.setTextColor(context.getResources().getColor(
							R.color.week8));
					tv_weekmoney.setBackgroundResource(R.drawable.week8); // 星期背景

					break;
				default:
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ptype 1 opens the coupon detail screen with couponid and shopid. Any other value
				// opens the weekly detail screen with couponid alone.
				if (ptype ==1) {
					Intent i = new Intent(context, QuanDetailActivity.class);
					i.putExtra("couponid", id);
					i.putExtra("shopid", shopid);
					context.startActivity(i);
					
				}else {
					Intent i = new Intent(context, WeekDetailActivity.class);
					i.putExtra("couponid", id);
					context.startActivity(i);
				}
			}
		});

	}
}
