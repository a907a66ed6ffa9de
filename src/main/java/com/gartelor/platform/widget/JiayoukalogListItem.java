/*
 * Binds one card top-up order record into a row: image, card number with card name, amount, time,
 * and a coloured status label. Clicking the row opens the order detail screen with the numeric
 * orderid.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.JiayoukaDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.c_jiayouka_log_item)
public class JiayoukalogListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.iv_img)
	private ImageView iv_img;

	@ViewInjector(id = R.id.tv_cardno)
	private TextView tv_cardno;

	@ViewInjector(id = R.id.tv_stu)
	private TextView tv_stu;

	@ViewInjector(id = R.id.tv_money)
	private TextView tv_money;

	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;

	/**
	 * Formats the full date and time to the second, in the device's default time zone.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Kept as a field so the click listener sends the orderid of the row bound last.
	 */
	private int orderid;

	@Override
	public void setViews(JSONObject info) {
		// Integer.valueOf throws for a null or non-numeric "orderid". That ends the bind before
		// any view of this row is updated.
		orderid = Integer.valueOf(info.getString("orderid"));
		ImageRender.newrenderMain(info.getString("img"), iv_img);
		tv_cardno.setText(info.getString("cardno") + "("
				+ info.getString("cardname") + ")");
		tv_money.setText(info.getString("totalamount") + "元");
		// "time" is in seconds. For example, 1700000000 becomes 1700000000000 ms before
		// formatting.
		long t = info.getLongValue("time") * 1000L;
		tv_time.setText(df.format(new Date(t)));
		// Status 0 is shown in orange and statuses 1, 2, 3 and 5 in gray7. Status 4, or any other
		// code, leaves tv_stu's text and colour unchanged.
		switch (info.getIntValue("status")) {
		case 0:
			tv_stu.setText("未付款");
			tv_stu.setTextColor(context.getResources()
					.getColor(R.color.orange));
			break;
		case 1:
			tv_stu.setText("充值成功");
			tv_stu.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case 2:
			tv_stu.setText("已退款");
			tv_stu.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case 3:
			tv_stu.setText("已取消");
			tv_stu.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case 5:
			tv_stu.setText("退款中");
			tv_stu.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		default:
			break;
		}
		getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, JiayoukaDetailActivity.class);
				i.putExtra("orderid", orderid);
				context.startActivity(i);
			}

		});

	}

}
