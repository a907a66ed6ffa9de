/*
 * Binds one order record onto a row that offers delete and pay buttons, and fills a nested grid
 * with the order's detail entries. setViews first caches the first detail entry's picture, count,
 * subject and price, then sets the status label and buttons from the status code, writes number,
 * amount and time, and last picks the grid's row class by ordertype. Button clicks are forwarded
 * to an OnDelOrderClickListener registered with setOnOrderClickListener; until one is set, clicks
 * do nothing.
 */
package com.gartelor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.OrderDetailsBean;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.util.NewGridView;
import com.gartelor.widget.JSONArrayAdapter;
import com.gartelor.widget.JSONObjectListViewItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@LayoutInjector(id = R.layout.w_del_order_item)
public class OrderDelListItem extends JSONObjectListViewItem {
	/**
	 * Shared by every row; formats to minute precision in the device's default time zone.
	 */
	private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@ViewInjector(id = R.id.user_order_no)
	public TextView no;
	@ViewInjector(id = R.id.user_order_money)
	public TextView money;
	@ViewInjector(id = R.id.user_order_list)
	public NewGridView list;
	@ViewInjector(id = R.id.user_order_time)
	public TextView time;
	@ViewInjector(id = R.id.user_order_status)
	public TextView status;
	@ViewInjector(id = R.id.btn_del)
	public Button btn_del;
	@ViewInjector(id = R.id.lay_view)
	public LinearLayout lay_view;
	@ViewInjector(id = R.id.user_order_submit)
	public Button submit;

	/**
	 * These five fields are what the button callbacks pass on; they are overwritten on each bind,
	 * so a reused row sends the values of the record it shows now.
	 */
	private int order_id;
	private String pic;
	private String num;
	private String name;
	private String totalmoney;
	private OrderDetailsBean bean;

	@Override
	public void setViews(JSONObject info) {
		order_id = info.getIntValue("orderid");
		JSONArray json = info.getJSONArray("detail");
		// Needs a non-empty detail array; for an order with several items, only the first item's
		// picture, count, subject and price reach onSubmit.
		JSONObject json_detail = json.getJSONObject(0);
		pic = json_detail.getString("pic");
		num = json_detail.getString("num");
		name = json_detail.getString("subject");
		totalmoney = json_detail.getString("price");
		
		// Cleared first because rows are reused; a refund state of 2 then shows the server's
		// statusname, which the switch below replaces for code 0 and for code 1 with remaining
		// tickets.
		status.setText("");
		try {
			if(info.getIntValue("isrefund")==2){
				status.setText(info.getString("statusname"));
			}
		} catch (Exception e) {}

		// Code 0 (unpaid) enables delete and shows pay; every other code disables delete and hides
		// pay. Listeners from an earlier bind stay attached, but a disabled or gone button gets no
		// clicks.
		switch (info.getIntValue("status")) {
		case 0:
			btn_del.setEnabled(true);
			btn_del.setText("删除");
			status.setText("未付款");
			btn_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (delOrderListener != null)
						delOrderListener.onCancel(order_id);
				}
			});
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (delOrderListener != null)
						delOrderListener.onSubmit(order_id,pic,num,name,totalmoney);
				}
			});
			submit.setVisibility(View.VISIBLE);
			break;
		case 1:
			btn_del.setEnabled(false);
			btn_del.setText("不可\n删除");
			// With ticketnum 0 or missing, the label keeps what was set above: empty, or the
			// refund statusname.
			if (info.getIntValue("ticketnum") > 0) {
				status.setText("未使用");
			}
			submit.setVisibility(View.GONE);
			break;
		default:
			btn_del.setEnabled(false);
			btn_del.setText("不可\n删除");
			submit.setVisibility(View.GONE);
			break;
		}

		no.setText(info.getString("orderno"));
		money.setText(info.getString("amount") + "元");
		// Seconds to milliseconds, e.g. 1500000000 becomes 1500000000000.
		long times = info.getLongValue("time");
		times *= 1000;
		time.setText(df.format(new Date(times)));
		// ordertype 3 uses groupon rows, 4 fav rows and 7 to 9 quan rows; any other type clears
		// the grid's adapter and returns, so the grid shows nothing.
		int ordertype = info.getIntValue("ordertype");
		JSONArray arry = info.getJSONArray("detail");

		if (arry != null) {
			JSONArrayAdapter adapter;
			switch (ordertype) {
			case 3:
				adapter = new JSONArrayAdapter(context,
						OrderGrouponProductListItem.class);
				break;
			case 4:
				adapter = new JSONArrayAdapter(context,
						OrderFavProductListItem.class);
				break;
			case 7:
			case 8:
			case 9:
				adapter = new JSONArrayAdapter(context,
						OrderQuanProductListItem.class);
				break;
			default:
				list.setAdapter(null);
				return;
			}
			// The adapter is attached before it is filled, so notifyDataSetChanged after addAll
			// makes the grid redraw with the entries.
			list.setAdapter(adapter);
			adapter.addAll(arry);
			adapter.notifyDataSetChanged();
		}

	}

	public void setOnOrderClickListener(OnDelOrderClickListener listener) {
		delOrderListener = listener;
	}

	private OnDelOrderClickListener delOrderListener;

	/**
	 * Being a non-static inner class, it can only be constructed with an enclosing
	 * OrderDelListItem instance.
	 */
	public class MyListView extends ListView {
		public MyListView(Context context) {
			super(context);
		}

		public MyListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * MeasureSpec keeps the mode in the top two bits and the size in the lower 30, so
		 * Integer.MAX_VALUE >> 2 = 536870911 is the largest size that fits.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// measure with the largest possible height so the list shows all items
			int expandSpec = View.MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
	}

	/**
	 * onCancel is fired by the delete button, onSubmit by the pay button of an unpaid order with
	 * its id and first item's details.
	 */
	public interface OnDelOrderClickListener {
		void onCancel(int order_id);

		void onSubmit(int order_id, String pic, String num, String name, String totalmoney);
	}
}
