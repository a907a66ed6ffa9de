/*
 * Binds a membership card row with its name and discount, and opens VIPdetailActivity for the
 * row's mid when clicked.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.fav.VIPdetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONObjectListViewItem;

@LayoutInjector(id = R.layout.c_cards_item)
public class CardsListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.tv_name)
	private TextView tv_shopname;

	@ViewInjector(id = R.id.tv_discount)
	private TextView tv_discount;

	private String mid;

	@Override
	public void setViews(JSONObject info) {

		// Errors while filling the text are swallowed, so the click listener is still attached.
		// mid then keeps its earlier value, or null.
		try {
			tv_shopname.setText(info.getString("cardname"));
			tv_discount.setText(info.getString("discount") + "折");
			mid = info.getString("mid");

		} catch (Exception e) {
		}

		getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, VIPdetailActivity.class);
				intent.putExtra("mid", mid);
				context.startActivity(intent);
			}
		});
	}

}
