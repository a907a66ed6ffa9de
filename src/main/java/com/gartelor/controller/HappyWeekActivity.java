/*
 * Lists weekly deals in a paged list, filtered by a selector bar of area, category, order and
 * week. Any selector change calls fireReload on the list, and the list's reload, refresh and
 * paging callbacks call loadData with the page to fetch. loadData signs the selector values, city
 * and location into an MD5 token and posts the returned data as a page. The type field records
 * whether a response arrived, so onFinish can show a no-data message.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.util.Log;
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
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.SearchSelectorView5;
import com.gartelor.platform.widget.WeekListItem;
import com.gartelor.widget.JSONArrayAdapter;

public class HappyWeekActivity extends BaseActivity implements
		android.view.View.OnClickListener, SearchSelectorView5.SearchSelectorListener,
		ReflashPagerListView.ReflashPagerListener {
	@ViewInjector(id = R.id.search_selector)
	private SearchSelectorView5 $searchSelector;
	private JSONArrayAdapter adapter;
	@ViewInjector(id = R.id.lv_happyweek)
	private ReflashPagerListView lv_happyweek;
	@ViewInjector(click = true, id = R.id.title_search)
	private Button $search_btn;
	/**
	 * Holds the data object of the latest successful response; each loadData call resets it to
	 * null before its request.
	 */
	JSONObject type;
	String token;
	@ViewInjector(click = true, id = R.id.iv_back)
	private ImageButton iv_back;
	@ViewInjector(id = R.id.switch_container)
	private LinearLayout $switch_container;

	
	@Override
	protected void onResume() {
		$searchSelector.onResume();
		super.onResume();
	}
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		$searchSelector.setListener(this);
		adapter = new JSONArrayAdapter(HappyWeekActivity.this,
				WeekListItem.class);
		lv_happyweek.setAdapter(adapter);
		lv_happyweek.setOnReflashPagerListener(this, this);

		loadData(1);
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
		lv_happyweek.fireReload();
	}

	@Override
	public void onCatChange(int catId, String catName) {
		lv_happyweek.fireReload();
	}

	@Override
	public void onOrderChange(int order, String orderName) {
		lv_happyweek.fireReload();
	}

	@Override
	public void onShaixuanChange(int shaixuan, String shaixuanName) {
		lv_happyweek.fireReload();
	}

	private void loadData(int index) {
		type = null;
		// Keys appear in alphabetical order from AREAID to WEEK, with the location taken from
		// AreaManager.lat and AreaManager.lon and HomeActivity.key appended last.
		token = MD5Util.getMD5String("AREAID="+ $searchSelector.getAreaId()
						+ "&CATID=" + $searchSelector.getCatId() + "&CITY_ID="
						+ AreaManager.getInstance().getCityId()
				        + "&CLIENT_TYPE=android&LAT="+AreaManager.lat+"&LIMIT=15&LONG="+AreaManager.lon+"&ORDER=" + $searchSelector.getOrder()
						+ "&PAGE=" + index + "&WEEK="
						+ $searchSelector.getShaixuan() + "&" + HomeActivity.key);

		new ShopNewApi().gethappylist(token, $searchSelector.getAreaId(),
				$searchSelector.getCatId(), $searchSelector.getOrder(),
				$searchSelector.getShaixuan(), index,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(
							com.alibaba.fastjson.JSONObject data) {
						Log.i("linky", data.toString());
						// Storing the data object in type before paging tells onFinish that this
						// request produced a result; a response without a data field leaves type
						// null.
						JSONObject data1 = data.getJSONObject("data");
						type = data1;
						GartelorPage page = new GartelorPage(data1, "limit", "page",
								"list", "total");
						lv_happyweek.postBack(page);
					}

					@Override
					public void onFinish() {
						// Relies on onFinish running after onSuccess for the same request: when no
						// data object was stored, it shows 暂无数据 and still posts a page built from
						// the null data, so the list gets an answer to its request.
						if (type == null) {
							showMsg("暂无数据");
							GartelorPage page = new GartelorPage(type, "15", "1",
									"", "0");
							lv_happyweek.postBack(page);
						}
					}

				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}
}
