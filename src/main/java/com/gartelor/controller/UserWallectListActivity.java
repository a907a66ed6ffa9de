/*
 * Lists the user's wallet transactions page by page in a refreshable pager list. Reload and
 * pull-to-refresh both request page 1, and paging requests whatever index the list asks for. Each
 * reply's data object is wrapped as a page read from its pageSize, pageIndex, list and total
 * fields and posted back to the list, which drives further paging.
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
import com.gartelor.platform.widget.UserWallectListItem;
import com.gartelor.widget.JSONArrayAdapter;

public class UserWallectListActivity extends TitleActivity implements ReflashPagerListView.ReflashPagerListener {
	
	private String token; 
	@ViewInjector(id = R.id.ListView_logs)
	private ReflashPagerListView $container;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("收支明细");
		$container.setAdapter(new JSONArrayAdapter(this, UserWallectListItem.class));
		$container.setOnReflashPagerListener(this, this);
		loadData(1);
	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
        @Override public void onSuccess(JSONObject data) {
        	JSONObject response = data.getJSONObject("data");
			try {
				// The four names are the JSON keys the page wrapper reads from the data object; an
				// exception here is only logged and nothing is posted.
				$container.postBack(new GartelorJsonHttpResponseHandler.GartelorPage(response, "pageSize", "pageIndex", "list", "total"));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    };
	void loadData(int index) {
		 // The page index is inside the signed string, so every page needs a fresh signature; the
		 // page size is fixed at LIMIT=15 within it.
		 token = MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&LIMIT=15&PAGE="+index+"&USER_TOKEN="+((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()+"&USERID="+((GartelorApplication) GartelorApplication.getAppContext()).getUserid()+"&" + HomeActivity.key);
		new NewUserApi().wallectlist(token, index, handler);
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
