/*
 * Binds one mobile top-up order record (手机充值) from JSON onto a list row: operator image, phone
 * number with area and type, price, order time and a colored status label. setViews fills the
 * views in one pass and then attaches a row click handler that opens MobileDetailActivity with the
 * order id. The handler reads the orderid field only when clicked, so it sends the id of the
 * record this recycled row last showed.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.MobileDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 手机充值
 */
@LayoutInjector(id = R.layout.c_jiayouka_log_item)
public class MobilelogListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.tv_cardno)
	private TextView tv_cardno;
	@ViewInjector(id = R.id.tv_money)
	private TextView tv_money;
	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;
	@ViewInjector(id = R.id.tv_stu)
	private TextView tv_stu;
	@ViewInjector(id = R.id.iv_img)
	private ImageView iv_img;

	private int orderid;
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void setViews(JSONObject info) {
		// orderid arrives as a string; Integer.valueOf throws NumberFormatException when it is
		// missing or not numeric, so every record must carry a numeric orderid.
		orderid = Integer.valueOf(info.getString("orderid"));
		ImageRender.newrenderMain(info.getString("img"), iv_img);
		tv_cardno.setText(info.getString("remobile") + "  "
				+ info.getString("area") + info.getString("type"));
		JSONArray json = info.getJSONArray("detail");
		// Only entry 0 of detail is read for the price; a missing or empty detail array makes this
		// line throw.
		JSONObject json_detail = json.getJSONObject(0);
		tv_money.setText(json_detail.getString("marketprice") + "元");
		// The server time is in seconds and Date needs milliseconds, so 1500000000 becomes
		// 1500000000000; a missing key reads as 0.
		long time = info.getLongValue("time");
		time *= 1000;
		tv_time.setText(df.format(new Date(time)));
		// Codes 0 (unpaid) and 4 (processing) show orange, 1 (success) green, 2 (refunded), 3
		// (cancelled) and 5 (refunding) gray; any other code clears the text but keeps whatever
		// color the row last had.
		switch (info.getIntValue("status")) {
		case 0:
			tv_stu.setText("未付款");
			tv_stu.setTextColor(context.getResources().getColor(R.color.orange));
			break;

		case 1:
			tv_stu.setText("充值成功");
			tv_stu.setTextColor(context.getResources().getColor(
					R.color.btn_green));
			break;
		case 2:
			tv_stu.setText("已退款");
			tv_stu.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case 3:
			tv_stu.setText("已取消");
			tv_stu.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		case 4:
			tv_stu.setText("订单处理中");
			tv_stu.setTextColor(context.getResources().getColor(R.color.orange));
			break;
		case 5:
			tv_stu.setText("退款中");
			tv_stu.setTextColor(context.getResources().getColor(R.color.gray7));
			break;
		default:
			tv_stu.setText("");
			break;
		}

		getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MobileDetailActivity.class);
				intent.putExtra("orderid", orderid);
				context.startActivity(intent);
			}
		});
	}

}
