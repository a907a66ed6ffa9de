/*
 * Binds one detail entry of a type 7, 8 or 9 order onto a nested grid row. It reads imgurl and
 * title where the other product rows read pic and subject, and clicking opens
 * QlTicketDetailActivity with the entry's order id.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.QlTicketDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.w_order_quan_product_item)
public class OrderQuanProductListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.order_product_img)
	public ImageView img;
	@ViewInjector(id = R.id.order_product_txt)
	public TextView txt;
	@ViewInjector(id = R.id.tv_num)
	public TextView tv_num;
	private int orderid;
	private int type;
	@Override
	public void setViews(JSONObject json) {
		// Parsed first, so a missing or non-numeric orderid throws before any view is filled.
		orderid=Integer.valueOf(json.getString("orderid"));
		ImageRender.renderThumbNail(json.getString("imgurl"), img);
		txt.setText(json.getString("title"));
		// Price and count are joined into one line, e.g. price 5 and num 3 gives "￥5 X 3份".
		tv_num.setText("￥"+json.getString("price")+" X "+json.getString("num")+"份");

		getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,QlTicketDetailActivity.class);
				intent.putExtra("orderid", orderid);
				context.startActivity(intent);
			}
		});
	}
}
