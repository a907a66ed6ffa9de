/*
 * Renders one voucher: its amount, name, code and description, and a validity range built from two
 * second-based timestamps. It also sets a badge, background and amount colour chosen by status.
 * Any exception during binding is swallowed, which can leave the row partly filled.
 */
package com.gartelor.platform.widget;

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

@LayoutInjector(id = R.layout.diyongquan_item)
public class DiyongquanListItem extends JSONObjectListViewItem {
	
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
	/**
	 * "#.##" keeps at most two decimals and drops trailing zeros, e.g. 10.0 shows "10", 12.5 shows
	 * "12.5" and 3.456 shows "3.46".
	 */
	private DecimalFormat decimalFormat;//格式化对象

	public DiyongquanListItem() {
		decimalFormat= new DecimalFormat("#.##");  
	}

	@Override
	public void setViews(final JSONObject json) {
		
		try {
			tv_money.setText(decimalFormat.format(json.getDoubleValue("price")));
			tv_title.setText(json.getString("name"));
			tv_paw.setText("· 券密码："+json.getString("pwd"));
			tv_xianzhi.setText("· "+json.getString("description"));
			// getLongValue yields 0 for a missing key, so an absent start or end time formats as
			// the epoch day. Both times are scaled from seconds to milliseconds.
			long t =  json.getLongValue("starttime")*1000;
			long t2 =  json.getLongValue("endtime")*1000;
			tv_time.setText("· "+df.format(new Date(t)) + "至"+ df.format(new Date(t2)));
			
			// Statuses 1, 2 and 5 use the dy_bg background with red amount text, while 3 and 4 use
			// dy_bg2 with gray7. Each case picks its own badge.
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
				
			case 4://已使用
				iv_stu.setBackgroundResource(R.drawable.stu_ysy);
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

			// Any other status changes nothing, so a recycled row keeps the badge and colours set
			// for its previous voucher.
			default:
				break;
			}
		} catch (Exception e) {
		}
		
	}
}
