/*
 * Shows a product's consumption reviews: it reads the product id and type from the launching
 * intent, fills a paged list with FavReviewListItem rows, and shows the overall score and review
 * count above the list. Every load goes through loadData, which signs the request parameters with
 * an MD5 digest. When the response code is 100, loadData updates the header and hands the page to
 * the list. The list's reload, refresh and paging callbacks all call loadData again.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.FavReviewListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.widget.JSONArrayAdapter;

/**
 * 消费评价
 * 
 */
public class GrouponReviewActivity extends TitleActivity implements
		ReflashPagerListView.ReflashPagerListener {
	@ViewInjector(id = R.id.review_list)
	private ReflashPagerListView $list;
	@ViewInjector(id = R.id.total_evaluation)
	private RatingBar $total_evaluation;
	@ViewInjector(id = R.id.tv_start)
	private TextView tv_start;
	@ViewInjector(id = R.id.total_text)
	private TextView total_text;
	@ViewInjector(id = R.id.hint)
	private View hint;
	@ViewInjector(id = R.id.rl_score)
	private RelativeLayout $rl_score;

	private ShopNewApi userapi;
	private JSONArrayAdapter adapter;
	private int productid;
	private int ptype;
	private String token;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		initTitle("消费评价");
		Intent intent = getIntent();
		// Both extras must be present as decimal strings; a missing or non-numeric value makes
		// Integer.valueOf throw NumberFormatException, and onCreate fails.
		productid = Integer.valueOf(intent.getStringExtra("productid"));
		ptype = Integer.valueOf(intent.getStringExtra("ptype"));

		Drawable bgDrawable = this.getResources().getDrawable(
				R.drawable.list_bg);
		$list.getListView().setSelector(bgDrawable);
		adapter = new JSONArrayAdapter(GrouponReviewActivity.this,
				FavReviewListItem.class);
		$list.setAdapter(adapter);
		$list.setOnReflashPagerListener(this, this);
		loadData(1);
	}

	private void loadData(final int index) {
		// The digest string lists the request parameters in alphabetical key order and appends
		// HomeActivity.key; for page 2 of product 7 with type 1 it reads
		// CITY_ID=<city>&CLIENT_TYPE=android&LIMIT=15&PAGE=2&PRODUCTID=7&PTYPE=1& followed by the
		// key.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&LIMIT=15&PAGE=" + index + "&PRODUCTID="
				+ productid + "&PTYPE=" + ptype + "&" + HomeActivity.key);
		new ShopNewApi().productcomment(token, productid, ptype, index,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(com.alibaba.fastjson.JSONObject js) {
						Log.i("linky", "js=" + js);
						int code = js.getIntValue("code");
						// Any code other than 100 only shows the server's msg and leaves the
						// header and the list as they were.
						if (code != 100) {
							showMsg(js.getString("msg"));

						} else {
							try {
								JSONObject data = js.getJSONObject("data");

								total_text.setText("总体评价("
										+ data.getString("total") + "条)：");

								$total_evaluation.setRating(data
										.getFloatValue("avgscore"));
								tv_start.setText(data.getString("avgscore"));

								JSONArray list = data.getJSONArray("list");
								
								// The empty-state hint replaces the list when the list field is
								// absent, or when the first page comes back empty; an empty later
								// page still goes to postBack.
								if(list==null || (list.isEmpty() && index == 1)){
									hint.setVisibility(View.VISIBLE);
									$list.setVisibility(View.GONE);
								}else{
									GartelorPage page = new GartelorPage(data,
											"pagesize", "page", "list", "total");

									$list.postBack(page);
								}
							} catch (Exception e) {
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

}
