/*
 * Shows two paged lists on one screen, activities and coupons, with tabs that switch which list is
 * visible. Both lists use this activity as their reload, refresh and paging listener. Each
 * callback picks loadData for activities or loadData2 for coupons by checking whether the activity
 * list is visible. A broadcast with the city_name action, and every onResume, reloads the coupon
 * list and updates the city label. A static instance field exposes the live activity to other
 * classes, and two presses of back within three seconds minimize the app.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.HuodongListItem;
import com.gartelor.platform.widget.QuanListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.widget.JSONArrayAdapter;

public class HuodongActivity extends BaseActivity implements
		android.view.View.OnClickListener, ReflashPagerListView.ReflashPagerListener {
	/**
	 * Window in milliseconds within which a second back press minimizes the app instead of showing
	 * the hint.
	 */
	private static final int expire = 3000;
	private long lastBackPress;
	@ViewInjector(id = R.id.lv_activity)
	private ReflashPagerListView lv_activity;
	@ViewInjector(click = true, id = R.id.title_search)
	private Button $search_btn;

	@ViewInjector(click = true, id = R.id.tv_left)
	private TextView tv_left;

	@ViewInjector(click = true, id = R.id.tv_right)
	private TextView tv_right;

	@ViewInjector(id = R.id.switch_container)
	private LinearLayout lay_container;

	@ViewInjector(id = R.id.lv_quan)
	private ReflashPagerListView lv_quan;

	@ViewInjector(click = true, id = R.id.tv_city_hd)
	private TextView tv_city_hd;

	JSONObject type;
	private String token;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; unregistering a receiver that was
	 * never registered throws IllegalArgumentException, so the two calls must stay paired.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			lv_quan.fireReload();
			tv_city_hd.setText(((GartelorApplication) getApplication()).getCityname());
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("city_name");
		registerReceiver(mBroadcastReceiver, intentFilter);

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		// Cleared only when it still points at this activity, so a newer instance that has already
		// replaced it keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	protected void onResume() {
		
		lv_quan.fireReload();
		tv_city_hd.setText(((GartelorApplication) getApplication()).getCityname());
		super.onResume();
	}
	
	
	private int tag = 0;
	static HuodongActivity instance;

	public static HuodongActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		// Set before super.onCreate, so getInstance returns this activity during the rest of
		// creation.
		instance = this;
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		registerBoradcastReceiver();
		lv_activity.setAdapter(new JSONArrayAdapter(HuodongActivity.this,
				HuodongListItem.class));
		lv_activity.setOnReflashPagerListener(this, this);

		lv_quan.setAdapter(new JSONArrayAdapter(HuodongActivity.this,
				QuanListItem.class));
		lv_quan.setOnReflashPagerListener(this, this);
		// Both lists get their first page at creation, whichever one is visible.
		loadData2(1);
		loadData(1);
	}

	/**
	 * 活动列表
	 */
	private void loadData(int index) {
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&LIMIT=15&PAGE=" + index + "&"
				+ HomeActivity.key);
		new ShopNewApi().activityapi(token, AreaManager.getInstance().getCityId(), 15, index,
				new GartelorJsonHttpResponseHandler() {
					// Stays null if onSuccess never runs; onFinish posts a page built from it
					// either way.
					JSONObject data1;

					@Override
					public void onSuccess(JSONObject data) {
						data1 = data.getJSONObject("data");
					}

					@Override
					public void onFinish() {
						lv_activity.postBack(new GartelorPage(data1, "limit", "page", "list", "total"));
					}
				});
	}

	private void loadData2(int index) {
		type = null;
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&LIMIT=15&PAGE=" + index + "&"
				+ HomeActivity.key);

		new ShopNewApi().couponlist(token, index,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(com.alibaba.fastjson.JSONObject data) {
						// type holds the whole response, not its data field, and tells onFinish
						// that a result arrived; loadData2 resets it to null before each request.
						type = data;
						JSONObject data1 = data.getJSONObject("data");
						GartelorPage page = new GartelorPage(data1,
								"limit", "page", "list", "total");
						lv_quan.postBack(page);
						
					}

					@Override
					public void onFinish() {
						if (type == null) {
							showMsg("暂无数据");
							GartelorPage page = new GartelorPage(type, "15",
									"1", "", "0");
							lv_quan.postBack(page);
						}

					}
				});
	}

	@Override
	public void onReload() {
		// 活动列表显示时加载活动，否则加载优惠券
		if (lv_activity.getVisibility() == View.VISIBLE) {
			loadData(1);
			return;
		}
		loadData2(1);
	}

	@Override
	public void onRefresh() {
		// 活动列表显示时加载活动，否则加载优惠券
		if (lv_activity.getVisibility() == View.VISIBLE) {
			loadData(1);
			return;
		}
		loadData2(1);
	}

	@Override
	public void onPageing(int pageIndex) {
		// 活动列表显示时加载活动，否则加载优惠券
		if (lv_activity.getVisibility() == View.VISIBLE) {
			loadData(pageIndex);
			return;
		}
		loadData2(pageIndex);
	}

	public void switch_left() {
		tag = 0;
		// Visibility is changed first because onReload, onRefresh and onPageing choose the loader
		// from lv_activity's visibility.
		lv_activity.setVisibility(View.VISIBLE);
		lv_quan.setVisibility(View.GONE);
		lv_activity.fireReload();
		// The container's selected state marks the active tab: false for activities, true for
		// coupons.
		lay_container.setSelected(false);
		tv_left.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
		tv_right.setTextColor(getResources().getColor(R.color.main_tab_txt_color_unselect));
	}

	public void switch_right() {
		tag = 1;
		lv_activity.setVisibility(View.GONE);
		lv_quan.setVisibility(View.VISIBLE);
		loadData2(1);
		lv_quan.fireReload();
		lay_container.setSelected(true);
		tv_left.setTextColor(getResources().getColor(R.color.main_tab_txt_color_unselect));
		tv_right.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			switch_left();
			break;
		case R.id.tv_right:
			switch_right();
			break;
		case R.id.title_search:
			gotoSearch();
			break;
		case R.id.tv_city_hd:
			HomeActivity.city();
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// lastBackPress starts at 0, so the first press always shows the hint. With a press at
		// 10,000 ms and another at 12,000 ms, the gap is 2,000 ms, which is within expire, so the
		// app is minimized. A gap over 3,000 ms shows the hint again and restarts the window.
		if (System.currentTimeMillis() - lastBackPress > expire) {
			lastBackPress = System.currentTimeMillis();
			showMsg("再按一次退出应用");
		} else {
			minimize();
		}
	}
	
}
