/*
 * Shows the withdrawal log as a paged list. onCreate sets the title, adapter and listener, then
 * loads page 1. loadData signs page, user token and user id, then calls cashlogs. The shared
 * handler posts the "data" object as a page, and refresh, reload and paging all reuse loadData.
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
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.TixianLogListItem;
import com.gartelor.widget.JSONArrayAdapter;

public class TixianLogListActivity extends TitleActivity implements ReflashPagerListView.ReflashPagerListener{
	@ViewInjector(id = R.id.lv_loglist)
	private ReflashPagerListView lv_loglist;
	private String token;

	@Override
	protected void  onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		initTitle("提现记录");
		lv_loglist.setAdapter(new JSONArrayAdapter(this, TixianLogListItem.class));
		lv_loglist.setOnReflashPagerListener(this, this);
		loadData(1);
	}
	
	void loadData(int page) {
		// LIMIT=15 and the page number are signed, so the page passed to cashlogs must equal
		// `page` here.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&LIMIT=15&PAGE="+page+"&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&"
				+ HomeActivity.key);
		NewUserApi userapi = new NewUserApi();
		userapi.cashlogs(token, page, handler);
	}
	/**
	 * Reads "data" without checking the response code, and only the postBack call is inside the
	 * try.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {
				JSONObject re = data.getJSONObject("data");
				
				try {
					// Key names in re: "limit" for page size, "page", "list" for entries and
					// "total".
					lv_loglist.postBack(new GartelorPage(re, "limit", "page","list", "total"));
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	};
	/**
	 * Reload and refresh both return to page 1.
	 */
	@Override
	public void onReload() {
		loadData(1);
		
	}
	@Override
	public void onRefresh() {
		loadData(1);
		
	}
	/**
	 * Paging passes the requested index straight through to the signed request.
	 */
	@Override
	public void onPageing(int pageIndex) {
		loadData(pageIndex);
		
	}
}
