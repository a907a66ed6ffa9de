/*
 * Builds a promotions screen from three requests that requestData fires one after another without
 * waiting for any response. A channel request fills the top image banner and the weekly grid, a
 * card-shop request fills the card grid, and a coupon request inflates coupon rows into a plain
 * layout. Each request is signed with an MD5 token over its parameters plus HomeActivity.key. Each
 * handler treats code 100 as success and hides its section when the list is absent or empty. The
 * banner path, pic, also starts a notice flipper driven by a Timer that onDestroy cancels.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.Injector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QuanListItem;
import com.gartelor.platform.widget.ShuakaListItem;
import com.gartelor.platform.widget.WeekAdListItem;
import com.gartelor.util.NewGridView;
import com.gartelor.viewpapager.CircleFlowIndicator;
import com.gartelor.viewpapager.ImagePagerAdapter3;
import com.gartelor.viewpapager.ViewFlow;
import com.gartelor.widget.JSONArrayAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/** 联名卡 */
public class LianMingKaActivity extends TitleActivity implements View.OnClickListener{
	@ViewInjector(id = R.id.rl_top)
	private RelativeLayout rl_top;

	@ViewInjector(click = true, id = R.id.tv_moretongyongquan)
	private TextView tv_moretongyongquan;
	@ViewInjector(click = true, id = R.id.tv_moreshuaka)
	private TextView tv_moreshuaka;
	@ViewInjector(click = true, id = R.id.tv_moreweek)
	private TextView tv_moreweek;
	
