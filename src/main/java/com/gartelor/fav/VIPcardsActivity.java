/*
 * Lists the user's membership cards in a paged list that supports refresh. The list view calls
 * back onRefresh, onReload and onPageing. The first two reload page 1 and the last loads the page
 * it is given, all through loadData. loadData signs the page number and a fixed limit of 15 with
 * the user's credentials. It hands the response's "data" object to the list as a GartelorPage.
 */
package com.gartelor.fav;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.TitleActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.CardsListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.widget.JSONArrayAdapter;

/**
 * 会员卡
 */
public class VIPcardsActivity extends TitleActivity implements ReflashPagerListView.ReflashPagerListener,
		View.OnClickListener {

	@ViewInjector(id = R.id.lv_cards)
	ReflashPagerListView lv_cards;
	
	private JSONArrayAdapter adapter;

	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		initTitle("我的卡包");
		lv_cards.setOnReflashPagerListener(this, this);
		// This activity never adds rows itself; rows reach the list only through
		// lv_cards.postBack.
		adapter = new JSONArrayAdapter(this, CardsListItem.class);
		lv_cards.setAdapter(adapter);

		loadData(1);
	}

	
	private void loadData(int index) {

		// LIMIT is fixed at 15, so only the page varies. Page 2 signs
		// "…&LIMIT=15&PAGE=2&USER_TOKEN=…".
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE="
				+ "android&" + "LIMIT=" + "15&PAGE=" + index + "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&" + HomeActivity.key);
		new NewUserApi().vipcard(token, index, new GartelorJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.i("linky", result.toString());
				JSONObject data = result.getJSONObject("data");
				// The names are the keys inside "data" for the page size, the page number, the
				// card array and the total count.
				GartelorJsonHttpResponseHandler.GartelorPage page = new GartelorJsonHttpResponseHandler.GartelorPage(data,
						"limit", "page", "list", "total");
				
				lv_cards.postBack(page);
			}

		});
	}


	@Override
	public void onClick(View v) {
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
}
