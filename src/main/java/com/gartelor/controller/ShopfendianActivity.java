/*
 * Lists branch stores page by page, filtered by the search box. An empty grouponid queries by
 * merchant id `mid` through getfendian, and any other value queries by groupon through
 * grouponShoplist. Both requests are signed with MD5 over the city, search text, location, page
 * and HomeActivity.key, post the page into the list and show the total in tv_num. Refresh, paging
 * and the search button all call loadData.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.ShopfendianListItem;
import com.gartelor.widget.JSONArrayAdapter;

public class ShopfendianActivity extends TitleActivity implements
		ReflashPagerListView.ReflashPagerListener, View.OnClickListener {

	@ViewInjector(id = R.id.fendian_list)
	private ReflashPagerListView list;
	private JSONArrayAdapter adapter;
	@ViewInjector(id = R.id.tv_num)
	private TextView tv_num;
	private int mid;
	@ViewInjector(id = R.id.ed_search)
	private EditText ed_search;
	@ViewInjector(id = R.id.ib_secrch, click = true)
	private ImageButton ib_secrch;
	private String token;
	private String grouponid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("分店列表");
		Intent intent = getIntent();

		// The extra is stored as a string. Integer.valueOf throws NumberFormatException if it is
		// missing or not numeric.
		mid = Integer.valueOf(intent.getStringExtra("mid"));
		// Must be non-null because loadData calls equals on it, and an empty string selects the
		// merchant-id query.
		grouponid = intent.getStringExtra("grouponid");

		list.setOnReflashPagerListener(this, this);
		adapter = new JSONArrayAdapter(this, ShopfendianListItem.class);
		list.setAdapter(adapter);
		loadData(1);
	}

	private void loadData(final int page) {
		// The two branches sign different parameter sets (MID versus GROUPONID), so each digest
		// matches only its own API call.
		if (grouponid.equals("")) {
			// The raw search text goes into the digest, so the same string must be sent to
			// getfendian or the signature will not match.
			token = MD5Util.getMD5String("CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android&KEY="
					+ ed_search.getText().toString() + "&LAT="
					+ AreaManager.lat + "&LIMIT=15&LONG=" + AreaManager.lon
					+ "&MID=" + mid + "&PAGE=" + page + "&"
					+ HomeActivity.key);
			ShopNewApi shopnewapi = new ShopNewApi();
			shopnewapi.getfendian(token, mid, ed_search.getText().toString(),
					page, new GartelorJsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject data) {
							JSONObject re = data.getJSONObject("data");

							// Unlike the comment lists, this response names its page size "limit".
							GartelorPage pg = new GartelorPage(re, "limit", "page",
									"list", "total");
							list.postBack(pg);
							// Builds the "共N家分店" label, for example total 12 gives "共12家分店".
							tv_num.setText("共" + re.getString("total") + "家分店");
						}
					});
		} else {

			token = MD5Util.getMD5String("CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android&GROUPONID=" + grouponid + "&KEY="
					+ ed_search.getText().toString() + "&LAT="
					+ AreaManager.lat + "&LIMIT=15&LONG=" + AreaManager.lon
					+ "&PAGE=" + page  + "&"
					+ HomeActivity.key);
			ShopNewApi shopnewapi = new ShopNewApi();
			shopnewapi.grouponShoplist(token, grouponid, ed_search.getText()
					.toString(), page, new GartelorJsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject data) {
					JSONObject re = data.getJSONObject("data");

					GartelorPage pg = new GartelorPage(re, "limit", "page", "list",
							"total");
					list.postBack(pg);
					tv_num.setText("共" + re.getString("total") + "家分店");
				}
			});
		}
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
	public void onClick(View v) {
		switch (v.getId()) {
		// A search restarts at page 1 with the current text.
		case R.id.ib_secrch:
			loadData(1);
			list.fireReload();
			break;
		case R.id.head_back:
			finish();
			break;

		}
	}

}
