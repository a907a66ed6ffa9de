/*
 * Shows the signed-in user's comments in two paged lists that tabs switch between. When `type` is
 * 1, loads go to lv_daipingjia, and when it is 2 they go to lv_review. Both lists use this
 * activity as their refresh and paging listener, so each callback goes through loadData, which
 * signs the query with MD5, calls NewUserApi.commentlist and posts the parsed page into the list
 * chosen by the type at request time. A "del_comment" broadcast reloads the list for the current
 * type. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.DaipingjiaListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.ReviewListItem;
import com.gartelor.widget.JSONArrayAdapter;

public class ShopReviewActivity extends BaseActivity implements
		ReflashPagerListView.ReflashPagerListener, View.OnClickListener {

	@ViewInjector(id = com.gartelor.platform.R.id.lv_daipingjia)
	private ReflashPagerListView lv_daipingjia;
	@ViewInjector(id = R.id.head_back, click = true)
	private ImageButton head_back;
	@ViewInjector(id = R.id.head_title)
	private TextView head_title;

	@ViewInjector(id = R.id.rl_score)
	private RelativeLayout rl_score;
	@ViewInjector(id = R.id.total_evaluation)
	private RatingBar total_evaluation;

	@ViewInjector(id = R.id.review_list)
	private ReflashPagerListView lv_review;
	@ViewInjector(click = true, id = R.id.title_comment)
	private TextView title_comment;

	@ViewInjector(id = R.id.left_orange)
	private View left_orange;
	@ViewInjector(id = R.id.right_orange)
	private View right_orange;

	@ViewInjector(id = R.id.tv_shop)
	private TextView tv_shop;
	@ViewInjector(id = R.id.tv_groupon)
	private TextView tv_groupon;

	@ViewInjector(id = R.id.lay_groupon, click = true)
	private LinearLayout lay_groupon;
	@ViewInjector(id = R.id.lay_shop, click = true)
	private LinearLayout lay_shop;

	/**
	 * Overwritten on every loadData call with the digest for that request's page and type.
	 */
	String token;
	private JSONArrayAdapter adapter;
	private JSONArrayAdapter adapter2;

	/**
	 * Taken from the "shopid" intent extra, falling back to "shopId" in the private "data"
	 * preferences when the extra is absent.
	 */
	private String shopid = null;
	SharedPreferences preferences;
	/**
	 * Selects the tab and the list: 1 is the shop tab backed by lv_daipingjia, 2 is the groupon
	 * tab backed by lv_review. It starts at 1, and onClick and the broadcast receiver read it.
	 */
	int type = 1;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		head_title.setText("我的评价");
		// Registered once per instance here and paired with the unregister in onDestroy.
		registerBoradcastReceiver();
		shopid = getIntent().getStringExtra("shopid");
		if (shopid == null) {
			preferences = getSharedPreferences("data", MODE_PRIVATE);
			shopid = preferences.getString("shopId", null);
		}
		Drawable drawable=getResources().getDrawable(R.drawable.list_bg);
		lv_review.getListView().setSelector(drawable);
		adapter = new JSONArrayAdapter(this, ReviewListItem.class);
		lv_review.setAdapter(adapter);
		// Both lists report refresh and paging to the same callbacks, so the list that gets filled
		// is decided by `type`, not by which list fired.
		lv_review.setOnReflashPagerListener(this, this);

		adapter2 = new JSONArrayAdapter(this, DaipingjiaListItem.class);
		lv_daipingjia.setAdapter(adapter2);
		lv_daipingjia.setOnReflashPagerListener(this, this);

	}

	@Override
	protected void onResume() {
		// Reloads page 1 of the current tab each time the screen comes back to the foreground, so
		// returning from another screen shows fresh data.
		loadData(1);
		super.onResume();
	}

	/**
	 * Holds the last "data" object that was posted successfully. It stays null until the first
	 * success, and onFinish uses that null to post a placeholder page. It is never reset to null
	 * afterwards.
	 */
	JSONObject tag = null;

	private void loadData(final int page) {
		// The digest covers the parameters in a fixed key order, then HomeActivity.key. Page and
		// type must be the same values passed to commentlist, for example
		// "...LIMIT=15&PAGE=2&TYPE=1&USERID=..." for page 2 of the shop tab.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&LIMIT=15&PAGE=" + page + "&TYPE=" + type
				+ "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid()
				+ "&" + HomeActivity.key);

		// Copied so a response that arrives after the user switches tabs still goes to the list
		// that made the request.
		final int reqType = type;
		NewUserApi api = new NewUserApi();
		api.commentlist(token, ((GartelorApplication) GartelorApplication.getAppContext()).getUserid(), type, page,
				new GartelorJsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						// nothing loaded yet: post an empty page so the list leaves its loading state
						if (tag == null) {
							// Routes the placeholder to the same list onSuccess would have used
							// for this request.
							if (reqType == 1) {

								lv_daipingjia.postBack(new GartelorPage(tag,
										"15", "1", "", "0"));
							} else
								lv_review.postBack(new GartelorPage(tag, "15",
										"1", "", "0"));
						}

						super.onFinish();
					}

					@Override
					public void onSuccess(JSONObject data) {
						Log.i("linky", data.toString());
						// Any code other than 100 only shows the server message, and neither list
						// is touched.
						if (data.getIntValue("code") != 100) {
							showMsg(data.getString("msg"));
						} else {

							try {
								JSONObject res = data.getJSONObject("data");
								JSONArray arr = res.getJSONArray("list");
								if (reqType == 1) {
									// A missing "list" hides this tab's list and returns before
									// `tag` is set.
									if (arr == null || arr.equals("")) {
										lv_daipingjia.setVisibility(View.GONE);
										return;
									}
									lv_daipingjia.setVisibility(View.VISIBLE);
									// The strings are key names read from res: page size, current
									// page, item array and total count.
									lv_daipingjia.postBack(new GartelorPage(res,
											"pagesize", "page", "list", "total"));
								} else {
									if (arr == null || arr.equals("")) {
										lv_review.setVisibility(View.GONE);
										return;
									}
									lv_review.setVisibility(View.VISIBLE);
									lv_review.postBack(new GartelorPage(res,
											"pagesize", "page", "list", "total"));
								}
								// Reached only after a page was posted, so `tag` marks that at
								// least one load succeeded.
								tag = res;
							} catch (Exception e) {
								Log.e("linky", "commentlist", e);
								// onFinish posts the empty page while tag is still null
								if (tag != null) {
									(reqType == 1 ? lv_daipingjia : lv_review)
											.postBack(new GartelorPage((JSONObject) null,
													"15", "1", "", "0"));
								}
							}
						}
					}

				});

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
		// The type is set before loading so the token, the request and the captured reqType all
		// use 2.
		case R.id.lay_groupon:
			type = 2;
			loadData(1);
			lv_review.fireReload();
			lv_daipingjia.setVisibility(View.GONE);
			lv_review.setVisibility(View.VISIBLE);
			left_orange.setVisibility(View.INVISIBLE);
			right_orange.setVisibility(View.VISIBLE);
			tv_shop.setTextColor(getResources().getColor(R.color.black));
			tv_groupon.setTextColor(getResources().getColor(R.color.orange));
			break;
		case R.id.lay_shop:
			// This case loads only through lv_daipingjia.fireReload, with no direct loadData call
			// as in the groupon case.
			type = 1;
			lv_daipingjia.fireReload();

			lv_daipingjia.setVisibility(View.VISIBLE);
			lv_review.setVisibility(View.GONE);
			left_orange.setVisibility(View.VISIBLE);
			right_orange.setVisibility(View.INVISIBLE);
			tv_shop.setTextColor(getResources().getColor(R.color.orange));
			tv_groupon.setTextColor(getResources().getColor(R.color.black));
			break;

		case R.id.head_back:
			finish();
			break;
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only the list of the visible tab. The other tab refreshes when it is next
			// selected.
			if (type == 1)
				lv_daipingjia.fireReload();
			else
				lv_review.fireReload();
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter filter = new IntentFilter("del_comment");
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

}
