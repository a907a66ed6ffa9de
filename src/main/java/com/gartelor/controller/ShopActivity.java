/*
 * Shows a paged list of nearby shops and reloads it when the area, category, order or filter
 * selection changes. Each load hashes the request parameters with MD5 into a token, calls
 * ShopNewApi, and posts either the returned page or an empty one back to the refreshing list. The
 * filter flags are static ints shared between the activity and the static filter popup, which
 * reads and writes them directly, while the left and right tabs set or clear them. Two broadcast
 * receivers registered in onCreate update the city label or pin the category, and onDestroy
 * unregisters them.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.ShopNewApi;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.platform.widget.SearchSelectorView;
import com.gartelor.platform.widget.ShopListItem;
import com.gartelor.widget.JSONArrayAdapter;

/**
 * 附近商家
 */
public class ShopActivity extends BaseActivity implements View.OnClickListener,
		SearchSelectorView.SearchSelectorListener, ReflashPagerListView.ReflashPagerListener {

	/**
	 * Static so the static showPopupWindow can copy this tab's label into the popup.
	 */
	@ViewInjector(click = true, id = R.id.switch_right)
	private static TextView tv_right;

	/**
	 * A new popup is built on each showPopupWindow call, and its listeners act on whichever popup
	 * this field holds at the time.
	 */
	static PopupWindow popupWindow;

	/**
	 * Set to 1 while the right tab is selected, which makes the popup force bcard to 1 and lock
	 * that checkbox.
	 */
	static int tag = 0;
	/**
	 * This flag and the four after it are each 0 or 1; all five are sent with every request and
	 * hashed into the token.
	 */
	static int bcard = 0;
	static int card = 0;
	static int isfav = 0;
	static int isgroupon = 0;
	static int iscoupon = 0;

	@ViewInjector(id = R.id.switch_container)
	private LinearLayout lay_container;

	@ViewInjector(id = R.id.lay_right)
	private LinearLayout lay_right;

	@ViewInjector(click = true, id = R.id.switch_left)
	private TextView tv_left;
	@ViewInjector(click = true, id = R.id.title_search)
	private Button searchBtn;

	// 地图按钮
	@ViewInjector(click = true, id = R.id.btn_shopmap)
	private ImageButton btn_shopmap;

	@ViewInjector(click = true, id = R.id.tv_city_shop)
	private TextView tv_city_shop;

	// 这里放一个search,主传递信息
	@ViewInjector(id = R.id.search_selector)
	private static SearchSelectorView searchSelector;

	// 这里是内容主体,分页刷新的列表
	@ViewInjector(id = R.id.ListView_group)
	private static ReflashPagerListView container;

	private String token;
	/**
	 * Static so the static showPopupWindow can inflate its layout; it is only set between onCreate
	 * and onDestroy.
	 */
	private static Context context;
	private long lastBackPress;
	private static final int expire = 3000;
	/**
	 * Holds the data object of the latest load, or null; onFinish uses null to decide that nothing
	 * was loaded.
	 */
	JSONObject type;

	/***
	 * 城市变更,广播接收
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "city_name" broadcast re-reads the city name and lets the selector refresh its
			// state.
			tv_city_shop.setText(((GartelorApplication) getApplication()).getCityname());
			searchSelector.onResume();
		}
	};

	/***
	 * 切换tab,广播接收
	 */
	private BroadcastReceiver mBroadcastReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Pins the category so the next loadData keeps catid_tapy instead of reading the
			// selector's category.
			catid_boolean = true;

		}
	};

	// 一个注册方法
	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("city_name");
		// 注册广播
		this.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	// 另一个注册方法
	public void registerBoradcastReceiver2() {
		IntentFilter intentFilter = new IntentFilter("home_type");
		// 注册广播
		this.registerReceiver(mBroadcastReceiver2, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁时注销广播
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mBroadcastReceiver2);
		// Statics are cleared only when this is the current instance, so a newer ShopActivity
		// created before this one is destroyed keeps its references.
		if (instance == this) {
			instance = null;
			context = null;
			tv_right = null;
			searchSelector = null;
			container = null;
			popupWindow = null;
		}
	}

	@Override
	protected void onResume() {
		// Re-read on every return to the foreground, because the city may have changed while
		// another screen was shown.
		tv_city_shop.setText(((GartelorApplication) getApplication()).getCityname());
		searchSelector.onResume();
		super.onResume();
	}

	static ShopActivity instance;

	public static ShopActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		instance = this;
		context = this;
		super.onCreate(saveInstanceState);

		setNetworkErrorView(findViewById(R.id.network_error));// 设置无网络的时候显示错误View

		// 广播
		registerBoradcastReceiver();
		registerBoradcastReceiver2();

		// The listener and adapter must be in place before loadData(1), because the response posts
		// its page into container.
		searchSelector.setListener(this);
		container.setAdapter(new JSONArrayAdapter(this, ShopListItem.class));
		container.setOnReflashPagerListener(this, this);

		loadData(1);
	}

	private String key = "";
	/**
	 * While true, loadData keeps catid_tapy as it is; every selector change sets it back to false.
	 */
	boolean catid_boolean = false;
	int catid_tapy = 0;

	/**
	 * 分页数据加载
	 * 
	 * @param index
	 */
	private void loadData(int index) {
		if (!catid_boolean) {
			catid_tapy = searchSelector.getCatId();
		}

		// Cleared first so that onFinish can tell whether this particular request stored any data.
		type = null;
		// The string lists each parameter as NAME=value in alphabetical name order, joined with &,
		// then appends HomeActivity.key after a final &; for page 2 it ends in "&PAGE=2&" followed
		// by that key. DISTRICTID, LIMIT and CLIENT_TYPE are fixed, and every other value must
		// match what getshoplist receives, or the digest will not match.
		token = MD5Util
				.getMD5String("AREAID=" + searchSelector.getAreaId() + "&BCARD=" + bcard + "&CARD=" + card + "&CATID="
						+ catid_tapy + "&CITY_ID=" + AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&DISTRICTID=0&ISCOUPON=" + iscoupon + "&ISFAV=" + isfav + "&ISGROUPON="
						+ isgroupon + "&KEY=&LAT=" + AreaManager.lat + "&LIMIT=15&LONG=" + AreaManager.lon + "&NO="
						+ getString(R.string.ver_no) + "&ORDER=" + searchSelector.getOrder() + "&PAGE=" + index + "&"
						+ HomeActivity.key);
		// The page size of 15 passed here must stay equal to the LIMIT=15 inside the token.
		new ShopNewApi().getshoplist(token, searchSelector.getAreaId(), bcard, card, catid_tapy,
				AreaManager.getInstance().getCityId(), isfav, isgroupon, iscoupon, 15, searchSelector.getOrder(), index,
				key, getString(R.string.ver_no), new GartelorJsonHttpResponseHandler() {

					public void onSuccess(JSONObject response) {
						int code = response.getIntValue("code");

						// Code 100 means success: the data object is wrapped in a GartelorPage
						// through its limit, page, list and total keys.
						if (code == 100) {
							try {
								JSONObject data = response.getJSONObject("data");
								type = data;
								final GartelorPage page = new GartelorPage(data, "limit", "page", "list", "total");
								container.postBack(page);

								// If data is missing and the lookup throws before type is
								// assigned, type stays null and onFinish posts the empty page.
								JSONObject bnakcard = data.getJSONObject("bankcard");
								tv_right.setText(bnakcard.getString("name") + "专享");
							} catch (Exception e) {

							}
						} else {
							// On any other code the server message is shown; type stays null, so
							// onFinish also posts an empty page.
							showMsg(response.getString("msg"));
						}

					};

					public void onFinish() {
						// The container check covers a response that arrives after onDestroy has
						// cleared the static list. The page is built from null data and literal
						// arguments.
						if (type == null && container != null) {
							showMsg("暂无数据");
							final GartelorPage page = new GartelorPage(type, "15", "1", "", "0");
							container.postBack(page);
						}
					}

				});
	}

	@Override
	public void onReload() {
		// A reload or a pull-to-refresh always starts again at page 1, while onPageing asks for
		// the page the list requests.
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
	public void onAreaChange(int areaId, String areaName) {
		// Any selector change drops the pinned category, so the next load takes the selector's
		// category. This applies to all four handlers.
		catid_boolean = false;
		container.fireReload();
	}

	@Override
	public void onCatChange(int catId, String catName) {
		catid_boolean = false;
		container.fireReload();
	}

	@Override
	public void onOrderChange(int order, String orderName) {
		catid_boolean = false;
		container.fireReload();
	}

	@Override
	public void onShaixuanChange(int shaixuan, String shaixuanName) {
		catid_boolean = false;
		container.fireReload();

	}

	/***
	 * 切换分类
	 * 
	 * @param catid
	 */
	public void setCondition(int catid) {
		// Only ids above -9 are copied into the selector, for example 5; an id such as -10 is sent
		// as the category while the selector is left unchanged. Both loadData(1) and fireReload
		// run afterwards.
		catid_boolean = true;
		if (catid > -9) {
			// 这里向上和向下的分类数据都同步到外部主控件显示，避免出现错误
			searchSelector.setCatId(catid, false);
		}
		catid_tapy = catid;
		loadData(1);
		container.fireReload();

	}

	/**
	 * 切换右边
	 */
	public void switch_right() {
		// The right tab sets tag and bcard to 1 and keeps the other flags, and it sets them before
		// fireReload so the reload hashes and sends them.
		lay_right.setVisibility(View.VISIBLE);
		tag = 1;
		// 百联置为 1
		bcard = 1;
		container.fireReload();
		lay_container.setSelected(true);
		tv_left.setTextColor(getResources().getColor(R.color.main_tab_txt_color_unselect));
		tv_right.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
	}

	/**
	 * 切换左边
	 */
	public void switch_left() {
		// The left tab clears tag and all five flags before reloading.
		lay_right.setVisibility(View.GONE);
		tag = 0;
		// 其余置为 0
		isfav = 0;
		isgroupon = 0;
		card = 0;
		bcard = 0;
		iscoupon = 0;

		container.fireReload();
		lay_container.setSelected(false);
		tv_left.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
		tv_right.setTextColor(getResources().getColor(R.color.main_tab_txt_color_unselect));
	}

	/**
	 * 切换左边2
	 */
	public void switch_left2() {
		// Clears the same state as switch_left and updates the tab colors, but does not reload the
		// list.
		lay_right.setVisibility(View.GONE);
		tag = 0;
		// 其余置为 0
		isfav = 0;
		isgroupon = 0;
		card = 0;
		bcard = 0;
		iscoupon = 0;

		lay_container.setSelected(false);
		tv_left.setTextColor(getResources().getColor(R.color.main_tab_txt_color_selected));
		tv_right.setTextColor(getResources().getColor(R.color.main_tab_txt_color_unselect));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索按钮
		case R.id.title_search:
			gotoSearch();// 搜索
			break;

		case R.id.switch_left:
			switch_left();
			break;

		case R.id.switch_right:
			switch_right();
			break;
		case R.id.tv_city_shop:
			HomeActivity.city();
			break;
		case R.id.btn_shopmap:
			startActivity(new Intent(this, NearbyActivity.class));
			break;

		default:
			break;
		}

	}

	/**
	 * 展示筛选覆盖
	 */
	public static void showPopupWindow() {
		// 使用系统的UI弹出一个dlg，要做一些个处理
		View contentView = LayoutInflater.from(context).inflate(R.layout.shaixuan_item, null);

		// Relies on context, tv_right, searchSelector and container being set, that is, on a live
		// ShopActivity.
		TextView tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
		TextView tv_cz = (TextView) contentView.findViewById(R.id.tv_cz);

		final CheckBox cb_dian = (CheckBox) contentView.findViewById(R.id.cb_shaixuan_dian);
		final CheckBox cb_tuan = (CheckBox) contentView.findViewById(R.id.cb_shaixuan_tuan);
		final CheckBox cb_vip = (CheckBox) contentView.findViewById(R.id.cb_shaixuan_vip);
		final CheckBox cb_bai = (CheckBox) contentView.findViewById(R.id.cb_shaixuan_bai);
		final CheckBox cb_quan = (CheckBox) contentView.findViewById(R.id.cb_shaixuan_quan);
		TextView tv_bai = (TextView) contentView.findViewById(R.id.tv_bai);
		View view_diss = contentView.findViewById(R.id.view_diss);

		tv_bai.setText(tv_right.getText().toString());

		// Checkboxes are preset before their listeners are attached, so presetting them does not
		// change any flag.
		if (isfav == 1) {
			cb_dian.setChecked(true);
		}
		if (isgroupon == 1) {
			cb_tuan.setChecked(true);
		}
		if (card == 1) {
			cb_vip.setChecked(true);
		}
		if (bcard == 1) {
			cb_bai.setChecked(true);
		}
		if (iscoupon == 1) {
			cb_quan.setChecked(true);
		}

		if (tag == 1) {
			bcard = 1;
			cb_bai.setChecked(true);
			cb_bai.setEnabled(false);
		}

		// Each listener copies the check state into its flag right away; the list is not reloaded
		// until tv_ok is clicked.
		cb_dian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cb_dian.isChecked()) {
					ShopActivity.isfav = 1;
				} else {
					ShopActivity.isfav = 0;
				}
			}
		});
		cb_tuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cb_tuan.isChecked()) {
					ShopActivity.isgroupon = 1;
				} else {
					ShopActivity.isgroupon = 0;
				}

			}
		});
		cb_vip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cb_vip.isChecked()) {
					ShopActivity.card = 1;
				} else {
					ShopActivity.card = 0;
				}
			}
		});
		cb_bai.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cb_bai.isChecked()) {
					ShopActivity.bcard = 1;
				} else {
					ShopActivity.bcard = 0;
				}
			}
		});
		cb_quan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (cb_quan.isChecked()) {
					ShopActivity.iscoupon = 1;
				} else {
					ShopActivity.iscoupon = 0;
				}
			}
		});

		tv_cz.setOnClickListener(new View.OnClickListener() {// 重置

			@Override
			public void onClick(View v) {
				// With the right tab selected, bcard stays 1 and its box stays locked. In the
				// other branch iscoupon is not assigned directly, but unchecking a checked cb_quan
				// fires its listener, which sets iscoupon to 0.
				if (tag == 1) {
					ShopActivity.isfav = 0;
					ShopActivity.isgroupon = 0;
					ShopActivity.card = 0;
					ShopActivity.iscoupon = 0;
					ShopActivity.bcard = 1;
					cb_dian.setChecked(false);
					cb_tuan.setChecked(false);
					cb_vip.setChecked(false);
					cb_quan.setChecked(false);
					cb_bai.setChecked(true);
					cb_bai.setEnabled(false);

				} else {
					ShopActivity.isfav = 0;
					ShopActivity.isgroupon = 0;
					ShopActivity.card = 0;
					ShopActivity.bcard = 0;
					cb_dian.setChecked(false);
					cb_tuan.setChecked(false);
					cb_vip.setChecked(false);
					cb_quan.setChecked(false);
					cb_bai.setChecked(false);
					cb_bai.setEnabled(true);

				}

			}
		});
		tv_ok.setOnClickListener(new View.OnClickListener() {// 确定

			@Override
			public void onClick(View v) {
				// Dismisses the popup and reloads only when it is showing, so the new flags take
				// effect on the next load.
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
					container.fireReload();
				}
			}
		});
		view_diss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses without reloading; any flags changed in the popup stay in the statics
				// and are used by the next load.
				popupWindow.dismiss();

			}
		});
		// The popup is full size, focusable and on a transparent background, with outside touches
		// turned off.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		// Anchored just below the search selector.
		popupWindow.showAsDropDown(searchSelector);
	}

	@Override
	public void onBackPressed() {
		// A second press within expire (3000 ms) minimizes the app. Because lastBackPress starts at 0,
		// the first press always only shows the hint.
		if (System.currentTimeMillis() - lastBackPress > expire) {
			lastBackPress = System.currentTimeMillis();
			showMsg("再按一次退出应用");
		} else {
			minimize();
		}
	}

}
