/*
 * Shows the user's 奇龙券 coupons as a paged, pull-to-refresh list. Reload and refresh both fetch
 * page 1, and paging fetches the requested page. Each request is signed with an MD5 digest and
 * handled by one shared handler that hands the page data to the list view.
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
import com.gartelor.platform.widget.TicketQlListItem;
import com.gartelor.widget.JSONArrayAdapter;

/**
 * 
 * 类描述：奇龙券
 *
 */
public class QlTicketActivity extends TitleActivity implements ReflashPagerListView.ReflashPagerListener{
	@ViewInjector(id = R.id.lv_qlquan)
	private ReflashPagerListView lv_qlquan;
	String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("奇龙券");
		lv_qlquan.setAdapter(new JSONArrayAdapter(this,TicketQlListItem.class));
		lv_qlquan.setOnReflashPagerListener(this, this);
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
	/**
	 * Code 100 means success. The "data" object is read into a GartelorPage using the keys limit,
	 * page, lists and total, and postBack gives that page to the list view to place the rows. Any
	 * other code only shows the server message.
	 */
	private GartelorJsonHttpResponseHandler handler_ql=new GartelorJsonHttpResponseHandler(){
		@Override
		public void onSuccess(JSONObject data) {
			if (data.getIntValue("code") != 100) {
				showMsg(data.getString("msg"));
			} else {
				JSONObject response=data.getJSONObject("data");
				GartelorPage page = new GartelorPage(response, "limit",
						"page", "lists", "total");
				lv_qlquan.postBack(page);
			}
		}
		
	};
	private void loadData(int index){
		// The user id and token come through the static context stored by
		// GartelorApplication.onCreate. LIMIT=15 is part of the signed text, while couponlist
		// receives only the page index.
		token="CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&LIMIT=15&PAGE="+index+"&USER_TOKEN="+((GartelorApplication)GartelorApplication.getAppContext()).getUser_token()+"&USERID="+((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+"&"+HomeActivity.key;
		token=MD5Util.getMD5String(token);
		NewUserApi api=new NewUserApi();
		api.couponlist(token, index, handler_ql);
	}


}
