/*
 * Shows three tabbed, pull-to-refresh, paged lists of the user's tickets, one per ticket type,
 * each with its own JSON array adapter and response handler. The type field records the visible
 * tab. Clicking a tab header sets type, loads page 1 and swaps visibility and colours, and the
 * refresh, reload and paging callbacks all use type to choose between loadData, loadData2 and
 * loadData3. Each loader signs its request with token and passes the handler tied to its own list.
 * That handler wraps the JSON reply in a GartelorPage and posts it back to the list.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.TicketDyListItem;
import com.gartelor.platform.widget.TicketKTCListItem;
import com.gartelor.platform.widget.TicketQlListItem;
import com.gartelor.widget.JSONArrayAdapter;

public class TicketActivity extends TitleActivity implements View.OnClickListener,
		ReflashPagerListView.ReflashPagerListener {

	@ViewInjector(click = true,id=R.id.lay_ql)
	private LinearLayout lay_ql;
	@ViewInjector(click = true,id=R.id.lay_kfc)
	private LinearLayout lay_kfc;
	@ViewInjector(click = true,id=R.id.lay_dy)
	private LinearLayout lay_dy;
	@ViewInjector(id = R.id.left_orange)
	private View left_orange;
	@ViewInjector(id = R.id.right_orange)
	private View right_orange;
	@ViewInjector(id = R.id.middle_orange)
	private View middle_orange;
	@ViewInjector(id = R.id.lv_ql)
	private ReflashPagerListView lv_ql;
	@ViewInjector(id = R.id.lv_dy)
	private ReflashPagerListView lv_dy;
	@ViewInjector(id = R.id.lv_kfc)
	private ReflashPagerListView lv_kfc;
	@ViewInjector(id = R.id.tv_ql)
	private TextView tv_ql;
	@ViewInjector(id = R.id.tv_kfc)
	private TextView tv_kfc;
	@ViewInjector(id = R.id.tv_dy)
	private TextView tv_dy;
	// 1 = ql tab, 2 = dy tab, 3 = kfc tab
	private int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		initTitle("星河券");
		adapter = new JSONArrayAdapter(this, TicketQlListItem.class);
		lv_ql.setAdapter(adapter);
		// All three lists register this activity as their listener, so a callback does not say
		// which list fired it, and the type field alone decides which tab is loaded.
		lv_ql.setOnReflashPagerListener(this, this);
		// Only the first tab is loaded at start, matching the initial type of 1; the other two
		// lists stay empty until their tab is clicked.
		loadData(1);
		adapter2 = new JSONArrayAdapter(this, TicketDyListItem.class);
		lv_dy.setAdapter(adapter2);
		lv_dy.setOnReflashPagerListener(this, this);
		adapter3 = new JSONArrayAdapter(this, TicketKTCListItem.class);
		lv_kfc.setAdapter(adapter3);
		lv_kfc.setOnReflashPagerListener(this, this);
	}

	private JSONArrayAdapter adapter, adapter2, adapter3;

	@Override
	public void onReload() {
		// These are separate ifs rather than else-if, but type holds a single value, so at most
		// one branch runs; a value outside 1 to 3 loads nothing.
		if (type == 1)
			loadData(1);
		if (type == 2)
			loadData2(1);
		if (type == 3)
			loadData3(1);
	}

	@Override
	public void onRefresh() {
		if (type == 1)
			loadData(1);
		if (type == 2)
			loadData2(1);
		if (type == 3)
			loadData3(1);
	}

	@Override
	public void onPageing(int pageIndex) {
		// pageIndex comes from the list widget and is passed unchanged as the page both in the
		// request and in its signature.
		if (type == 1)
			loadData(pageIndex);
		if (type == 2)
			loadData2(pageIndex);
		if (type == 3)
			loadData3(pageIndex);
	}

	/**
	 * Each handler is bound to one list, so a reply always lands in the list it was requested for,
	 * even if the user has switched tabs in the meantime.
	 */
	private GartelorJsonHttpResponseHandler handler_ql = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			GartelorPage page = new GartelorPage(response, "pageSize", "pageIndex",
					"list", "total");
			lv_ql.postBack(page);
		}
	};

	private void loadData(int index) {
		// Tab 1 requests ticket type 0; the signature must be built with the same type and page as
		// the call, or the hashed values will not match the sent ones.
		new NewUserApi().ticket(token(index, 0), 0, 0, index, handler_ql);
	}

	private void loadData2(int index) {
		// Tab 2 requests ticket type 1.
		new NewUserApi().ticket(token(index, 1), 1, 0, index, handler_dy);
	}

	private void loadData3(int index) {
		// Tab 3 requests ticket type 5.
		new NewUserApi().ticket(token(index, 5), 5, 0, index, handler_kfc);
	}

	/**
	 * Builds an MD5 digest over a query string with its keys in alphabetical order, followed by
	 * HomeActivity.key. For page 2 of tab 2, the hashed text runs
	 * CITY_ID=<city>&CLIENT_TYPE=android&LIMIT=15&PAGE=2&STATUS=0&TICKETTYPE=1&USER_TOKEN=...,
	 * with LIMIT and STATUS fixed.
	 */
	private String token(int index, int tickettype) {
		// The cast assumes the application context is a GartelorApplication; otherwise it throws
		// ClassCastException.
		GartelorApplication app = (GartelorApplication) GartelorApplication.getAppContext();
		return MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&LIMIT=15&PAGE=" + index
				+ "&STATUS=0&TICKETTYPE=" + tickettype + "&USER_TOKEN=" + app.getUser_token() + "&USERID=" + app.getUserid() + "&" + HomeActivity.key);
	}

	private GartelorJsonHttpResponseHandler handler_dy = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			GartelorPage page = new GartelorPage(response, "pageSize", "pageIndex",
					"list", "total");
			lv_dy.postBack(page);
		}
	};

	private GartelorJsonHttpResponseHandler handler_kfc = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			GartelorPage page = new GartelorPage(response, "pageSize", "pageIndex",
					"list", "total");
			lv_kfc.postBack(page);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_ql:
			type = 1;
			// Clicking a tab always requests page 1 again, even when that tab is already the one
			// shown.
			loadData(1);
			lv_ql.setVisibility(View.VISIBLE);
			lv_dy.setVisibility(View.GONE);
			lv_kfc.setVisibility(View.GONE);
			// Exactly one orange underline is visible: left for tab 1, middle for tab 2, right for
			// tab 3.
			left_orange.setVisibility(View.VISIBLE);
			right_orange.setVisibility(View.INVISIBLE);
			middle_orange.setVisibility(View.INVISIBLE);
			// The selected tab's label turns orange and the other two turn black.
			tv_ql.setTextColor(getResources().getColor(
					R.color.orange));
			tv_dy.setTextColor(getResources().getColor(
					R.color.black));
			tv_kfc.setTextColor(getResources().getColor(
					R.color.black));
			break;
		case R.id.lay_dy:
			type = 2;
			loadData2(1);
			lv_ql.setVisibility(View.GONE);
			lv_dy.setVisibility(View.VISIBLE);
			lv_kfc.setVisibility(View.GONE);
			left_orange.setVisibility(View.INVISIBLE);
			right_orange.setVisibility(View.INVISIBLE);
			middle_orange.setVisibility(View.VISIBLE);
			tv_ql.setTextColor(getResources().getColor(
					R.color.black));
			tv_dy.setTextColor(getResources().getColor(
					R.color.orange));
			tv_kfc.setTextColor(getResources().getColor(
					R.color.black));
			break;
		case R.id.lay_kfc:
			type = 3;
			loadData3(1);
			lv_ql.setVisibility(View.GONE);
			lv_dy.setVisibility(View.GONE);
			lv_kfc.setVisibility(View.VISIBLE);
			left_orange.setVisibility(View.INVISIBLE);
			right_orange.setVisibility(View.VISIBLE);
			middle_orange.setVisibility(View.INVISIBLE);
			tv_ql.setTextColor(getResources().getColor(
					R.color.black));
			tv_dy.setTextColor(getResources().getColor(
					R.color.black));
			tv_kfc.setTextColor(getResources().getColor(
					R.color.orange));
			break;
		default:
			break;
		}
	}
}
