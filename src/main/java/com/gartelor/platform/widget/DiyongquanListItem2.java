/*
 * Renders vouchers like DiyongquanListItem and uses the same layout, but its rows can be selected.
 * setViews keeps the voucher id and the raw price string. Tapping the row stores them in the
 * "data" shared preferences and then broadcasts the "diyongquan" action. The intent carries no
 * extras, so the chosen voucher is held only in those preferences.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 抵用券使用
 * 
 */
@LayoutInjector(id = R.layout.diyongquan_item)
public class DiyongquanListItem2 extends JSONObjectListViewItem {
	
	@ViewInjector(id = R.id.iv_stu)
	public ImageView iv_stu;
	@ViewInjector(id = R.id.tv_paw)
	public TextView tv_paw;
	@ViewInjector(id = R.id.tv_title)
	public TextView tv_title;
	
	@ViewInjector(id = R.id.tv_xianzhi)
	public TextView tv_xianzhi;
	@ViewInjector(id = R.id.tv_time)
	public TextView tv_time;
	
	@ViewInjector(id = R.id.tv_y)
	public TextView tv_y;
	@ViewInjector(id = R.id.tv_money)
	public TextView tv_money;
	@ViewInjector(id = R.id.lay_bg)
	public LinearLayout lay_bg;
	
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private DecimalFormat decimalFormat;
	SharedPreferences.Editor editor;
	/**
	 * price keeps the server value as a string, not the "#.##" text shown in tv_money. What is
	 * stored can therefore differ from what is displayed, e.g. "10.0" is stored while "10" is
	 * shown.
	 */
	String id,price;
	
	public DiyongquanListItem2() {
		decimalFormat= new DecimalFormat("#.##");  
	}

	@Override
	public void setViews(final JSONObject json) {
		
		try {
			id = json.getString("id");
			price =json.getString("price");
			// Shown with at most two decimals and no trailing zeros, e.g. 12.5 stays "12.5" and
			// 10.0 becomes "10".
			tv_money.setText(decimalFormat.format(json.getDoubleValue("price")));
			tv_title.setText(json.getString("name"));
			tv_paw.setText("· 券密码："+json.getString("pwd"));
			tv_xianzhi.setText("· "+json.getString("description"));
			// Timestamps come in seconds and are multiplied by 1000; a missing key reads as 0.
			long t =  json.getLongValue("starttime")*1000;
			long t2 =  json.getLongValue("endtime")*1000;
			tv_time.setText("· "+df.format(new Date(t)) + "至"+ df.format(new Date(t2)));
		
			
			switch (json.getIntValue("status")) {
			case 1:
				iv_stu.setBackgroundResource(R.drawable.dy_stu1);
				lay_bg.setBackgroundResource(R.drawable.dy_bg);
				tv_y.setTextColor(context.getResources().getColor(R.color.red));
				tv_money.setTextColor(context.getResources().getColor(R.color.red));
				break;
			case 2:
				iv_stu.setBackgroundResource(R.drawable.dy_stu3);
				lay_bg.setBackgroundResource(R.drawable.dy_bg);
				tv_y.setTextColor(context.getResources().getColor(R.color.red));
				tv_money.setTextColor(context.getResources().getColor(R.color.red));
				break;
			case 3:
				iv_stu.setBackgroundResource(R.drawable.dy_stu4);
				lay_bg.setBackgroundResource(R.drawable.dy_bg2);
				tv_y.setTextColor(context.getResources().getColor(R.color.gray7));
				tv_money.setTextColor(context.getResources().getColor(R.color.gray7));
				break;
			// Status 4 uses the same badge, background and gray colours as status 3.
			case 4:
				iv_stu.setBackgroundResource(R.drawable.dy_stu4);
				lay_bg.setBackgroundResource(R.drawable.dy_bg2);
				tv_y.setTextColor(context.getResources().getColor(R.color.gray7));
				tv_money.setTextColor(context.getResources().getColor(R.color.gray7));
				break;
			case 5:
				iv_stu.setBackgroundResource(R.drawable.dy_stu2);
				lay_bg.setBackgroundResource(R.drawable.dy_bg);
				tv_y.setTextColor(context.getResources().getColor(R.color.red));
				tv_money.setTextColor(context.getResources().getColor(R.color.red));
				break;

			// Statuses not listed leave a recycled row's previous look in place.
			default:
				break;
			}
		} catch (Exception e) {
		}
		
		// The listener is attached outside the try block, so the row stays tappable even if
		// binding threw.
		getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editor = context.getSharedPreferences("data",
						Context.MODE_PRIVATE).edit();
				editor.putString("diyingquan_id", id);
				editor.putString("diyingquan_price", price);
				// commit() writes synchronously, so the preferences hold the new id and price
				// before the broadcast goes out.
				editor.commit();
				
				Intent intent = new Intent("diyongquan"); // 自定义的动作
				context.sendBroadcast(intent);

			}
		});
		
		
	}
}
