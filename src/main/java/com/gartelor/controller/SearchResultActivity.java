/*
 * Shows search results for the keyword and type passed by SearchActivity, in two paged lists:
 * channel 1 fills the groupon list with BaihuiListItem rows and channel 2 fills the shop list with
 * ShopListItem rows. switchChannel chooses the visible list and fetches its first page only the
 * first time that channel is opened. loadData builds a request from the selector's area, category,
 * order and filter values and signs it with an MD5 token. It then posts the response page, or an
 * empty page when no response arrives, back to the visible list. Selector changes and the list's
 * refresh, reload and paging callbacks all go through loadData.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.BaihuiListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.SearchSelectorView4;
import com.gartelor.platform.widget.ShopListItem;
import com.gartelor.widget.JSONArrayAdapter;

public class SearchResultActivity extends BaseActivity implements SearchSelectorView4.SearchSelectorListener, ReflashPagerListView.ReflashPagerListener {

	String search_keywords;
	/**
	 * Stays 0 until the first switchChannel call; afterwards 1 means the groupon list is active
	 * and 2 means the shop list is active.
	 */
	int search_type;
	
	@ViewInjector(id=R.id.head_back)
	ImageButton back;
	
	@ViewInjector(id=com.gartelor.platform.R.id.search_result_keywords)
	TextView keywords;
	
	@ViewInjector(id=com.gartelor.platform.R.id.search_selector)
	SearchSelectorView4 searchSelector;
	
	@ViewInjector(id=com.gartelor.platform.R.id.switch_container)
	LinearLayout switchContainer;
	
	@ViewInjector(id=com.gartelor.platform.R.id.switch_left)
	TextView switchLeft;
	
	@ViewInjector(id=com.gartelor.platform.R.id.switch_right)
	TextView switchRight;
	
	@ViewInjector(id = com.gartelor.platform.R.id.ListView_shop)
	private ReflashPagerListView shopContainer;
	
	@ViewInjector(id = com.gartelor.platform.R.id.ListView_groupon)
	private ReflashPagerListView grouponContainer;
	
	/**
	 * Set once a channel's first page has been requested, so switching back to it does not fetch
	 * it again.
	 */
	boolean is_groupon_load;
	boolean is_shop_load;
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		searchSelector.onResume();
		super.onResume();
	}

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent i = getIntent();
		// A missing extra defaults to 1, and any value other than 1 or 2 also becomes 1.
		int type = i.getIntExtra("stype", 1);
		if(type > 2 || type < 1)
			type = 1;
		
		search_keywords = i.getStringExtra("txt");
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case com.gartelor.platform.R.id.switch_left:
					// The container's selected state is true only while the shop channel is
					// active, so tapping the side already shown does nothing.
					if(switchContainer.isSelected()){
						switchChannel(1);
						switchLeft.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
						switchRight.setTextColor(getResources().getColor(R.color.main_tab_txt_color_unselect));
					}
					break;
				case com.gartelor.platform.R.id.switch_right:
					if(!switchContainer.isSelected()){
						switchChannel(2);
						switchLeft.setTextColor(getResources().getColor(R.color.main_tab_txt_color_unselect));
						switchRight.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
						
					}
					break;
				default:
					break;
				}
			}
		};
		switchLeft.setOnClickListener(l);
		switchRight.setOnClickListener(l);
		
		searchSelector.setListener(this);
		keywords.setText(search_keywords);
		
		grouponContainer.setAdapter(new JSONArrayAdapter(this, BaihuiListItem.class));
		grouponContainer.setOnReflashPagerListener(this, this);
		
		shopContainer.setAdapter(new JSONArrayAdapter(this, ShopListItem.class));
		shopContainer.setOnReflashPagerListener(this, this);

		switchChannel(type);
	}

	void switchChannel(int c){
		// Because search_type starts at 0, the first call from onCreate always goes ahead; asking
		// for the channel already shown, or for a value other than 1 or 2, changes nothing.
		if(search_type != c){
			if(c == 1){
				search_type = c;
				switchContainer.setSelected(false);
				
				shopContainer.setVisibility(View.GONE);
				grouponContainer.setVisibility(View.VISIBLE);
				if(!is_groupon_load){
					loadData(1);
					is_groupon_load = true;
				}
			}else if( c == 2){
				search_type = c;
				switchContainer.setSelected(true);
				
				grouponContainer.setVisibility(View.GONE);
				shopContainer.setVisibility(View.VISIBLE);
				if(!is_shop_load){
					loadData(1);
					is_shop_load = true;
				}
			}
		}
	}
	
	/**
	 * type and type2 hold the last groupon and shop response data; each request sets its field to
	 * null first, and onFinish treats a null field as a failed request.
	 */
	JSONObject type = null;
	JSONObject type2 = null;
	int bcard = 0;
	int isvip = 0;
	
	int bcard2 = 0;
	int card =0;
	int isfav = 0;
	int isgroupon =0;
	int iscoupon =0;
	void loadData(int index) {
		if(search_type == 1){
			switchLeft.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
			switchRight.setTextColor(getResources().getColor(R.color.main_tab_txt_color_unselect));
			
			type = null;
			// Filter 0 sends neither flag, 1 sends ISVIP=1 and 2 sends BCARD=1; any other value
			// keeps the flags from the previous call, because they are fields.
			if(searchSelector.getShaixuan() == 0){
				isvip = 0;
				bcard = 0;
			}else if(searchSelector.getShaixuan() == 1){
				isvip = 1;
				bcard = 0;
			}else if(searchSelector.getShaixuan() == 2){
				isvip = 0;
				bcard = 1;
			}
			
			// The token is the MD5 of the request parameters in alphabetical order, followed by
			// HomeActivity.key; the values here must be the same ones passed to grouponlist below.
			token = com.gartelor.crypt.MD5Util.getMD5String("AREAID="
					+ searchSelector.getAreaId() + "&BCARD="
					+ bcard + "&CATID="
					+ searchSelector.getCatId() 
	                + "&CITY_ID=" + AreaManager.getInstance().getCityId()
	                + "&CLIENT_TYPE=android" + "&ISVIP="+isvip
	                + "&KEY="+search_keywords + "&LAT=" + AreaManager.lat
	                + "&LIMIT=15"+ "&LONG=" + AreaManager.lon
	                + "&ORDER="+searchSelector.getOrder() + "&PAGE="+index
	                + "&" + HomeActivity.key);
			new ShopNewApi().grouponlist(token, searchSelector.getAreaId(),
					bcard, searchSelector.getCatId(), isvip, searchSelector.getOrder(),
					search_keywords, index,
	        		new GartelorJsonHttpResponseHandler() {
	        			@Override
	        			public void onSuccess(JSONObject data) {
	        				// The response's "data" object is stored in type before posting, which
	        				// tells onFinish the request succeeded.
	        				JSONObject response = data.getJSONObject("data");
	        				type = response;
	        				GartelorPage page = new GartelorPage(response, "perpage", "page", "list",
									"total");
	        				grouponContainer.postBack(page);
	        			}
	        			@Override
	        			public void onFinish() {
	        				// When no success handler has set type, an empty page is posted so the
	        				// list still leaves its loading state, and a no-data message is shown.
	        				if(type==null){
	        					showMsg("暂无数据");
	        					GartelorPage page = new GartelorPage(type, "15", "1", "",
	    									"0");
	        					grouponContainer.postBack(page);
	        				}
	        			}
	        });
		}else{
			switchLeft.setTextColor(getResources().getColor(R.color.main_tab_txt_color_unselect));
			switchRight.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
			type2 = null;
			// Filter values 1 to 5 each set exactly one of ISFAV, ISGROUPON, CARD, BCARD and
			// ISCOUPON to 1; 0 clears all five, and other values keep the previous ones.
			if(searchSelector.getShaixuan() == 0){
				isfav = 0;
				isgroupon = 0;
				card = 0;
				bcard2 = 0;
				iscoupon =0;
			}else if(searchSelector.getShaixuan() == 1){
				isfav = 1;
				isgroupon = 0;
				card = 0;
				bcard2 = 0;
				iscoupon =0;
			}else if(searchSelector.getShaixuan() == 2){
				isgroupon = 1;
				isfav = 0;
				card = 0;
				bcard2 = 0;
				iscoupon =0;
			}else if(searchSelector.getShaixuan() == 3){
				card = 1;
				isfav = 0;
				isgroupon = 0;
				bcard2 = 0;
				iscoupon =0;
			}else if(searchSelector.getShaixuan() == 4){
				bcard2 = 1;
				isfav = 0;
				isgroupon = 0;
				card = 0;
				iscoupon =0;
			}else if(searchSelector.getShaixuan() == 5){
				bcard2 = 0;
				isfav = 0;
				isgroupon = 0;
				card = 0;
				iscoupon =1;
			}
			
			// Same signing scheme as the groupon branch, with more parameters: DISTRICTID fixed at
			// 0 and NO taken from the ver_no string resource.
			token = MD5Util.getMD5String("AREAID="
					+searchSelector.getAreaId()+ "&BCARD="+bcard2
					+ "&CARD="+card + "&CATID="
					+ searchSelector.getCatId() 
					+ "&CITY_ID=" + AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android" + "&DISTRICTID=0"
					+ "&ISCOUPON=" + iscoupon+ "&ISFAV=" + isfav
					+ "&ISGROUPON=" + isgroupon
					+ "&KEY="+search_keywords + "&LAT=" + AreaManager.lat
					+ "&LIMIT=15"+"&LONG=" + AreaManager.lon
					+ "&NO=" + getString(com.gartelor.platform.R.string.ver_no)
					+ "&ORDER="+ searchSelector.getOrder() + "&PAGE="+index + "&" + HomeActivity.key);
			// The page size 15 passed here matches LIMIT=15 in the token string.
			new ShopNewApi().getshoplist(token, searchSelector.getAreaId()
			,bcard2, card, searchSelector.getCatId(), AreaManager.getInstance().getCityId(),isfav,isgroupon,iscoupon,15,searchSelector.getOrder(),index,
					search_keywords, getString(com.gartelor.platform.R.string.ver_no), 
        		new GartelorJsonHttpResponseHandler() {
        			@Override
        			public void onSuccess(JSONObject data) {
        				JSONObject response = data.getJSONObject("data");
        				type2 = response;
        				// Shop responses name the page-size field "limit", where groupon responses
        				// use "perpage".
        				GartelorPage page = new GartelorPage(response, "limit", "page", "list",
								"total");
        				shopContainer.postBack(page);
        			}
        			@Override
        			public void onFinish() {
        				if(type2==null){
        					showMsg("暂无数据");
        					GartelorPage page = new GartelorPage(type2, "15", "1", "",
    									"0");
        					shopContainer.postBack(page);
        				}
        			}
        	});
		}
	}

	/**
	 * onReload, onRefresh and onPageing are the list callbacks; each fetches into whichever
	 * channel search_type names, refresh and reload restarting at page 1.
	 */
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

	String token; 
	@Override
	public void onAreaChange(int areaId, String areaName) {
		// Every selector change asks only the visible list to reload, so the hidden channel keeps
		// the page it loaded under the earlier selector values.
		if(search_type == 1)
			grouponContainer.fireReload();
		else
			shopContainer.fireReload();
	}

	@Override
	public void onCatChange(int catId, String catName) {
		if(search_type == 1)
			grouponContainer.fireReload();
		else
			shopContainer.fireReload();
	}

	@Override
	public void onOrderChange(int order, String orderName) {
		if(search_type == 1)
			grouponContainer.fireReload();
		else
			shopContainer.fireReload();
	}

	@Override
	public void onShaixuanChange(int shaixuan, String shaixuanName) {
		if(search_type == 1)
			grouponContainer.fireReload();
		else
			shopContainer.fireReload();
	}
}