	@ViewInjector(id = R.id.viewflow)
	private ViewFlow mViewFlow;
	@ViewInjector(id = R.id.viewflowindic)
	private CircleFlowIndicator mFlowIndicator;
	private int mCurrPos;
	@ViewInjector(id=R.id.list_tyq)
	private LinearLayout list_tyq;
	@ViewInjector(id = R.id.lv_shuaka)
	private NewGridView lv_shuaka;
	@ViewInjector(id = R.id.lv_week)
	private NewGridView lv_week;
	@ViewInjector(id=R.id.lay_shuaka)
	private LinearLayout lay_shuaka;
	@ViewInjector(id=R.id.lay_t)
	private LinearLayout lay_t;
	@ViewInjector(id=R.id.lay_week)
	private LinearLayout lay_week;
	/**
	 * Banner image URLs, index-aligned with config_top: entry i of both comes from the same
	 * element of top.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	JSONArray config_top=new JSONArray();

	private LinearLayout notice_ll; // 首页通知
	private LinearLayout notice_parent_ll; // 首页通知Parent
	private ViewFlipper notice_vf; // 首页通知Vf
	private Timer timer; // 通知定时器
	String token;
	String token2;
	String token3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is the caller's "title" extra with "特惠" appended, so a missing extra yields
		// "null特惠".
		initTitle(getIntent().getStringExtra("title")+"特惠");
		requestData();
	}
	private void requestData() {
		// The token is the MD5 of the same alias, city, client type and version number passed to
		// the call, followed by the shared key, so a change to a request parameter means a change
		// to this string too.
		token = MD5Util
				.getMD5String("ALIAS=androidindexAd&CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&NO="
						+ getString(R.string.ver_no) + "&" + HomeActivity.key);
		new ShopNewApi().getchannelList("androidindexAd", token,
				getString(R.string.ver_no), new GartelorJsonHttpResponseHandler() {
					// The spinner is shown when this first request starts and hidden only in the
					// third request's onFinish, so it can disappear while the other two are still
					// loading.
					public void onStart() {
						showProgress();
						super.onStart();
					}

					@Override
					public void onSuccess(JSONObject response) {
						// 获取网络数据的时候判断当前数据是否有内容
						 Log.i("linky", "广告位="+response);
						int s = response.getIntValue("code");
						// Any code other than 100 hides the banner and still calls pic with top
						// null, which gives the banner adapter a single empty URL and starts the
						// notice timer.
						switch (s) {
						case 100:
							break;
						default: {
							rl_top.setVisibility(View.GONE);
							pic();
							return;
						}
						}
						// Any exception while reading data, such as a missing data object, is
						// swallowed and leaves the visibility set so far.
						try {
							JSONObject da = response.getJSONObject("data");
							top=da.getJSONArray("top");
							if(top==null){
								rl_top.setVisibility(View.GONE);
							}else {
								rl_top.setVisibility(View.VISIBLE);
							}
							// pic runs after top is assigned so that it reads this response's
							// banner entries.
							pic();

							JSONArray list = da.getJSONArray("channel");
							if (list == null) {
								lay_week.setVisibility(View.GONE);
							} else {
								if (list.size() < 1) {
									lay_week.setVisibility(View.GONE);
								} else {
									fillRmtgList(list);
								}
							}
						} catch (Exception e) {
						}
					}
				});
		// Signed over city and client type only; no version number goes into this token.
		token3=MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&"+HomeActivity.key);
		new ShopNewApi().cardshop(token3,new GartelorJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				int s = response.getIntValue("code");
				switch(s){
				case 100:break;
				// On failure the server's msg is shown and the card section is left as laid out.
				default:showMsg(response.getString("msg"));
				return;
				}
				JSONObject da=response.getJSONObject("data");
				JSONArray list=da.getJSONArray("list");
				if(list==null)
					lay_shuaka.setVisibility(View.GONE);
				else{
					if(list.size()<1)
						lay_shuaka.setVisibility(View.GONE);
					else
					{
					JSONArrayAdapter adapter = new JSONArrayAdapter(
							LianMingKaActivity.this, ShuakaListItem.class);
					lv_shuaka.setAdapter(adapter);
					adapter.addAll(list);
					}
			}
		}	});
		// LIMIT=3&PAGE=1 are baked into the signature, so the page argument 1 below has to stay in
		// step with it.
		token2=MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&LIMIT=3&PAGE=1&"+HomeActivity.key);
		new ShopNewApi().getccbList(token2, 1, new GartelorJsonHttpResponseHandler(){
			@Override
			public void onFinish() {
				hideProgress();
				super.onFinish();
			}

			@Override
			public void onSuccess(JSONObject response) {
				int s=response.getIntValue("code");
				switch(s){
				case 100:
					break;
				default:
					showMsg(response.getString("msg"));
					return;
				}
				JSONObject data = response.getJSONObject("data");
				JSONArray list = data.getJSONArray("list");
				if(list==null)
					lay_t.setVisibility(View.GONE);
				else{
					int groupSize = list.size();
					if(groupSize<1)
						lay_t.setVisibility(View.GONE);
					else
					{
						lay_t.setVisibility(View.VISIBLE);
						// Cleared first so that a later response does not append to earlier rows.
						list_tyq.removeAllViews();
						for (int i = 0; i < groupSize; i++) {
							QuanListItem item=new QuanListItem();
							try {
								item.create(LianMingKaActivity.this);
								item.setViews(list.getJSONObject(i));
								// A 1-pixel-high empty TextView after each row acts as a divider
								// between coupon items.
								TextView t=new TextView(LianMingKaActivity.this);
								t.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
								t.setHeight(1);
								list_tyq.addView(item.getConvertView());
								list_tyq.addView(t);
							} catch (Injector.InjectException e) {
								e.printStackTrace();
							}
						}
					
					}
				}
			}
		});
	}
	private void fillRmtgList(JSONArray list){
		lay_week.setVisibility(View.VISIBLE);
		JSONArrayAdapter adapter = new JSONArrayAdapter(LianMingKaActivity.this,
				WeekAdListItem.class);
		lv_week.setAdapter(adapter);
		adapter.addAll(list);
	}
	/** 广告位 */
	JSONArray top=null;
	/**
	 * When top is present, both banner lists are cleared and refilled from it; when top is null,
	 * one empty URL is added and the banner stays hidden.
	 */
	private void pic() {
		if(top!=null){
			imageUrlList.clear();

			config_top.clear();
			rl_top.setVisibility(View.VISIBLE);
			for (int i = 0; i < top.size(); i++) {
				imageUrlList.add(top.getJSONObject(i).getString("fileurl"));

				config_top.add(top.getJSONObject(i).getJSONObject(
						"config"));
			}
		}else {
			rl_top.setVisibility(View.GONE);
			imageUrlList.add("");
		}
		initBanner(imageUrlList);
		initRollNotice();

	}
	/** 实时通知滚动条 */
	private void initRollNotice() {
		
		// The notice layout is inflated and added to main_notice each time this runs, and pic
		// calls it once per channel response.
		FrameLayout main_notice = (FrameLayout) findViewById(R.id.main_notice);
		notice_parent_ll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_notice, null);
		notice_ll = (LinearLayout) notice_parent_ll
				.findViewById(R.id.homepage_notice_ll);
		notice_vf = (ViewFlipper) notice_parent_ll
				.findViewById(R.id.homepage_notice_vf);
		main_notice.addView(notice_parent_ll);
		// 通知定时器，20秒滚动一次
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// A TimerTask runs on the Timer's background thread, so the flip is posted to the
				// UI thread, where view calls must happen.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 添加移动通知代码
						moveNext();
					}
				});
			}
		};
		// Any previous timer is cancelled before it is replaced, so only one keeps flipping
		// notices.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first flip happens at once, then one every 20000 ms (20 s).
		timer.schedule(task, 0, 20000);
	}

	/** 移动 */
	private void moveNext() {
		notice_vf.setInAnimation(this, R.anim.in_bottomtop); // 添加动画
		notice_vf.setOutAnimation(this, R.anim.out_bottomtop);
		notice_vf.showNext();
	}
	/** banner */
	private void initBanner(ArrayList<String> imageUrlList) {
		// 轮播图
		mViewFlow.setAdapter(new ImagePagerAdapter3(this,
				imageUrlList,config_top).setInfiniteLoop(true));
		mViewFlow.setmSideBuffer(imageUrlList.size());
		mViewFlow.setFlowIndicator(mFlowIndicator);
		// Auto-advance every 9000 ms once startAutoFlowTimer runs.
		mViewFlow.setTimeSpan(9000);
		// Starting at size × 1000 (3 images → 3000) puts the looping pager deep into its range
		// rather than at position 0.
		mViewFlow.setSelection(imageUrlList.size() * 1000);
		mViewFlow.startAutoFlowTimer();
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops the TimerTask from touching views after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_moretongyongquan:
			// Switches MainActivity's tab to index 3 and closes this screen to reveal it.
			MainActivity.SwitchTab(3);
			finish();
			break;
		case R.id.tv_moreshuaka:
			// Tab 2, then ShopActivity's switch_left, before closing; ShopActivity.getInstance()
			// must already return an instance here.
			MainActivity.SwitchTab(2);
			ShopActivity.getInstance().switch_left();
			finish();
			break;
		case R.id.tv_moreweek:
			// Unlike the other two cases, this opens a new screen and leaves this one on the
			// stack.
			startActivity(new Intent(this,HappyWeekActivity.class));
			break;
		default:
			break;
		}
	}	
}
