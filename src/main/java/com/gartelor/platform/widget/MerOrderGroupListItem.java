/*
 * Binds one product line of an order: picture, subject, quantity shown as "X" plus num, and price
 * with a currency suffix. It sets no click handling.
 */
package com.gartelor.platform.widget;

import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.w_order_groupon_product_item)
public class MerOrderGroupListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.order_product_img)
	public ImageView img;

	@ViewInjector(id = R.id.order_product_txt)
	public TextView txt;
	@ViewInjector(id = R.id.num)
	private TextView num;
	@ViewInjector(id = R.id.price)
	private TextView price;

	@Override
	public void setViews(JSONObject json) {

		ImageRender.renderThumbNail(json.getString("pic"), img);

		txt.setText(json.getString("subject"));

		// num and price are shown as the raw strings from the JSON, with no number formatting, so
		// "12.50" stays "12.50".
		num.setText("X" + json.getString("num"));

		price.setText(json.getString("price") + "\u5143");

	}

}
