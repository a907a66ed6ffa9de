/*
 * Shows the user's past vouchers in a paged pull-to-refresh list. Each loadData call signs one
 * page request with an MD5 token, and a single shared handler passes every returned page to the
 * list view. Refresh and reload both restart at page 1, while the list asks for later pages
 * through onPageing.
 */
package com.gartelor.controller;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.DiyongquanListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.widget.JSONArrayAdapter;

public class LishiDiyongquanActivity extends TitleActivity implements ReflashPagerListView.ReflashPagerListener{
	@ViewInjector(id=R.id.lv_dyq)
	private ReflashPagerListView lv_dyq;
	private String token;
	/**
	 * One handler serves every page. GartelorPage is given the data key names for limit, page, list
	 * and total.
	 */
	GartelorJsonHttpResponseHandler handler =new GartelorJsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject response) {
			JSONObject data=response.getJSONObject("data");
			 
			 try {
				// The response code is not checked here; GartelorPage reads the limit, page, list
				// and total fields from data.
				lv_dyq.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(data, "limit","page", "list", "total"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("历史抵用券");
		lv_dyq.setAdapter(new JSONArrayAdapter(this,DiyongquanListItem.class));
		lv_dyq.setOnReflashPagerListener(this, LishiDiyongquanActivity.this);
		loadData(1);
	}
	void loadData(int page){
		// The signature covers city, client type, page size 15, page number, user token and user
		// id, then the shared key; page 2, for example, signs PAGE=2.
		token=MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&LIMIT=15&PAGE="+page+"&USER_TOKEN="+((GartelorApplication) getApplication()).getUser_token()+"&USERID="+((GartelorApplication) getApplication()).getUserid()+"&"+HomeActivity.key);
		new NewUserApi().userhistoryvouchers(token, page, handler );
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
	public void onPageing(int paramInt) {
		loadData(paramInt);
	}
	
}
