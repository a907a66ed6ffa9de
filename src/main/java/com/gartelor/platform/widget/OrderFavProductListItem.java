/*
 * Binds one detail entry of a type 4 order onto a nested grid row showing thumbnail, subject,
 * price with a ￥ prefix and quantity with 份. The row click opens QlTicketDetailActivity with the
 * entry's order id, read from the field at click time.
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

@LayoutInjector(id = R.layout.w_order_fav_product_item)
public class OrderFavProductListItem extends JSONObjectListViewItem {
	@ViewInjector(id=R.id.order_product_img)
	public ImageView img;
	@ViewInjector(id=R.id.order_product_txt)
	public TextView txt;
	@ViewInjector(id=R.id.order_product_price)
	public TextView price;
	@ViewInjector(id=R.id.order_product_num)
	public TextView num;
	private String fav_id;
	int orderid;
	private String shop_id;
	@Override
	public void setViews(JSONObject json) {
		ImageRender.renderThumbNail(json.getString("pic"), img);
		txt.setText(json.getString("subject"));
		// Price and count are shown as the raw strings from JSON; a missing key prints as "null".
		price.setText("￥"+json.getString("price"));
		num.setText(" X "+json.getString("num")+"份");
		fav_id = json.getString("pid");
		shop_id = json.getString("shopid");
		// Each detail entry must carry its own numeric orderid string, or Integer.valueOf throws.
		orderid=Integer.valueOf(json.getString("orderid"));
		getConvertView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,QlTicketDetailActivity.class);
				intent.putExtra("orderid", orderid);
				context.startActivity(intent);
			}
		});
	}
	
}
