/*
 * Shows one ticket order, chosen by the ticketid intent extra: its order number, phone and expiry
 * date, plus its products. The products are listed through a ReflashPagerListView backed by a
 * JSONArrayAdapter that renders TicketDetailListItem rows. Initial load, reload, pull-to-refresh
 * and paging all call loadData. That method sends the same signed ticketinfo request, which
 * carries only the ticket id and not the page index. The handler fills the header views, passes
 * the reply to the list, and then reveals lay_quan.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.TicketDetailListItem;
import com.gartelor.widget.JSONArrayAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KFCDetailActivity extends TitleActivity implements ReflashPagerListView.ReflashPagerListener {

	@ViewInjector(id = R.id.lv_kfc)
	private ReflashPagerListView lv_kfc;
	@ViewInjector(id = R.id.lay_quan)
	private LinearLayout lay_quan;
	@ViewInjector(id = R.id.tv_on)
	private TextView tv_on;
	@ViewInjector(id = R.id.tv_date)
	private TextView tv_date;
	@ViewInjector(id = R.id.tv_call)
	private TextView tv_call;
	/**
	 * Filled by IntentInjector from the EXTRA_ID int extra. Both the signature and the request use
	 * it.
	 */
	@IntentInjector(key = EXTRA_ID)
	private int ticketid;
	private JSONArrayAdapter adapter;
	private String token;
	public static final String EXTRA_ID = "ticketid";
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.initTitle("订单详情");
		adapter = new JSONArrayAdapter(this, TicketDetailListItem.class);
		lv_kfc.setAdapter(adapter);
		lv_kfc.setOnReflashPagerListener(this, this);
		this.loadData(1);
	}

	/**
	 * index is not placed in the signature or the request.
	 */
	private void loadData(int index) {
		// request signature: MD5 over the request parameters followed by the app key
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&TICKETID=" + ticketid + "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUserid()
				+ "&" + HomeActivity.key);
		new NewUserApi().ticketinfo(token, ticketid, handler);
	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject data) {
			JSONObject response = data.getJSONObject("data");
			// A reply without a data object returns early. The header stays blank and lay_quan
			// keeps its initial visibility.
			if (response == null) {
				return;
			}
			JSONObject json = response.getJSONObject("ticketinfo");
			tv_on.setText(json.getString("orderno"));
			tv_call.setText(json.getString("mobile"));
			// endtime is in seconds. Zero or a negative value shows the no-limit label, while 1700
			// becomes 1700000 ms and is shown as a yyyy-MM-dd date.
			long t = json.getLongValue("endtime");
			if (t > 0) {
				t = t * 1000;
				tv_date.setText(df.format(new Date(t)));
			} else {
				tv_date.setText("无期限");
			}

			// The whole data object and the "productinfo" key are passed to GartelorPage. postBack
			// then hands that page to the list, which fills its rows through the adapter.
			GartelorJsonHttpResponseHandler.GartelorPage page = new GartelorJsonHttpResponseHandler.GartelorPage(response, "100", "1", "productinfo", "100");
			lv_kfc.postBack(page);
			// The product area becomes visible only once a reply with data has been handled.
			lay_quan.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void onReload() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	@Override
	public void onPageing(int pageIndex) {
		loadData(pageIndex);
	}
}
