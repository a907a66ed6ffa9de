/*
 * Builds the home screen from four signed JSON requests and sends taps on it to other screens and
 * tabs. requestData runs from onCreate and again from every onResume. It fires the ad,
 * recommended-shop, recommended-list and coupon requests, and each callback fills or hides its own
 * section. The ad callback stores the top/left/right1/right2 arrays in fields, and pic then reads
 * them to build the banner, the rolling notice and the three side images, whose click handlers
 * dispatch on a numeric "tag" in each item's config. A city popup held in static fields, a
 * Timer-driven notice flipper and a double back press to minimize complete the screen.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.fav.FavProductDetailsActivity;
import com.gartelor.injector.Injector.InjectException;
import com.gartelor.injector.ViewInjector;
import com.gartelor.model.CatidInfo;
import com.gartelor.platform.R;
import com.gartelor.platform.api.HomeApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.platform.widget.CitySelectorMenu;
import com.gartelor.platform.widget.CitySelectorMenu.OnSelectListener;
import com.gartelor.platform.widget.HomeDiangouListItem;
import com.gartelor.platform.widget.HomeGroupListItem;
import com.gartelor.platform.widget.HomeZzlListItem;
import com.gartelor.platform.widget.QuanListItem;
import com.gartelor.viewpapager.CircleFlowIndicator;
import com.gartelor.viewpapager.ImagePagerAdapter2;
import com.gartelor.viewpapager.ViewFlow;
import com.gartelor.widget.JSONArrayAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity implements OnClickListener {

	private LinearLayout notice_ll, notice_parent_ll;

	private ViewFlipper notice_vf;

	/**
	 * Drives the notice flipper. Each initRollNotice replaces it, and onDestroy cancels it so no
	 * timer task keeps running after the activity is gone.
	 */
	private Timer noticeTimer;

	/**
	 * Static so that city() can toggle the popup without an instance. It is only valid between
	 * initCitySelector and onDestroy.
	 */
	private static PopupWindow city_pop;

	/**
	 * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
	 * the first press always shows the hint.
	 */
	private long lastBackPress;

	@ViewInjector(click = true, id = R.id.edit_text_keyword)
	private TextView searchBtn;

	private TextView cityTxt;

	/**
	 * Only token, token3 and the local token5 are written below. token is reassigned in
	 * requestData, first for the ad request and then for the coupon request.
	 */
	private String token, token2, token3, token4;

	/**
	 * Anchor view for the city popup. It is static so that city() can show the popup, and
	 * onDestroy clears it only when it still points at this activity's own view.
	 */
	private static LinearLayout cityLayout;

	/**
	 * Banner image URLs, kept index-aligned with config_top. pic rebuilds both on each ad
	 * response.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();

	@ViewInjector(id = R.id.lay_b)
	private LinearLayout lay_b;

	@ViewInjector(id = R.id.lay_ad)
	private LinearLayout lay_ad;

	@ViewInjector(id = R.id.lay_zzl)
	private LinearLayout lay_zzl;

	@ViewInjector(id = R.id.lay_t)
	private LinearLayout lay_t;

	@ViewInjector(id = R.id.lay_d)
	private LinearLayout lay_d;

	@ViewInjector(id = R.id.lay_g)
	private LinearLayout lay_g;

	@ViewInjector(id = R.id.viewflow)
	private ViewFlow mViewFlow;

	@ViewInjector(id = R.id.viewflowindic)
	private CircleFlowIndicator mFlowIndicator;

	@ViewInjector(id = R.id.lv_zzl)
	private GridView lv_zzl;

	@ViewInjector(id = R.id.list_diangou)
	private LinearLayout list_diangou;

	@ViewInjector(id = R.id.lv_group)
	private GridView lv_group;

	@ViewInjector(id = R.id.list_tyq)
	private LinearLayout list_tyq;

	@ViewInjector(click = true, id = R.id.btn_map)
	private ImageButton btn_map;

	@ViewInjector(click = true, id = R.id.tv_tuan)
	private TextView tv_tuan;

	@ViewInjector(click = true, id = R.id.tv_zonghe)
	private TextView tv_zonghe;

	@ViewInjector(click = true, id = R.id.tv_wan)
	private TextView tv_wan;

	@ViewInjector(click = true, id = R.id.tv_food)
	private TextView tv_food;

	@ViewInjector(click = true, id = R.id.tv_happy)
	private TextView tv_happy;

	@ViewInjector(click = true, id = R.id.tv_morezzl)
	private TextView tv_moregzzl;

	@ViewInjector(click = true, id = R.id.tv_moredian)
	private TextView tv_moredian;

	@ViewInjector(click = true, id = R.id.tv_moregroupon)
	private TextView tv_moregroupon;

	@ViewInjector(click = true, id = R.id.tv_moretongyongquan)
	private TextView tv_moretongyongquan;

	@ViewInjector(click = true, id = R.id.tv_dian)
	private TextView tv_dian;

	@ViewInjector(click = true, id = R.id.tv_bai)
	private TextView tv_bai;

	@ViewInjector(click = true, id = R.id.tv_shop)
	private TextView tv_shop;

	@ViewInjector(click = true, id = R.id.tv_morebai)
	private TextView tv_morebai;

	@ViewInjector(id = R.id.tv_cardstu)
	private TextView tv_cardstu;

	@ViewInjector(click = true, id = R.id.iv_left)
	private ImageView iv_left;

	@ViewInjector(click = true, id = R.id.iv_rightup)
	private ImageView iv_rightup;

	@ViewInjector(click = true, id = R.id.iv_rightdown)
	private ImageView iv_rightdown;

	/**
	 * vips, tv_name and tv_commnet each hold exactly two views, and index i in each belongs to the
	 * same shop slot filled by fillVipList.
	 */
	private ImageView[] vips;

	private TextView[] tv_commnet;

	private TextView[] tv_name;

	private SharedPreferences preferences;

	private Editor editor;

	@ViewInjector(id = R.id.rl_top)
	private RelativeLayout rl_top;

	/**
	 * Last shop list given to fillVipList. vip_listener reads it by slot index, and it stays null
	 * until the first successful response.
	 */
	private JSONArray vip_datas;

	/**
	 * Signing key loaded from the "data" preferences in onCreate. It is appended as the last part
	 * of every request token built in requestData.
	 */
	public static String key;

	/**
	 * Window in milliseconds within which a second back press minimizes instead of showing the
	 * hint again.
	 */
	private static final int expire = 3000;

	private int mCurrPos;

	/**
	 * top, left, right1 and right2 are written by the ad callback in requestData and read by pic.
	 * They keep their last values when a later response has a non-100 code.
	 */
	JSONArray top = null;

	JSONArray left = null;

	JSONArray right1 = null;

	JSONArray right2 = null;

	/**
	 * Per-banner config objects, in the same order as imageUrlList, handed to ImagePagerAdapter2
	 * together with the URLs.
	 */
	JSONArray config_top = new JSONArray();

	/**
	 * Configs of the first item of each side slot. The click listeners read these fields at click
	 * time, so a later pic call that reassigns them changes what an existing listener does.
	 */
	JSONObject config_left, config_right1, config_right2;

	/**
	 * Reloads every section each time the activity comes to the foreground. onResume also runs
	 * right after onCreate, which calls requestData itself.
	 */
	@Override
	protected void onResume() {
		requestData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the notice timer so its task no longer posts moveNext to this activity.
		if (noticeTimer != null)
			noticeTimer.cancel();
		// The static popup and anchor are cleared only if the anchor is this activity's own view.
		// A newer HomeActivity that has already replaced the statics keeps them.
		if (cityLayout == findViewById(R.id.home_city)) {
			if (city_pop != null && city_pop.isShowing())
				city_pop.dismiss();
			city_pop = null;
			cityLayout = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setNetworkErrorView(findViewById(R.id.network_error));
		initCitySelector();
		// The same "data" preferences file is written by vip_listener for "carshopid".
		preferences = getSharedPreferences("data", MODE_PRIVATE);
		key = preferences.getString("gartelor_key", null);
		// Copies the stored user id and token into the application object, with "" when absent.
		// Any exception here is ignored so startup continues.
		try {
			((GartelorApplication) getApplication()).setUserid(preferences
					.getString("userid", ""));
			((GartelorApplication) getApplication()).setUser_token(preferences
					.getString("user_token", ""));
		} catch (Exception e) {
		}
		// The two shop slots are looked up by id here rather than injected, so fillVipList and
		// vip_listener can address them by index.
		vips = new ImageView[] { (ImageView) findViewById(R.id.vip1),
				(ImageView) findViewById(R.id.vip2) };

		tv_name = new TextView[] { (TextView) findViewById(R.id.tv_name1),
				(TextView) findViewById(R.id.tv_name2) };

		tv_commnet = new TextView[] { (TextView) findViewById(R.id.tv_commnet1),
				(TextView) findViewById(R.id.tv_commnet2) };

		// Both shop images share vip_listener, which maps the view id back to slot 0 or 1.
		for (ImageView img : vips) {
			img.setOnClickListener(vip_listener);
		}

		requestData();
	}

	/**
	 * Rebuilds the banner, the notice and the three side images from the ad fields. It is called
	 * from both branches of the ad callback.
	 */
	private void pic() {
		if (top != null) {
			// With a top list, each entry adds its "fileurl" and "config" in step, so for example
			// three entries give three URLs and three configs at indexes 0 to 2.
			imageUrlList.clear();

			config_top.clear();

			rl_top.setVisibility(View.VISIBLE);

			for (int i = 0; i < top.size(); i++) {
				imageUrlList.add(top.getJSONObject(i).getString("fileurl"));
				config_top.add(top.getJSONObject(i).getJSONObject("config"));
			}

		} else {
			// Without a top list the banner is hidden, but one empty URL is still added so
			// initBanner gets a list of size 1 rather than an empty one.
			rl_top.setVisibility(View.GONE);
			imageUrlList.clear();
			config_top.clear();
			imageUrlList.add("");
		}

		// The banner and the notice are rebuilt on every pic call, so each requestData replaces
		// them.
		initBanner(imageUrlList);
		initRollNotice();
		if (left != null) {
			iv_left.setVisibility(View.VISIBLE);
			// Only the first element of each side array is used, for both its image and its
			// config.
			ImageRender.newrenderMain(left.getJSONObject(0).getString(
					"fileurl"), iv_left);

			// If the config cannot be read, the exception is swallowed and config_left is cleared.
			try {
				config_left = left.getJSONObject(0).getJSONObject("config");
			} catch (Exception e) {
				config_left = null;
			}

			// A new listener replaces the old one on every pic call. It reads config_left when
			// clicked, not when created.
			iv_left.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A missing or unreadable config leaves the image visible but without any
					// click action.
					if (config_left == null)
						return;
					// The tag picks the target, and each case reads its own key from the config.
					// Tags 0 to 15 each have a case, and any other value does nothing.
					switch (config_left.getInteger("tag")) {
					case 0:
						JSONObject data = config_left.getJSONObject("data");
						Intent ad = new Intent(HomeActivity.this,
								ADWebViewActivity.class);
						ad.putExtra("data", data.toString());
						startActivity(ad);
						break;

					case 1:
						// Tag 1 reads "G" as an object holding catid and order. Tag 2 reads the
						// same key "G" as an integer product id.
						JSONObject G = config_left.getJSONObject("G");
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this,
								NewGrouponActivity.class);
						intent.putExtra("catid", G.getString("catid"));
						intent.putExtra("order", G.getString("order"));
						intent.putExtra("ad", "true");
						startActivity(intent);
						break;

					case 2:

						Intent mIntent = new Intent(HomeActivity.this,
								GrouponDetailActivity.class);
						mIntent.putExtra("pid", config_left.getInteger("G"));
						startActivity(mIntent);

						break;

					case 3:

						// Tags 3, 5 and 7 start no activity. They switch MainActivity's tab and
						// set a condition on that tab's activity instance.
						MainActivity.SwitchTab(2);
						ShopActivity.getInstance().switch_left();
						ShopActivity.getInstance().setCondition(0);
						break;

					case 4:

						Intent mIntent2 = new Intent(HomeActivity.this,
								FavHomeActivity.class);
						mIntent2.putExtra("shopId", config_left
								.getString("S"));
						startActivity(mIntent2);
						break;

					case 5:

						MainActivity.SwitchTab(1);
						DiangouActivity.getInstance().setCondition(0, 0);
						break;

					case 6:

						JSONObject f = config_left.getJSONObject("F");
						Intent i = new Intent(HomeActivity.this,
								FavProductDetailsActivity.class);
						i.putExtra("favid", f.getString("favid"));
						i.putExtra("shopid", f.getString("shopid"));
						startActivity(i);

						break;

					case 7:
						MainActivity.SwitchTab(3);
						break;

					// Tags 13 and 8 both pass config key "T" as "couponid", but to
					// WeekDetailActivity and QuanDetailActivity respectively.
					case 13:

						Intent zzl = new Intent(HomeActivity.this,
								WeekDetailActivity.class);
						zzl.putExtra("couponid",
								config_left.getString("T"));
						startActivity(zzl);
						break;

					case 8:
						Intent it = new Intent(HomeActivity.this,
								QuanDetailActivity.class);
						it.putExtra("couponid",
								config_left.getString("T"));
						startActivity(it);
						break;
					case 9:

						JSONObject C = config_left.getJSONObject("C");
						Intent mIntent3 = new Intent();
						mIntent3.setClass(HomeActivity.this,
								CardWebViewActivity.class);
						mIntent3.putExtra("url", C.getString("url"));
						mIntent3.putExtra("title",
								C.getString("title"));
						// Tags 9 and 10 differ only in the fixed "type" extra, "zsh" or "zsy",
						// passed to CardWebViewActivity.
						mIntent3.putExtra("type", "zsh");
						startActivity(mIntent3);
						break;
					case 10:

						JSONObject C2 = config_left.getJSONObject("C");
						Intent mIntent4 = new Intent();
						mIntent4.setClass(HomeActivity.this,
								CardWebViewActivity.class);
						mIntent4.putExtra("url", C2.getString("url"));
						mIntent4.putExtra("title",
								C2.getString("title"));
						mIntent4.putExtra("type", "zsy");
						startActivity(mIntent4);
						break;
					case 11:

						JSONObject C3 = config_left.getJSONObject("C");
						Intent mIntent5 = new Intent();
						mIntent5.setClass(HomeActivity.this,
								MobileWebViewActivity.class);
						mIntent5.putExtra("url", C3.getString("url"));
						mIntent5.putExtra("title",
								C3.getString("title"));
						startActivity(mIntent5);
						break;
					case 12:

						startActivity(new Intent(HomeActivity.this,
								HappyWeekActivity.class));
						break;

					case 14:

						JSONObject C4 = config_left.getJSONObject("C");
						Intent mIntent6 = new Intent();
						mIntent6.setClass(HomeActivity.this,
								WeekWebViewActivity.class);
						mIntent6.putExtra("url", C4.getString("url"));
						mIntent6.putExtra("title",
								C4.getString("title"));
						// Tag 14 takes its type and id from the "C" object instead of fixed
						// values.
						mIntent6.putExtra("type", C4.getString("type"));
						mIntent6.putExtra("id", C4.getString("id"));
						startActivity(mIntent6);
						break;
						
					case 15:
						Intent dyq = new Intent(HomeActivity.this, DYQDetailActivity.class);
						dyq.putExtra("id", config_left
								.getString("D"));
						startActivity(dyq);
						break;
						
					}
				}
			});
		} else
			iv_left.setVisibility(View.INVISIBLE);

		// Same handling as the left slot, using right1 and config_right1. A missing array makes
		// the image INVISIBLE, so it still keeps its space.
		if (right1 != null) {
			iv_rightup.setVisibility(View.VISIBLE);
			ImageRender.newrenderMain(right1.getJSONObject(0).getString(
					"fileurl"), iv_rightup);

			try {
				config_right1 = right1.getJSONObject(0).getJSONObject("config");
			} catch (Exception e) {
				config_right1 = null;
			}

			iv_rightup.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (config_right1 == null)
						return;

					// Same tag mapping as the left slot's listener. A change to one of the three
					// switches has to be repeated in the other two.
					switch (config_right1.getInteger("tag")) {
					case 0:
						JSONObject data = config_right1.getJSONObject("data");
						Intent ad = new Intent(HomeActivity.this,
								ADWebViewActivity.class);
						ad.putExtra("data", data.toString());
						startActivity(ad);
						break;

					case 1:
						JSONObject G = config_right1.getJSONObject("G");
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this,
								NewGrouponActivity.class);
						intent.putExtra("catid", G.getString("catid"));
						intent.putExtra("order", G.getString("order"));
						intent.putExtra("ad", "true");
						startActivity(intent);
						break;

					case 2:

						Intent mIntent = new Intent(HomeActivity.this,
								GrouponDetailActivity.class);
						mIntent.putExtra("pid",
								config_right1.getInteger("G"));
						startActivity(mIntent);

						break;

					case 3:

						MainActivity.SwitchTab(2);
						ShopActivity.getInstance().switch_left();
						ShopActivity.getInstance().setCondition(0);
						break;

					case 4:

						Intent mIntent2 = new Intent(HomeActivity.this,
								FavHomeActivity.class);
						mIntent2.putExtra("shopId",
								config_right1.getString("S"));
						startActivity(mIntent2);
						break;

					case 5:

						MainActivity.SwitchTab(1);
						DiangouActivity.getInstance().setCondition(0, 0);
						break;

					case 6:

						JSONObject f = config_right1.getJSONObject("F");
						Intent i = new Intent(HomeActivity.this,
								FavProductDetailsActivity.class);
						i.putExtra("favid", f.getString("favid"));
						i.putExtra("shopid", f.getString("shopid"));
						startActivity(i);

						break;

					case 7:
						MainActivity.SwitchTab(3);
						break;

					case 13:

						Intent zzl = new Intent(HomeActivity.this,
								WeekDetailActivity.class);
						zzl.putExtra("couponid",
								config_right1.getString("T"));
						startActivity(zzl);
						break;

					case 8:
						Intent it = new Intent(HomeActivity.this,
								QuanDetailActivity.class);
						it.putExtra("couponid",
								config_right1.getString("T"));
						startActivity(it);
						break;
					case 9:

						JSONObject C = config_right1.getJSONObject("C");
						Intent mIntent3 = new Intent();
						mIntent3.setClass(HomeActivity.this,
								CardWebViewActivity.class);
						mIntent3.putExtra("url", C.getString("url"));
						mIntent3.putExtra("title",
								C.getString("title"));
						mIntent3.putExtra("type", "zsh");
						startActivity(mIntent3);
						break;
					case 10:

						JSONObject C2 = config_right1.getJSONObject("C");
						Intent mIntent4 = new Intent();
						mIntent4.setClass(HomeActivity.this,
								CardWebViewActivity.class);
						mIntent4.putExtra("url", C2.getString("url"));
						mIntent4.putExtra("title",
								C2.getString("title"));
						mIntent4.putExtra("type", "zsy");
						startActivity(mIntent4);
						break;
					case 11:

						JSONObject C3 = config_right1.getJSONObject("C");
						Intent mIntent5 = new Intent();
						mIntent5.setClass(HomeActivity.this,
								MobileWebViewActivity.class);
						mIntent5.putExtra("url", C3.getString("url"));
						mIntent5.putExtra("title",
								C3.getString("title"));
						startActivity(mIntent5);
						break;
					case 12:

						startActivity(new Intent(HomeActivity.this,
								HappyWeekActivity.class));
						break;

					case 14:

						JSONObject C4 = config_right1.getJSONObject("C");
						Intent mIntent6 = new Intent();
						mIntent6.setClass(HomeActivity.this,
								WeekWebViewActivity.class);
						mIntent6.putExtra("url", C4.getString("url"));
						mIntent6.putExtra("title",
								C4.getString("title"));
						mIntent6.putExtra("type", C4.getString("type"));
						mIntent6.putExtra("id", C4.getString("id"));
						startActivity(mIntent6);
						break;
						
						
					case 15:
						Intent dyq = new Intent(HomeActivity.this, DYQDetailActivity.class);
						dyq.putExtra("id", config_right1
								.getString("D"));
						startActivity(dyq);
						break;
						
					}

				}
			});
		} else
			iv_rightup.setVisibility(View.INVISIBLE);

		// Same handling again for the lower-right slot, driven by right2 and config_right2.
		if (right2 != null) {
			iv_rightdown.setVisibility(View.VISIBLE);
			ImageRender.newrenderMain(right2.getJSONObject(0).getString(
					"fileurl"), iv_rightdown);

			try {
				config_right2 = right2.getJSONObject(0).getJSONObject("config");
			} catch (Exception e) {
				config_right2 = null;
			}

			iv_rightdown.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (config_right2 == null)
						return;

					switch (config_right2.getInteger("tag")) {
					case 0:
						JSONObject data = config_right2.getJSONObject("data");
						Intent ad = new Intent(HomeActivity.this,
								ADWebViewActivity.class);
						ad.putExtra("data", data.toString());
						startActivity(ad);
						break;

					case 1:
						JSONObject G = config_right2.getJSONObject("G");
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this,
								NewGrouponActivity.class);
						intent.putExtra("catid", G.getString("catid"));
						intent.putExtra("order", G.getString("order"));
						intent.putExtra("ad", "true");
						startActivity(intent);
						break;

					case 2:

						Intent mIntent = new Intent(HomeActivity.this,
								GrouponDetailActivity.class);
						mIntent.putExtra("pid",
								config_right2.getInteger("G"));
						startActivity(mIntent);

						break;

					case 3:

						MainActivity.SwitchTab(2);
						ShopActivity.getInstance().switch_left();
						ShopActivity.getInstance().setCondition(0);
						break;

					case 4:

						Intent mIntent2 = new Intent(HomeActivity.this,
								FavHomeActivity.class);
						mIntent2.putExtra("shopId",
								config_right2.getString("S"));
						startActivity(mIntent2);
						break;

					case 5:

						MainActivity.SwitchTab(1);
						DiangouActivity.getInstance().setCondition(0, 0);
						break;

					case 6:

						JSONObject f = config_right2.getJSONObject("F");
						Intent i = new Intent(HomeActivity.this,
								FavProductDetailsActivity.class);
						i.putExtra("favid", f.getString("favid"));
						i.putExtra("shopid", f.getString("shopid"));
						startActivity(i);

						break;

					case 7:
						MainActivity.SwitchTab(3);
						break;

					case 13:

						Intent zzl = new Intent(HomeActivity.this,
								WeekDetailActivity.class);
						zzl.putExtra("couponid",
								config_right2.getString("T"));
						startActivity(zzl);
						break;

					case 8:
						Intent it = new Intent(HomeActivity.this,
								QuanDetailActivity.class);
						it.putExtra("couponid",
								config_right2.getString("T"));
						startActivity(it);
						break;
					case 9:

						JSONObject C = config_right2.getJSONObject("C");
						Intent mIntent3 = new Intent();
						mIntent3.setClass(HomeActivity.this,
								CardWebViewActivity.class);
						mIntent3.putExtra("url", C.getString("url"));
						mIntent3.putExtra("title",
								C.getString("title"));
						mIntent3.putExtra("type", "zsh");
						startActivity(mIntent3);
						break;
					case 10:

						JSONObject C2 = config_right2.getJSONObject("C");
						Intent mIntent4 = new Intent();
						mIntent4.setClass(HomeActivity.this,
								CardWebViewActivity.class);
						mIntent4.putExtra("url", C2.getString("url"));
						mIntent4.putExtra("title",
								C2.getString("title"));
						mIntent4.putExtra("type", "zsy");
						startActivity(mIntent4);
						break;
					case 11:

						JSONObject C3 = config_right2.getJSONObject("C");
						Intent mIntent5 = new Intent();
						mIntent5.setClass(HomeActivity.this,
								MobileWebViewActivity.class);
						mIntent5.putExtra("url", C3.getString("url"));
						mIntent5.putExtra("title",
								C3.getString("title"));
						startActivity(mIntent5);
						break;
					case 12:

						startActivity(new Intent(HomeActivity.this,
								HappyWeekActivity.class));
						break;

					case 14:

						JSONObject C4 = config_right2.getJSONObject("C");
						Intent mIntent6 = new Intent();
						mIntent6.setClass(HomeActivity.this,
								WeekWebViewActivity.class);
						mIntent6.putExtra("url", C4.getString("url"));
						mIntent6.putExtra("title",
								C4.getString("title"));
						mIntent6.putExtra("type", C4.getString("type"));
						mIntent6.putExtra("id", C4.getString("id"));
						startActivity(mIntent6);
						break;
						
					case 15:
						Intent dyq = new Intent(HomeActivity.this, DYQDetailActivity.class);
						dyq.putExtra("id", config_right2
								.getString("D"));
						startActivity(dyq);
						break;
						
					}

				}
			});
		} else
			iv_rightdown.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each call sets a fresh adapter before adding the items, so a reload replaces the grid's
	 * contents rather than appending to them.
	 */
	private void ZzlList(JSONArray data) {

		lay_zzl.setVisibility(View.VISIBLE);

		JSONArrayAdapter adapter = new JSONArrayAdapter(this,
				HomeZzlListItem.class);
		lv_zzl.setAdapter(adapter);

		adapter.addAll(data);

	}

	private void fillRmtgList(JSONArray data) {

		lay_g.setVisibility(View.VISIBLE);

		JSONArrayAdapter adapter = new JSONArrayAdapter(this,
				HomeGroupListItem.class);
		lv_group.setAdapter(adapter);

		adapter.addAll(data);

	}

	private void DiangouList(JSONArray data) {

		lay_d.setVisibility(View.VISIBLE);

		list_diangou.removeAllViews();

		int l = data.size();

		for (int i = 0; i < l; i++) {
			HomeDiangouListItem holder = new HomeDiangouListItem();
			try {
				holder.create(this);
				holder.setViews(data.getJSONObject(i));

				TextView line = new TextView(this);
				line.setWidth(LayoutParams.MATCH_PARENT);
				line.setHeight(1);

				list_diangou.addView(holder.getConvertView());
				list_diangou.addView(line);
			} catch (InjectException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the shop behind the tapped slot. Taps before the recommended-shop response arrives are
	 * ignored because vip_datas is still null.
	 */
	private OnClickListener vip_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (vip_datas != null) {

				int id = v.getId();
				int index = 0;

				try {

					// Slot index follows the view id, and any other id falls back to index 0.
					switch (id) {
					case R.id.vip1:
						index = 0;
						break;
					case R.id.vip2:
						index = 1;
						break;
					}

					JSONObject info = vip_datas.getJSONObject(index);

					int shopid = info.getIntValue("shopid");
					int mid = info.getIntValue("mid");
					String subject = info.getString("subject");
					// Type 2 shops open FavHomeActivity with shopId and mid as String extras.
					// Other types open ShopDetailActivity with shopId as an int extra, so each
					// receiver has to read the matching type.
					if (info.getIntValue("type") == 2) {
						Intent mIntent = new Intent(HomeActivity.this,
								com.gartelor.fav.FavHomeActivity.class);
						mIntent.putExtra("shopId", String.valueOf(shopid));
						mIntent.putExtra("mid", String.valueOf(mid));
						mIntent.putExtra("subject", subject);

						// The chosen shop id is saved as "carshopid" in the "data" preferences
						// before FavHomeActivity starts.
						editor = getSharedPreferences("data", MODE_PRIVATE).edit();
						editor.putString("carshopid", String.valueOf(shopid));
						editor.commit();

						startActivity(mIntent);
					} else {
						Intent mIntent = new Intent(HomeActivity.this,
								ShopDetailActivity.class);
						mIntent.putExtra("shopId", shopid);
						startActivity(mIntent);
					}

				} catch (Exception e) {
				}
			}

		}

	};

	/**
	 * Fills at most two shop slots. Each slot takes the text shown under it from the first element
	 * of the shop's "isbcard" array.
	 */
	private void fillVipList(JSONArray data) {

		lay_b.setVisibility(View.VISIBLE);

		vip_datas = data;

		try {

			// The loop stops at the shorter of the data and the two slots. For example, three
			// shops fill slots 0 and 1 and the third is ignored.
			for (int i = 0; i < data.size() && i < vips.length; i++) {

				JSONObject info = data.getJSONObject(i);

				ImageRender.renderThumbNail(info.getString("logo"), vips[i]);
				tv_name[i].setText(info.getString("subject"));

				JSONObject showrules = info.getJSONArray("isbcard")
						.getJSONObject(0);
				tv_commnet[i].setText(showrules.getString("showrules"));

			}

			// With exactly one shop, the second slot's views are hidden, and with two or more they
			// are shown again. An exception anywhere in the try skips the remaining slots and this
			// visibility step.
			if (data.size() == 1) {
				vips[1].setVisibility(View.INVISIBLE);
				tv_name[1].setVisibility(View.INVISIBLE);
				tv_commnet[1].setVisibility(View.INVISIBLE);
			} else {
				vips[1].setVisibility(View.VISIBLE);
				tv_name[1].setVisibility(View.VISIBLE);
				tv_commnet[1].setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Sends the four home-screen requests at once, and their callbacks may arrive in any order.
	 * Each token is an MD5 over the request's parameters joined as NAME=value with "&", in
	 * alphabetical name order, followed by "&" and key.
	 */
	private void requestData() {

		// The alias "androidindexAd" and the version string are both hashed here and passed to
		// getadlist, so changing one value in only one place makes the token and the request
		// differ.
		token = MD5Util
				.getMD5String("ALIAS=androidindexAd&CITY_ID="
						+ AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=" + "android" + "&NO="
						+ getString(R.string.ver_no) + "&" + key);

		new HomeApi().getadlist("androidindexAd", token,
				getString(R.string.ver_no),
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject d) {

						Log.i("kestrel", "ad=" + d);

						// Code 100 marks success. The four arrays are read first, and pic runs
						// only after all of them are set.
						if (d.getIntValue("code") == 100) {

							try {
								JSONObject response = d.getJSONObject("data");

								top = response.getJSONArray("top");
								left = response.getJSONArray("left");
								right1 = response.getJSONArray("right1");
								right2 = response.getJSONArray("right2");

								// rl_top is set here and again inside pic, which sets it from the
								// same top value.
								if (top == null)
									rl_top.setVisibility(View.GONE);
								else
									rl_top.setVisibility(View.VISIBLE);

								// The ad row is shown only when all three side slots have data.
								// Inside it, pic makes any missing slot INVISIBLE on its own.
								if (left != null && right1 != null
										&& right2 != null)
									lay_ad.setVisibility(View.VISIBLE);
								else
									lay_ad.setVisibility(View.GONE);

								pic();

							} catch (Exception e) {

							}

						} else {
							// On a non-100 code the ad views are hidden, but pic runs with the
							// arrays from the last successful response (null if none), so it may
							// show the banner again.
							rl_top.setVisibility(View.GONE);
							lay_ad.setVisibility(View.GONE);
							pic();
						}
					}
				});

		// TYPE is hashed as 2 and getrecommendlist is also passed 2, so the two values must change
		// together.
		token3 = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE="
				+ "android" + "&NO=" + getString(R.string.ver_no) + "&TYPE="
				+ 2 + "&" + key);

		new HomeApi().getrecommendlist(token3, 2,
				getString(R.string.ver_no),
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						if (response.getIntValue("code") != 100) {
							showMsg(response.getString("msg"));
						} else {

							try {
								JSONObject data = response
										.getJSONObject("data");
								JSONObject bankcard = data
										.getJSONObject("bankcard");

								tv_bai.setText(bankcard.getString("name"));

								// Shows the bank card name with a fixed suffix appended.
								tv_cardstu
										.setText(" "
												+ bankcard.getString("name")
												+ "商户");

								JSONArray list3 = data.getJSONArray("list");

								// An empty or missing list hides the shop row, and fillVipList
								// only ever sees at least one shop.
								if (list3 == null || list3.size() == 0)
									lay_b.setVisibility(View.GONE);
								else
									fillVipList(list3);

							} catch (Exception e) {

							}

						}
					}
				});

		// This token has no NO or TYPE part, only city, client type and key.
		String token5 = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE="
				+ "android" + "&" + key);

		new HomeApi().getrecommendList(token5,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {

						// This callback does not check "code". A missing data object or list hides
						// the row, while an empty list still goes to ZzlList.
						JSONObject data = response.getJSONObject("data");
						JSONArray list = data == null ? null : data
								.getJSONArray("list");
						if (list == null)
							lay_zzl.setVisibility(View.GONE);
						else
							ZzlList(list);
					}
				});

		// 通用券
		token = MD5Util
				.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=" + "android" + "&LIMIT=15&PAGE=1&"
						+ key);

		// The token hashes LIMIT=15 and PAGE=1 while couponlist is passed 1, so the hashed values
		// and the request arguments have to be kept in agreement.
		new ShopNewApi().couponlist(token, 1,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject data) {
						if (data.getIntValue("code") != 100) {
							showMsg(data.getString("msg"));
						} else {

							JSONArray list = data.getJSONObject("data")
									.getJSONArray("list");

							// The coupon row is hidden when the list is missing or has no items.
							if (list == null || list.size() < 1) {
								lay_t.setVisibility(View.GONE);
							} else {
								lay_t.setVisibility(View.VISIBLE);

								// Old items are removed first, so a reload does not duplicate the
								// coupon list.
								list_tyq.removeAllViews();

								int l = list.size();

								for (int i = 0; i < l; i++) {
									QuanListItem holder = new QuanListItem();
									try {
										holder.create(HomeActivity.this);
										holder.setViews(list.getJSONObject(i));

										// A 1-pixel-high TextView is added after every item as a
										// separator.
										TextView line = new TextView(
												HomeActivity.this);
										line.setWidth(LayoutParams.MATCH_PARENT);
										line.setHeight(1);

										list_tyq.addView(holder.getConvertView());
										list_tyq.addView(line);
									} catch (InjectException e) {
										// An item whose views fail to inject is skipped, and the
										// remaining items are still added.
										e.printStackTrace();
									}
								}

							}

						}
					}
				});
	}

	/**
	 * Builds the full-screen city popup and binds the city label. onCreate calls it before
	 * anything can use city_pop or cityLayout.
	 */
	private void initCitySelector() {
		final CitySelectorMenu menu = new CitySelectorMenu(this);
		// The popup fills the screen, is focusable and has a semi-transparent dark background
		// drawable.
		city_pop = new PopupWindow(menu, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#88000000"));

		city_pop.setBackgroundDrawable(dw);
		city_pop.setFocusable(true);
		city_pop.setOutsideTouchable(false);
		// Any touch on the menu closes the popup. Returning false leaves the event unconsumed, so
		// it still reaches the menu's normal handling.
		menu.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (city_pop.isShowing()) {
					city_pop.dismiss();
				}
				return false;
			}
		});

		cityTxt = (TextView) findViewById(R.id.home_city_txt);
		CatidInfo info = AreaManager.getInstance().getUserLocationInfo();

		if (info != null) {
			// The label strips every "市" from the location name, while the application keeps the
			// full name.
			String city_name = info.getName().replace("市", "");
			cityTxt.setText(city_name);

			((GartelorApplication) getApplication()).setCityname(info.getName());
		}

		// cityLayout is set after cityTxt's text, and it must be set before the first tap, since
		// the listener anchors the popup on it.
		cityLayout = (LinearLayout) findViewById(R.id.home_city);
		cityTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (city_pop.isShowing()) {
					city_pop.dismiss();
				} else {
					city_pop.showAsDropDown(cityLayout, 0, 0);
				}
			}
		});

		// After a city is picked, the label and the application's city name are updated and
		// requestData reloads every section. requestData reads the city id from AreaManager for
		// each token.
		menu.setOnSelectListener(new OnSelectListener() {
			@Override
			public void onSelected(int cityId, String cityName) {

				((GartelorApplication) getApplication()).setCityname(cityName);
				String city_name = cityName;
				city_name = city_name.replace("市", "");
				cityTxt.setText(city_name);
				city_pop.dismiss();
				requestData();

				// Broadcasts the "city_name" action after the reload has been started.
				Intent intent = new Intent("city_name");
				sendBroadcast(intent);
			}
		});

	}

	/**
	 * Toggles the popup from outside an instance. It needs initCitySelector to have run in a live
	 * HomeActivity so that cityLayout is set.
	 */
	static void city() {
		if (city_pop.isShowing()) {
			city_pop.dismiss();
		} else {
			city_pop.showAsDropDown(cityLayout, 0, 0);
		}
	}

	/**
	 * Every field marked click = true has a case here except the three side images, which get
	 * their own listeners in pic. Ids not listed do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bai:

			Intent lmk = new Intent(this, LianMingKaActivity.class);
			lmk.putExtra("title", tv_bai.getText().toString());
			startActivity(lmk);

			break;

		case R.id.edit_text_keyword:
			gotoSearch();
			break;
		case R.id.btn_map:

			startActivity(new Intent(this, NearbyActivity.class));

			break;

		case R.id.tv_shop:
			MainActivity.SwitchTab(3);
			break;

		case R.id.tv_dian:

			// Each category entry broadcasts "home_type", switches to tab 2 and passes its own
			// fixed condition value to ShopActivity.
			Intent intent = new Intent("home_type");
			sendBroadcast(intent);
			MainActivity.SwitchTab(2);
			ShopActivity.getInstance().switch_left2();
			ShopActivity.getInstance().setCondition(76);
			break;

		case R.id.tv_tuan:

			Intent intent2 = new Intent("home_type");
			sendBroadcast(intent2);
			MainActivity.SwitchTab(2);
			ShopActivity.getInstance().switch_left2();
			ShopActivity.getInstance().setCondition(116);
			break;

		case R.id.tv_food:

			Intent intent3 = new Intent("home_type");
			sendBroadcast(intent3);
			MainActivity.SwitchTab(2);
			ShopActivity.getInstance().switch_left2();
			ShopActivity.getInstance().setCondition(1);
			break;

		case R.id.tv_happy:

			Intent intent4 = new Intent("home_type");
			sendBroadcast(intent4);
			MainActivity.SwitchTab(2);
			ShopActivity.getInstance().switch_left2();
			ShopActivity.getInstance().setCondition(28);
			break;

		case R.id.tv_wan:

			Intent intent5 = new Intent("home_type");
			sendBroadcast(intent5);
			MainActivity.SwitchTab(2);
			ShopActivity.getInstance().switch_left2();
			ShopActivity.getInstance().setCondition(82);
			break;

		case R.id.tv_zonghe:

			Intent intent6 = new Intent("home_type");
			sendBroadcast(intent6);
			MainActivity.SwitchTab(2);
			ShopActivity.getInstance().switch_left2();
			ShopActivity.getInstance().setCondition(68);
			break;

		// Switches to tab 2 and calls both switch_left and switch_right on ShopActivity, without
		// setting a condition.
		case R.id.tv_morebai:
			MainActivity.SwitchTab(2);
			ShopActivity.getInstance().switch_left();
			ShopActivity.getInstance().switch_right();
			break;

		case R.id.tv_morezzl:
			startActivity(new Intent(this, HappyWeekActivity.class));
			break;

		case R.id.tv_moredian:
			MainActivity.SwitchTab(1);
			DiangouActivity.getInstance().setCondition(0, 0);
			break;

		case R.id.tv_moregroupon:
			startActivity(new Intent(this, NewGrouponActivity.class));
			break;

		case R.id.tv_moretongyongquan:
			MainActivity.SwitchTab(3);
			break;

		default:
			break;
		}

	}

	/**
	 * Replaces the notice layout in main_notice and restarts the Timer. The first step fires immediately,
	 * then one every 20000 ms (20 seconds).
	 */
	private void initRollNotice() {

		// Called from pic, so every ad response rebuilds the notice.
		FrameLayout main_notice = (FrameLayout) findViewById(R.id.main_notice);

		// Cancelling the old timer first means only one timer drives the flipper. A cancelled
		// Timer cannot be scheduled again, so a new one is created below.
		if (noticeTimer != null)
			noticeTimer.cancel();
		// Removing the previous view keeps a single notice layout inside main_notice.
		if (notice_parent_ll != null)
			main_notice.removeView(notice_parent_ll);

		notice_parent_ll = (LinearLayout) getLayoutInflater().inflate(
				R.layout.layout_notice, null);
		notice_ll = (LinearLayout) notice_parent_ll
				.findViewById(R.id.homepage_notice_ll);
		notice_vf = (ViewFlipper) notice_parent_ll
				.findViewById(R.id.homepage_notice_vf);

		main_notice.addView(notice_parent_ll);

		// The TimerTask runs on the timer's own thread, so the flip is posted to the UI thread.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				HomeActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						moveNext();
					}
				});
			}
		};
		noticeTimer = new Timer();

		noticeTimer.schedule(task, 0, 20000);

	}

	/**
	 * The animations are set before showNext so that the new item slides in from the bottom.
	 */
	private void moveNext() {
		notice_vf.setInAnimation(this, R.anim.in_bottomtop);
		notice_vf.setOutAnimation(this, R.anim.out_bottomtop);
		notice_vf.showNext();
	}

	/**
	 * Builds a looping banner from the URLs and configs, with one indicator dot per page and
	 * auto-advance.
	 */
	private void initBanner(ArrayList<String> imageUrlList) {

		mViewFlow.setAdapter(
				new ImagePagerAdapter2(this, imageUrlList, config_top)
						.setInfiniteLoop(true));
		// The side buffer is set to the number of URLs, which is 1 when pic supplied only the
		// empty placeholder.
		mViewFlow.setmSideBuffer(imageUrlList.size());
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setTimeSpan(9000);
		// The start position is the list size times 1000, for example position 3000 for three
		// URLs. This leaves many positions on either side in the looping adapter.
		mViewFlow.setSelection(imageUrlList.size() * 1000);
		mViewFlow.startAutoFlowTimer();

	}

	/**
	 * An open city popup is closed first, and only when it is closed does the double-press exit
	 * check apply.
	 */
	@Override
	public void onBackPressed() {
		if (city_pop.isShowing()) {
			city_pop.dismiss();
		} else {
			// For example, a press at t=10000 shows the hint, and a second at 12500 is 2500 ms
			// later, within 3000, so the app minimizes. A second press at 13500 is 3500 ms later,
			// so it shows the hint again and restarts the window.
			if (System.currentTimeMillis() - lastBackPress > expire) {
				lastBackPress = System.currentTimeMillis();
				showMsg("再按一次退出应用");
			} else {

				minimize();

			}
		}
	}
}
