/*
 * Binds one merchant order: order number, amount, time, and a nested ListView of its "detail"
 * products, each drawn by MerOrderGroupListItem. Clicking the row passes the whole order JSON, as
 * text, to the order detail screen.
 */
package com.gartelor.platform.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.MerSeeOrderDetailActivity;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.widget.JSONArrayAdapter;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.w_merseeorderlistitem)
public class MerSeeorderListItem extends JSONObjectListViewItem {

	@ViewInjector(id = R.id.user_order_no)
	private TextView no;
	
	@ViewInjector(id = R.id.user_order_time)
	public TextView time;
	
	@ViewInjector(id = R.id.user_order_money)
	public TextView money;
	
	
	@ViewInjector(id = R.id.user_order_list)
	public ListView list;
	
	@Override
	public void setViews(final JSONObject info){
		
		// The list selector is reapplied on every bind, from a freshly fetched drawable.
		Drawable drawable = context.getResources().getDrawable(R.drawable.list_bg);
		 list.setSelector(drawable);
		 no.setText(info.getString("orderno"));
		 money.setText(info.getString("amount")+"元");
		 // "time" is in seconds and is scaled to milliseconds for Date.
		 long t = info.getLongValue("time")*1000L;
		 time.setText(df.format(new Date(t)));
		 
		 JSONArray arr = info.getJSONArray("detail");
		// When "detail" is absent, no new adapter is set, so the nested list keeps whatever
		// adapter it already had.
		if(arr!=null){
			// A new adapter is built on each bind, so the rows of one order never mix into another
			// order's list.
			JSONArrayAdapter adapter = new JSONArrayAdapter(context,MerOrderGroupListItem.class);
			list.setAdapter(adapter);			
			adapter.addAll(arr);
			adapter.notifyDataSetChanged();
		 }
		 
		getConvertView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,MerSeeOrderDetailActivity.class);
				// info is final, so the listener captures this bind's object. toString yields its
				// JSON text, which can be carried as a string extra.
				i.putExtra("info", info.toString());
				context.startActivity(i);
			}
		 });
		 
	}


/**
 * One formatter is shared by every row through this static field. It is only used inside setViews.
 */
private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
