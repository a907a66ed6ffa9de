/*
 * Shows a paged list of a shop's group-buy items on a titled screen. onCreate takes the title and
 * shop id from the "data" preferences, binds a JSONArrayAdapter to the refreshable list and
 * requests page 1. The list then calls onReload, onRefresh or onPageing, and all three go through
 * loadData. Every response reaches the shared handler, which wraps it as a page for the list. The
 * two header tabs restyle their labels and indicator bars, record a channel and ask the list to
 * reload.
 */
package com.gartelor.fav;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.gartelor.controller.TitleActivity;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.controller.HomeActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.GrouponListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.widget.JSONArrayAdapter;

public class FavgrouponActivity  extends TitleActivity implements View.OnClickListener,ReflashPagerListView.ReflashPagerListener {
	@ViewInjector(id=R.id.lv_tuangou)private ReflashPagerListView $container;
	@ViewInjector(id=R.id.tv_groupon,click = false)private TextView tv_groupon;
	@ViewInjector(id=R.id.tv_member,click = false)private TextView tv_member;
	@ViewInjector(id=R.id.lay_member,click = true)private LinearLayout lay_member;
	@ViewInjector(id=R.id.lay_groupon,click = true)private LinearLayout lay_groupon;
	@ViewInjector(id=R.id.left_orange,click = false)private View left_orange;
	@ViewInjector(id=R.id.right_orange,click = false)private View right_orange;
	private JSONArrayAdapter adapter;
	SharedPreferences preferences;
	private String subject;
	private int shopId;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		preferences = getSharedPreferences("data", MODE_PRIVATE);
		subject = preferences.getString("subject", null);
		// shopId must already be stored as a decimal string, as FavMainActivity does; a missing or
		// non-numeric value makes Integer.valueOf throw and the screen fails to start.
		shopId = Integer.valueOf(preferences.getString("shopId", null));
		initTitle(subject);
		adapter=new JSONArrayAdapter(this, GrouponListItem.class);
		$container.setAdapter(adapter);
		$container.setOnReflashPagerListener(this, this);
		loadData(1);
		
	}
	private void switchChannel(int newChannel) {
		if(channel != newChannel){
			channel = newChannel;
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
	/**
	 * Of the three arguments, only channel is applied before the list reload is triggered.
	 */
	public void setCondition(int channel, int catId, int order) {
		switchChannel(channel);
		$container.fireReload();
	}

	private int channel = 0;
	/**
	 * One handler object serves every request, so replies for different pages share it and are
	 * told apart only by the page index inside the response.
	 */
	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject json) {
			GartelorPage result = new GartelorPage(json);
			$container.postBack(result);
			
			// Only a first-page response is passed to setHoldData; a later page, such as 3, goes
			// to the list alone.
			if(result.getPageIndex() == 1){
				setHoldData(result);
			}
		}
		
	};

	private void loadData(int page) {
		// Each request asks for the given page; the server sets the page size.
		new ShopNewApi().shopgrouponlist(MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&PAGE=" + page + "&SHOPID=" + shopId + "&" + HomeActivity.key), shopId, page, handler);
	}
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 
		 
		  case R.id.lay_groupon:
		   left_orange.setVisibility(View.VISIBLE);
		   right_orange.setVisibility(View.INVISIBLE);
		   tv_groupon.setTextColor(getResources().getColor(R.color.orange));
		   tv_member.setTextColor(getResources().getColor(com.gartelor.platform.R.color.black));
		   switchChannel(0);
		    $container.fireReload();
		    break;
		  case R.id.lay_member:
		   left_orange.setVisibility(View.INVISIBLE);
		   right_orange.setVisibility(View.VISIBLE);
		   tv_groupon.setTextColor(getResources().getColor(com.gartelor.platform.R.color.black));
		   tv_member.setTextColor(getResources().getColor(R.color.orange));
		   switchChannel(1);
		   $container.fireReload();
		   break;
		 }

		}	

}
