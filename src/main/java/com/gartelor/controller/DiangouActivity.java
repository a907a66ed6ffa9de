/*
 * Lists shops in a paged, pull-to-refresh list filtered by the selections in SearchSelectorView2.
 * Each filter change calls fireReload, which comes back as onReload and loads page 1; paging calls
 * loadData with the requested page index. A "city_name" broadcast and onResume both refresh the
 * selector and the city label; the receiver is registered in onCreate and unregistered in
 * onDestroy. The static instance lets other screens call setCondition on the live activity.
 */
package com.gartelor.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.DiangouListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.SearchSelectorView2;
import com.gartelor.widget.JSONArrayAdapter;

public class DiangouActivity extends BaseActivity implements View.OnClickListener, SearchSelectorView2.SearchSelectorListener, ReflashPagerListView.ReflashPagerListener{
 
	@ViewInjector(id = R.id.search_selector)
	private SearchSelectorView2 $searchSelector;
	 
	@ViewInjector(id = R.id.lv_vip)
	private ReflashPagerListView lv_vip;
	@ViewInjector(click = true, id = R.id.title_search)
	private Button $search_btn;
	@ViewInjector(click = true, id = R.id.btn_dgmap)
	private ImageButton btn_dgmap;
	@ViewInjector(click = true, id = R.id.tv_city_txt)
	private TextView tv_city_txt;
	private String token;
	private SharedPreferences preferences;
	private String lat;
	private String lon;
	private static final int expire = 3000;
	private long lastBackPress;
	private String key;
	/**
	 * Runs on every "city_name" broadcast, so a city picked on another screen updates this list's
	 * selector and title.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			$searchSelector.onResume();
			tv_city_txt.setText(((GartelorApplication) getApplication()).getCityname());
		}
	};
	@ViewInjector(id = R.id.switch_container)
	private LinearLayout lay_container;
	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("city_name");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	};

	/**
	 * Refreshing the selector on resume picks up area or city changes made while this screen was
	 * hidden.
	 */
	protected void onResume() {
		$searchSelector.onResume();
		tv_city_txt.setText(((GartelorApplication) getApplication()).getCityname());
		super.onResume();
	};
	/**
	 * Assigned in onCreate before super.onCreate and never cleared in this class; setCondition is
	 * reached through it.
	 */
	static DiangouActivity instance;

	public static DiangouActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		instance = this;
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		registerBoradcastReceiver();
		$searchSelector.setListener(this);
		lv_vip.setAdapter(new JSONArrayAdapter(this, DiangouListItem.class));
		lv_vip.setOnReflashPagerListener(this, this);
		preferences = GartelorApplication.getInstance().getSharedPreferences(
				"data", Activity.MODE_PRIVATE);
		// lat and lon are read once at creation, so a location stored later is not used until the
		// activity is created again.
		lat = preferences.getString("lat", null);
		lon = preferences.getString("lon", null);
		loadData(1);
	}
	private void loadData(int index) {
		ShopNewApi n = new ShopNewApi();
		// The key is read again on every load rather than cached.
		key = preferences.getString("gartelor_key", null);
		 
		// The digest lists the same values passed to shopfavlist. LIMIT=15 must stay equal to the
		// 15 passed below, and PAGE uses the same index. The key comes from the "gartelor_key"
		// preference.
		token = MD5Util.getMD5String("AREAID=" + $searchSelector.getAreaId() + "&CARD=" + $searchSelector.getShaixuan() + "&CATID="
				+ $searchSelector.getCatId() + "&CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&LAT=" + lat + "&LIMIT=15&LONG="
				+ lon + "&ORDER=" + $searchSelector.getOrder() + "&PAGE=" + index   + "&" + key);
 
		n.shopfavlist(token, $searchSelector.getAreaId(), $searchSelector.getShaixuan(), $searchSelector.getCatId(), AreaManager.getInstance().getCityId(),
				lat, 15, lon, $searchSelector.getOrder(), index,
				new GartelorJsonHttpResponseHandler() {
					// Stays null unless onSuccess ran, which is what onFinish checks.
					private JSONObject received;

					public void onSuccess(JSONObject data) {
						JSONObject response = data.getJSONObject("data");
						received = response;
						// The strings name the keys in data that hold the page size, page number,
						// item list and total count.
						GartelorPage page = new GartelorPage(response, "limit", "page", "list", "total");
						lv_vip.postBack(page);
					}
					public void onFinish() {
						if (received==null) {
							showMsg("暂无数据");
							// When no data arrived, the list still receives a postBack, built from
							// a null response.
							GartelorPage page = new GartelorPage(received, "15", "1", "", "0");
							lv_vip.postBack(page);
						}
					};
				});
	}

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

	@Override
	public void onAreaChange(int areaId, String areaName) {
		// Every filter change goes through fireReload, which ends in onReload and reloads page 1.
		lv_vip.fireReload();
	}

	@Override
	public void onCatChange(int catId, String catName) {
		lv_vip.fireReload();
	}

	@Override
	public void onOrderChange(int order, String orderName) {
		lv_vip.fireReload();
	}

	@Override
	public void onShaixuanChange(int shaixuan, String shaixuanName) {
		lv_vip.fireReload();
	}
	/**
	 * Any value of -9 or lower leaves that filter unchanged; for example, setCondition(-9, 2)
	 * changes only the order and then reloads.
	 */
	public void setCondition(int catId, int order) {
		if (catId > -9) $searchSelector.setCatId(catId, false);
		if (order > -9) $searchSelector.setOrder(order, false);
		lv_vip.fireReload();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city_txt:
			// City selection is delegated to HomeActivity; the new name comes back through the
			// broadcast or onResume.
			HomeActivity.city();
			break;
		case R.id.title_search:
			gotoSearch();
			break;
		case R.id.btn_dgmap:
			startActivity(new Intent(this, NearbyActivity.class));
			break;
		default:
			break;
		}

	}
	@Override
	public void onBackPressed() {
		// A second press within expire (3000 ms) minimizes the app. lastBackPress starts at 0, so the
		// first press always shows the prompt.
		if (System.currentTimeMillis() - lastBackPress > expire) {
			lastBackPress = System.currentTimeMillis();
			showMsg("再按一次退出应用");
		} else {
			minimize();
		}
	}

}
