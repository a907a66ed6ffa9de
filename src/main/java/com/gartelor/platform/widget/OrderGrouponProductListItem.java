/*
 * Binds one detail entry of a type 3 order onto a nested grid row with thumbnail, subject and a
 * combined price-times-count line. The click handler is attached before the views are filled, and
 * it opens QlTicketDetailActivity with the order id current at click time.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.util.Log;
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

@LayoutInjector(id = R.layout.w_order_groupon_product_item)
public class OrderGrouponProductListItem extends JSONObjectListViewItem {
	@ViewInjector(id = R.id.order_product_img)
	public ImageView img;
	@ViewInjector(id = R.id.order_product_txt)
	public TextView txt;
	@ViewInjector(id = R.id.tv_num)
	public TextView tv_num;
	private int pid, orderid;

	@Override
	public void setViews(JSONObject json) {
		// Logs the whole record on every bind, including when a row is reused during scrolling.
		Log.i("linky", json.toString());
		// Requires a numeric orderid string in each entry; otherwise Integer.valueOf throws before
		// the handler is attached.
		orderid=Integer.valueOf(json.getString("orderid"));
		getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,QlTicketDetailActivity.class);
				intent.putExtra("orderid", orderid);
				context.startActivity(intent);
			}
		});
		
		ImageRender.renderThumbNail(json.getString("pic"), img);
		txt.setText(json.getString("subject"));
		// With price 12 and num 2 this reads "￥12 X 2 份".
		tv_num.setText("￥"+json.getString("price") + " X "
				+ json.getString("num") + " 份");
	}

}
