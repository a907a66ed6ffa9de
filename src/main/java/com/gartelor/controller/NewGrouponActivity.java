/*
 * Lists groupon shops in a paged, refreshable list filtered by a selector for area, category,
 * order and a shaixuan option. Selector changes ask the list to reload. The list's reload, refresh
 * and paging callbacks all lead to loadData, which maps shaixuan onto the isvip and bcard flags,
 * signs the query with an MD5 token and posts the response page back to the list. When the intent
 * carries an ad extra set to true, the screen first presets the selector from the intent.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.gartelor.platform.widget.ReflashPagerListView.ReflashPagerListener;
import com.gartelor.platform.widget.SearchSelectorView3;
import com.gartelor.platform.widget.SearchSelectorView3.SearchSelectorListener;
import com.gartelor.widget.JSONArrayAdapter;

public class NewGrouponActivity extends BaseActivity implements OnClickListener,
		SearchSelectorListener, ReflashPagerListener {
	@ViewInjector(id = R.id.ListView_group)
	private ReflashPagerListView $container;
	@ViewInjector(id = R.id.search_selector)
	private SearchSelectorView3 $searchSelector;
	private JSONArrayAdapter adapter;
	@ViewInjector(id = R.id.switch_container)
	private LinearLayout $switch_container;
	 @ViewInjector(id = R.id.iv_back, click = true)
	 private ImageButton iv_back;
	@ViewInjector(id = R.id.title_search, click = true)
	private Button $search_btn;
	static NewGrouponActivity instance = null;
	String key = "";
	int bcard = 0;
	int isvip = 0;
	static int tag = 0;
	String token;
	/**
	 * Response data of the current request. It is reset to null by each loadData call so that
	 * onFinish can tell whether onSuccess supplied data.
	 */
	JSONObject type;

	@Override
	protected void onResume() {
		$searchSelector.onResume();
		super.onResume();
	}

	public static NewGrouponActivity getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		$searchSelector.setListener(this);
		adapter = new JSONArrayAdapter(this, BaihuiListItem.class);
		$container.setAdapter(adapter);
		$container.setOnReflashPagerListener(this, this);
		try {
			// A missing ad extra, or a catid or order that is not a number, throws; the exception
			// is swallowed and loading falls through to page 1 with the selector unchanged.
			if (getIntent().getStringExtra("ad").equals("true")) {
				setCondition(
						Integer.valueOf(getIntent().getStringExtra("catid")),
						Integer.valueOf(getIntent().getStringExtra("order")), 0);
				// setCondition already loads page 1, so returning here avoids a second load.
				return;
			}
		} catch (Exception e) {
			
		}
		
		loadData(1);
	}

	public void onReload() {
		// Reload and refresh both restart from page 1; paging passes the index the list asks for.
		loadData(1);
	}

	public void onRefresh() {
		loadData(1);
	}

	public void onPageing(int page_index) {
		loadData(page_index);
	}

	public void onAreaChange(int area_id, String area_name) {
		// Each selector change asks the list to reload instead of calling loadData directly.
		$container.fireReload();
	}

	public void onCatChange(int cat_id, String cat_name) {
		$container.fireReload();
	}

	public void onOrderChange(int order, String name) {
		$container.fireReload();
	}

	public void onShaixuanChange(int shaixuan, String name) {
		$container.fireReload();
	}

	public void setCondition(int cat_id, int order_id, int shaixuan) {
		// Values of -9 or less leave that selector unchanged. For example, setCondition(5, -9, 0)
		// sets category 5 and shaixuan 0 but keeps the current order.
		if (cat_id > -9) {
			$searchSelector.setCatId(cat_id, false);
		}
		if (order_id > -9) {
			$searchSelector.setOrder(order_id, false);
		}
		if (shaixuan > -9) {
			$searchSelector.setShaixuan(shaixuan, false);
		}
		$container.fireReload();
		loadData(1);

	}

	private void loadData(final int page_idx) {
		type = null;
		// shaixuan 0 clears both flags, 1 sets isvip and 2 sets bcard. Any other value keeps the
		// flags from the previous call.
		if ($searchSelector.getShaixuan() == 0) {
			isvip = 0;
			bcard = 0;
		} else if ($searchSelector.getShaixuan() == 1) {
			isvip = 1;
			bcard = 0;
		} else if ($searchSelector.getShaixuan() == 2) {
			isvip = 0;
			bcard = 1;
		}
		// request signature: MD5 of the query parameters followed by the app key
		token = MD5Util.getMD5String("AREAID=" + $searchSelector.getAreaId()
				+ "&" + "BCARD=" + bcard + "&" + "CATID="
				+ $searchSelector.getCatId() + "&" + "CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&"
				+ "CLIENT_TYPE=android" + "&" + "ISVIP=" + isvip + "&"
				+ "KEY=" + "&" + "LAT=" + AreaManager.lat + "&" + "LIMIT=15"
				+ "&" + "LONG=" + AreaManager.lon + "&" + "ORDER="
				+ $searchSelector.getOrder() + "&" + "PAGE=" + page_idx + "&"
				+ HomeActivity.key);
		// The signed string lists its parameters in alphabetical key order and ends with
		// HomeActivity.key. The area, bcard, category, isvip, order and page passed here are read
		// the same way as the values it signed, so the two must stay in step.
		new ShopNewApi().grouponlist(token, $searchSelector.getAreaId(), bcard,
				$searchSelector.getCatId(), isvip, $searchSelector.getOrder(),
				key, page_idx, new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						Log.i("debugtag", json.toString());
						// If the data object is missing, type stays null and onFinish treats the
						// request as returning nothing.
						JSONObject data = json.getJSONObject("data");
						type = data;
						GartelorPage page = new GartelorPage(data, "perpage",
								"page", "list", "total");
						$container.postBack(page);
					}

					@Override
					public void onFinish() {
						// Runs after both success and failure. When no data arrived, it shows a
						// no-data message and still posts a page so the list gets a response.
						if (type == null) {
							showMsg("暂无数据");
							GartelorPage page = new GartelorPage(type, "15", "1",
									"", "0");
							$container.postBack(page);
						}
					}

				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_search:
			gotoSearch();
			break;
		// The back button closes this screen.
		case R.id.iv_back:
			finish();
			break;
		}
	}

}
