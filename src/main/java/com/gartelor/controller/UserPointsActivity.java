/*
 * Shows the user's points totals and a paged log of point changes. onCreate binds a
 * JSONArrayAdapter of UserPointListItem rows to the list, registers this activity as its listener
 * and loads page 1. The reload, refresh and paging callbacks all go to loadData, which signs the
 * request and sends it with the shared handler, whose onSuccess fills both the header totals and
 * the list.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.AuthJsonHandler;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.UserPointListItem;
import com.gartelor.widget.JSONArrayAdapter;

public class UserPointsActivity extends TitleActivity implements ReflashPagerListView.ReflashPagerListener{
	
	@ViewInjector(id = R.id.ListView_points)
	private ReflashPagerListView container;
	
	@ViewInjector(id = R.id.point_all)
	TextView pointAll;
	
	@ViewInjector(id = R.id.point_current)
	TextView pointCurrent;
	
	String token;
	
	/**
	 * One handler serves every page request, so each response rewrites pointAll and pointCurrent
	 * from data.userinfo as well as posting data.logs to the list. A missing field throws inside
	 * the try and is only printed, leaving the views as they were.
	 */
	AuthJsonHandler handler = new AuthJsonHandler(this){

		@Override
		public void onSuccess(JSONObject response) {
			Log.i("linky", response.toString());
			JSONObject response2 = response.getJSONObject("data");
			try {
				JSONObject po = response2.getJSONObject("userinfo");
				pointAll.setText(po.getString("points"));
				pointCurrent.setText(po.getString("currentpoint"));

				JSONObject list = response2.getJSONObject("logs");
				container.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(list, "limit", "page", "list", "total"));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		initTitle("我的积分");
		
		container.setAdapter(new JSONArrayAdapter(this, UserPointListItem.class));
		container.setOnReflashPagerListener(this, this);
		loadData(1);
	}
	
	void loadData(int index) {
		// Request signature: MD5 of the sorted parameters followed by the shared key
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&LIMIT=15&PAGE=" + index
                + "&USER_TOKEN=" + ((GartelorApplication)GartelorApplication.getAppContext()).getUser_token() + "&USERID="
                + ((GartelorApplication)GartelorApplication.getAppContext()).getUserid() + "&" +HomeActivity.key);
		new NewUserApi().myintegral(token, index, handler);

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
