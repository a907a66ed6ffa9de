/*
 * Lists the merchant's orders in two switchable views: group-buy orders (order type 3) and member
 * orders (type 4), both shown in the single container list. Flag records which view is active, and
 * every load, reload, refresh and paging call routes through it to orderlist with the matching
 * type. orderlist signs the request with city, page size, page, and the user's token and id. Its
 * handler drops replies for a view that is no longer selected before posting the data page to
 * container.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.LayoutInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.AuthJsonHandler;
import com.gartelor.platform.api.MerchantApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.MerSeeorderListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.widget.JSONArrayAdapter;

/**
 * 查看团购、会员订单
 * 
 * 
 */
@LayoutInjector(id = R.layout.merseeorder)
public class MerSeeOrderActivity extends TitleActivity implements
		View.OnClickListener, ReflashPagerListView.ReflashPagerListener {

	@ViewInjector(id = R.id.tv_groupon)
	private TextView tv_groupon;
	@ViewInjector(id = R.id.tv_member)
	private TextView tv_member;
	@ViewInjector(click = true, id = R.id.lay_groupon)
	private LinearLayout lay_groupon;
	@ViewInjector(click = true, id = R.id.lay_member)
	private LinearLayout lay_member;
	/** 团购线条 ***/
	@ViewInjector(id = R.id.left_orange)
	private View left_orange;
	/** 会员线条 ***/
	@ViewInjector(id = R.id.right_orange)
	private View right_orange;

	/** 团购数据 **/
	@ViewInjector(id = R.id.order_groupon)
	private ReflashPagerListView container;
	/**
	 * Feeds container with MerSeeorderListItem rows; both order types share it.
	 */
	private JSONArrayAdapter adapter;

	/** 会员数据 **/
	@ViewInjector(id = R.id.favactivity_list)
	private ReflashPagerListView list2;
	private JSONArrayAdapter adapter2;

	/**
	 * True for group-buy orders and false for member orders; it starts true, so the first load is
	 * type 3.
	 */
	private boolean Flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("查看订单");
		setNetworkErrorView(findViewById(R.id.network_error));

		container.setOnReflashPagerListener(this, this);
		adapter = new JSONArrayAdapter(this, MerSeeorderListItem.class);
		container.setAdapter(adapter);
		if (Flag) {
			loadData(1);
		} else {
			loadData2(1);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to the screen reloads page 1 of the current view.
		container.fireReload();
		if (Flag) {
			loadData(1);
		} else {
			loadData2(1);
		}
	}

	private void loadData(int page) {
		// 团购订单
		orderlist(3, page);
	}

	private void loadData2(int page) {
		// 会员（点购）订单
		orderlist(4, page);
	}

	private void orderlist(final int ordertype, int page) {
		// LIMIT=15 appears only in the signed string, not among the orderlist arguments; keys run
		// CITY_ID, CLIENT_TYPE, LIMIT, ORDERTYPE, PAGE, USER_TOKEN, USERID, then HomeActivity.key.
		String token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&LIMIT=15&ORDERTYPE=" + ordertype + "&PAGE=" + page + "&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
		new MerchantApi().orderlist(token, ordertype, page, new AuthJsonHandler(this) {

			@Override
			public void onSuccess(JSONObject json) {
				super.onSuccess(json);
				if (isLogout()) {
					return;
				}
				// Discards stale replies: if the user switched views after sending, a type 3 reply
				// arriving while Flag is false gives true != false, so its rows are not posted.
				if ((ordertype == 3) != Flag) {
					return;
				}
				if (json.getIntValue("code") != 100) {
					showMsg(json.getString("msg"));
					return;
				}
				// A non-100 code shows msg and posts nothing; otherwise the data object is wrapped
				// in GartelorPage for the list.
				container.postBack(new GartelorPage(json.getJSONObject("data")));
			}
		});
	}

	@Override
	public void onReload() {
		if (Flag) {
			loadData(1);
		} else {
			loadData2(1);
		}

	}

	@Override
	public void onRefresh() {
		if (Flag) {
			loadData(1);
		} else {
			loadData2(1);
		}

	}

	@Override
	public void onPageing(int page) {
		if (Flag) {
			loadData(page);
		} else {
			loadData2(page);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_groupon:
			// Flag changes before loading, so the reply for the newly chosen type passes the check
			// in orderlist's handler.
			Flag = true;
			left_orange.setVisibility(View.VISIBLE);
			right_orange.setVisibility(View.INVISIBLE);
			tv_groupon.setTextColor(getResources().getColor(
					R.color.orange));
			tv_member.setTextColor(getResources()
					.getColor(R.color.black));
			loadData(1);
			container.fireReload();
			break;
		case R.id.lay_member:
			Flag = false;
			left_orange.setVisibility(View.INVISIBLE);
			right_orange.setVisibility(View.VISIBLE);
			tv_groupon.setTextColor(getResources().getColor(
					R.color.black));
			tv_member.setTextColor(getResources().getColor(
					R.color.orange));
			loadData2(1);
			container.fireReload();

			break;

		}
	}

}
