/*
 * Lists reviews of one shop with their total count and average score. The shop id comes from the
 * Intent, or from the "shopId" preference when the extra is missing. loadData(page) signs the
 * request, calls ShopNewApi.shopcomment and hands each page to ReflashPagerListView through
 * postBack, while refresh and reload both fetch page 1. The comment button writes review_*
 * preferences for UserReviewActivity before opening it.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.FavReviewListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.widget.JSONArrayAdapter;

public class FavReviewActivity extends BaseActivity implements
		ReflashPagerListView.ReflashPagerListener, View.OnClickListener {

	@ViewInjector(id = com.gartelor.platform.R.id.total_evaluation)
	private RatingBar total_evaluation;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_start)
	private TextView tv_start;
	@ViewInjector(id = com.gartelor.platform.R.id.total_text)
	private TextView total_text;
	@ViewInjector(id = com.gartelor.platform.R.id.review_list)
	private ReflashPagerListView list;

	@ViewInjector(click = true, id = com.gartelor.platform.R.id.head_back)
	private ImageButton head_back;
	@ViewInjector(id = com.gartelor.platform.R.id.head_title)
	private TextView head_title;
	@ViewInjector(click = true, id = com.gartelor.platform.R.id.title_comment)
	private TextView title_comment;

	@ViewInjector(id = com.gartelor.platform.R.id.hint)
	private View hint;

	@ViewInjector(id = com.gartelor.platform.R.id.rl_score)
	private RelativeLayout rl_score;

	private JSONArrayAdapter adapter;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	private String token;
	private ShopNewApi userapi;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		this.setNetworkErrorView(findViewById(com.gartelor.platform.R.id.network_error));

		shopid = getIntent().getStringExtra("shopid");
		// Falls back to the stored shopId. If both sources are null, Integer.valueOf in loadData
		// throws.
		if (shopid == null) {
			preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
			shopid = preferences.getString("shopId", null);
		}
		Drawable drawable = getResources().getDrawable(
				com.gartelor.platform.R.drawable.list_bg);
		list.getListView().setSelector(drawable);
		// The first request is started before the adapter is attached. The response is applied
		// through list.postBack.
		loadData(1);
		adapter = new JSONArrayAdapter(this, FavReviewListItem.class);
		list.setAdapter(adapter);
		list.setOnReflashPagerListener(this, this);

	}

	/**
	 * Field initializers run before onCreate, so this null default is replaced there before
	 * loadData uses it.
	 */
	private String shopid = null;

	private void loadData(int page) {
		title_comment.setVisibility(View.VISIBLE);
		preferences = getSharedPreferences("data", Context.MODE_PRIVATE);

		head_title.setText("店铺评价");

		// LIMIT=15 appears only in the signed string, and shopcomment itself receives just the
		// token, the shop id and the page.
		this.token = MD5Util
				.getMD5String("CITY_ID="
						+ AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&LIMIT=15&PAGE=" + page
						+ "&SHOPID=" + shopid + "&" + HomeActivity.key);
		new ShopNewApi().shopcomment(token, Integer.valueOf(shopid), page,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject t) {
						JSONObject data = t.getJSONObject("data");

						total_text
								.setText("总体评价(" + data.getString("total") + "条)：");
						// The same avgscore value drives both the star rating and the numeric
						// label.
						total_evaluation.setRating(data
								.getFloatValue("avgscore"));

						tv_start.setText(data.getString("avgscore"));
						JSONArray list = data.getJSONArray("list");
						// A null list shows the empty hint on any page. An empty list shows it
						// only for page 1, and later empty pages still go to postBack.
						if (list == null || (list.isEmpty() && page == 1)) {
							FavReviewActivity.this.list
									.setVisibility(View.GONE);
							hint.setVisibility(View.VISIBLE);
						} else {
							rl_score.setVisibility(View.VISIBLE);
							// Wraps data with the field names for page size, page, items and
							// total. This local page shadows the method parameter inside the
							// block.
							GartelorJsonHttpResponseHandler.GartelorPage page = new GartelorJsonHttpResponseHandler.GartelorPage(
									data, "pagesize", "page", "list", "total");
							FavReviewActivity.this.list.postBack(page);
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
		this.loadData(1);
	}

	@Override
	public void onPageing(int page) {
		loadData(page);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case com.gartelor.platform.R.id.head_back:
			this.finish();
			break;
		case com.gartelor.platform.R.id.title_comment:
			intent = new Intent(this, UserReviewActivity.class);
			// Review parameters are passed to UserReviewActivity through the "data" preferences,
			// not Intent extras. review_type is set to "1", and the other keys are overwritten
			// with empty strings so values from an earlier write do not carry over.
			editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			editor.putString("review_shopid", String.valueOf(shopid));
			editor.putString("review_title", "");
			editor.putString("review_type", "1");
			editor.putString("review_logid", "");
			editor.putString("review_orderid", "");
			editor.putString("review_xiugai", "");
			editor.commit();
			this.startActivity(intent);

			break;

		default:
			break;
		}

	}

	

}
