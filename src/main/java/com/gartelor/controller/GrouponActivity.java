/*
 * Shows a paged, refreshable list of entries fetched through ShopNewApi.grouponlist and filtered
 * by the area, category, order and screening choices in the search selector. Selector changes and
 * setCondition call fireReload on the list. The list's reload, refresh and paging callbacks all
 * route to loadData, which signs the query with an MD5 token and posts each result page back to
 * the list. A static field lets other code reach the most recently created instance through
 * getInstance.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.BaihuiListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.SearchSelectorView3;
import com.gartelor.widget.JSONArrayAdapter;

public class GrouponActivity  extends BaseActivity implements View.OnClickListener,SearchSelectorView3.SearchSelectorListener,ReflashPagerListView.ReflashPagerListener{
	
	@ViewInjector(id=R.id.switch_container)private LinearLayout switchContainer;
	@ViewInjector(click=true,id=R.id.title_search)private Button searchBtn;
	@ViewInjector(click=true,id=R.id.iv_back)private ImageButton iv_back;
	@ViewInjector(id=R.id.search_selector)private SearchSelectorView3 searchSelector;
	@ViewInjector(id=R.id.ListView_group)private ReflashPagerListView container;
	private JSONArrayAdapter adapter;
	String token;
	String key = "";
	int bcard = 0;
	int isvip = 0;
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	static GrouponActivity instance ;
	@Override
	protected void onResume() {
		searchSelector.onResume();
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// Cleared only when it still points here, so a newer instance created before this one is
		// destroyed stays reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	public static GrouponActivity getInstance(){
		return instance;
	}
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		// Holds the most recently created instance; getInstance returns null until onCreate has
		// run and again after that instance is destroyed.
		instance = this;
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		searchSelector.setListener(this);
		adapter = new JSONArrayAdapter(this,BaihuiListItem.class);
		container.setAdapter(adapter);
		// The list calls back into onReload, onRefresh and onPageing, which is how every data load
		// starts.
		container.setOnReflashPagerListener(this,this);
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
	public void onPageing(int page) {
		loadData(page);
	}
	@Override
	public void onAreaChange(int areaId, String areaName) {
		container.fireReload();
	}
	@Override
	public void onCatChange(int catId, String catName) {
		container.fireReload();
	}
	@Override
	public void onOrderChange(int orderId, String orderName) {
		container.fireReload();
	}
	@Override
	public void onShaixuanChange(int shaixuanId, String shaixuanName) {
		container.fireReload();
	}
	
	/**
	 * A value of -9 or lower leaves that selection unchanged. For example, setCondition(-9, 2)
	 * changes only the order and then reloads.
	 */
	public void setCondition(int catId, int order) {
		if(catId > -9)
			searchSelector.setCatId(catId, false);
		if(order > -9)
			searchSelector.setOrder(order, false);
		container.fireReload();
	}
	JSONObject type;
	private void loadData(final int page) {
		// Reset so that onFinish can tell whether this request's onSuccess produced data.
		type = null;
		// Screening 0 clears both flags, 1 sets isvip and 2 sets bcard. Any other value keeps the
		// flags from the previous load.
		if (searchSelector.getShaixuan() == 0) {
			isvip = 0;
			bcard = 0;
		} else if (searchSelector.getShaixuan() == 1) {
			isvip = 1;
			bcard = 0;
		} else if (searchSelector.getShaixuan() == 2) {
			isvip = 0;
			bcard = 1;
		}
		// request signature: sorted query parameters followed by the shared key
		String token_origin = "AREAID="
				+ searchSelector.getAreaId() + "&BCARD=" + bcard + "&CATID="
				+ searchSelector.getCatId() + "&CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android" + "&ISVIP=" + isvip + "&KEY=&LAT="
				+ AreaManager.lat + "&LIMIT=15&LONG=" + AreaManager.lon
				+ "&ORDER=" + searchSelector.getOrder() + "&PAGE=" + page + "&"
				+ HomeActivity.key;
		// The same area, category, order, flag and page values are then passed as request
		// parameters, so the server can check them against this hash.
		token = MD5Util.getMD5String(token_origin);
		new ShopNewApi().grouponlist(token, searchSelector.getAreaId(), bcard,
				searchSelector.getCatId(), isvip, searchSelector.getOrder(),
				key, page, new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						JSONObject json = response.getJSONObject("data");
						type = json;
						// Page size, page number, item list and total count are read from these
						// keys of the data object.
						GartelorPage qp = new GartelorPage(json,"perpage","page","list","total");
						container.postBack(qp);
					}
					@Override
					public void onFinish() {
						// Reached after a failed request, or when the response had no data object.
						// An empty page with total 0 is posted so the list still gets a result.
						if (type == null) {
							showMsg("暂无数据");
							GartelorPage qp = new GartelorPage(type,"15","1","","0");
							container.postBack(qp);
						}
					}
				});
	}
	@Override
	public void onClick(View v) {
		// Only the search button and back button have click handling; other views are ignored.
		switch (v.getId()) {
		case R.id.title_search:
			gotoSearch();
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
