/*
 * Runs the account-center tab, which shows a logged-out panel or the user's profile, balance and
 * counters. onResume treats an empty user id as logged out; otherwise it sends a signed index
 * request, and a code-100 reply fills the logged-in panel through switchPannel. That call sets
 * isUserLogion, which gates every menu click except login, register and settings. A "thirdlogin"
 * broadcast switches the main screen to tab 0, and two Back presses within three seconds minimize
 * the app.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.fav.VIPcardsActivity;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.gartelor.widget.CircleImageView;

public class MyCenterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so the phone number and binding status from the latest successful load are held
	 * class-wide, not per instance.
	 */
	static String tel, mobilestatus;
	private long lastBackPress;
	/**
	 * Window in milliseconds for the second Back press that minimizes the app.
	 */
	private static final int expire = 3000;

	@ViewInjector(id = R.id.mycenter_level)
	private TextView levelView;

	@ViewInjector(id = R.id.mycenter_nickname)
	private TextView nickName;

	@ViewInjector(id = R.id.mycenter_icon, click = true)
	private CircleImageView icon;

	@ViewInjector(id = R.id.mycenter_no_login)
	private LinearLayout no_login_pannel;

	@ViewInjector(id = R.id.mycenter_logined)
	private LinearLayout logined_pannel;

	@ViewInjector(id = R.id.mycenter_login, click = true)
	private Button login;

	@ViewInjector(id = R.id.mycenter_register, click = true)
	private Button register;

	/**
	 * Set only by switchPannel; while false, the gated menu entries just show the "请先登录" prompt.
	 */
	private boolean isUserLogion;

	/**
	 * Account from the last index response, handed to the wallet screen as the "account" extra.
	 */
	String account;
	@ViewInjector(id = R.id.tv_money)
	private TextView tv_money;

	@ViewInjector(id = R.id.tv_card)
	private TextView tv_card;

	@ViewInjector(id = R.id.tv_gartelor)
	private TextView tv_gartelor;

	@ViewInjector(click = true, id = R.id.btn_setting)
	private Button btn_setting;

	@ViewInjector(click = true, id = R.id.lay_yue)
	private LinearLayout lay_yue;

	@ViewInjector(click = true, id = R.id.lay_kabao)
	private LinearLayout laykabao;

	@ViewInjector(click = true, id = R.id.lay_qilongquan)
	private LinearLayout lay_qilongquan;

	@ViewInjector(click = true, id = R.id.lay_diyong)
	private LinearLayout lay_diyong;

	@ViewInjector(click = true, id = R.id.lay_tongyuong)
	private LinearLayout lay_tongyuong;

	@ViewInjector(click = true, id = R.id.lay_tuangou)
	private LinearLayout lay_tuangou;

	@ViewInjector(click = true, id = R.id.lay_jifen)
	private LinearLayout lay_jifen;

	@ViewInjector(click = true, id = R.id.lay_dianping)
	private LinearLayout lay_dianping;

	@ViewInjector(click = true, id = R.id.lay_bianming)
	private LinearLayout lay_bianming;

	@ViewInjector(click = true, id = R.id.lay_hezuo)
	private LinearLayout lay_hezuo;

	@ViewInjector(click = true, id = R.id.lay_diangou)
	private LinearLayout lay_diangou;

	/**
	 * Indexed directly by the server's LEVEL value, so that value must lie in 0 to 3.
	 */
	static int[] levelImgs = { R.drawable.gartelor_user_level_0,
			R.drawable.gartelor_user_level_1, R.drawable.gartelor_user_level_2,
			R.drawable.gartelor_user_level_3 };
	String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty user id in the application object means no session, so no request is made.
		if (((GartelorApplication) getApplication()).getUserid().equals("")) {
			switchPannel(false, null);
		} else {
			// The hash covers city, client type, token, user id and the fixed key; user id and
			// token are also sent as plain arguments.
			token = MD5Util.getMD5String("CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android"
					+ "&USER_TOKEN="
					+ ((GartelorApplication) getApplication()).getUser_token()
					+ "&USERID="
					+ ((GartelorApplication) getApplication()).getUserid() + "&"
					+ HomeActivity.key);
			new NewUserApi()
					.index(token,
							((GartelorApplication) getApplication()).getUserid(),
							((GartelorApplication) getApplication())
									.getUser_token(),
							new GartelorJsonHttpResponseHandler() {

								@Override
								public void onSuccess(JSONObject response) {
									// Replies other than code 100 change nothing, so the panel
									// keeps whatever state it last showed.
									if (response.getIntValue("code") == 100) {
										JSONObject jo = response
												.getJSONObject("data");
										switchPannel(true, jo);
									}
								}
							});
		}
	}

	/**
	 * With loggedIn true, jsonObj must be non-null. The logged-out branch resets the counters to "0" but
	 * leaves tel and mobilestatus unchanged.
	 */
	private void switchPannel(boolean loggedIn, JSONObject jsonObj) {
		// 显示登录后的用户界面
		if (loggedIn) {
			no_login_pannel.setVisibility(View.GONE);
			icon.setVisibility(View.VISIBLE);
			ImageRender.newrenderMain(jsonObj.getString("bighead"), icon);
			nickName.setText(jsonObj.getString("nickname"));
			try {
				// A null nickname makes equals throw, and the catch applies the same default name
				// as an empty one.
				if (jsonObj.getString("nickname").equals("")) {
					nickName.setText("奇龙网用户");
				}
			} catch (Exception e) {
				nickName.setText("奇龙网用户");
			}
			JSONObject level = jsonObj.getJSONObject("level");
			levelView.setText(level.getString("NAME"));

			account = jsonObj.getString("account");
			tv_money.setText(jsonObj.getString("balance") + "元");
			tv_card.setText(jsonObj.getString("cardcount"));
			tv_gartelor.setText(jsonObj.getString("tickettotal"));
			tel = jsonObj.getString("mobile");
			mobilestatus = jsonObj.getString("mobilestatus");

			// setCompoundDrawables draws with the drawable's existing bounds, so they are set to
			// its natural size first.
			Drawable img = getResources().getDrawable(
					levelImgs[level.getIntValue("LEVEL")]);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			levelView.setCompoundDrawables(img, null, null, null);
			logined_pannel.setVisibility(View.VISIBLE);
			isUserLogion = true;
		} else {
			// 显示登录前的用户界面
			logined_pannel.setVisibility(View.GONE);
			icon.setVisibility(View.GONE);
			no_login_pannel.setVisibility(View.VISIBLE);
			tv_money.setText("0");
			tv_card.setText("0");
			tv_gartelor.setText("0");
			isUserLogion = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Login, register and settings are open to everyone; the default branch handles the
		// entries that need a session.
		case R.id.mycenter_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.mycenter_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.btn_setting:
			startActivity(new Intent(this, SetUserActivity.class));
			break;
		default:
			if (isUserLogion) {
				switch (v.getId()) {
				case R.id.mycenter_icon:
					startActivity(new Intent(this,
							UserInfoActivity.class));
					break;
				case R.id.lay_yue:

					Intent mIntent = new Intent(this,
							UserWallectActivity.class);
					mIntent.putExtra("account", account);
					startActivity(mIntent);

					break;
				case R.id.lay_kabao:
					startActivity(new Intent(this,
							VIPcardsActivity.class));
					break;
				case R.id.lay_qilongquan:

					startActivity(new Intent(this,
							QlTicketActivity.class));
					break;
				case R.id.lay_diyong:
					startActivity(new Intent(this,
							DiyongquanActivity.class));
					break;
				case R.id.lay_tongyuong:
					Intent tyq = new Intent(this,
							UserOrderActivity.class);
					// The same order list screen is opened with type 5, 3 or 4 to choose which
					// kind of orders it lists.
					tyq.putExtra("type", 5);
					startActivity(tyq);
					break;
				case R.id.lay_tuangou:
					Intent og = new Intent(this,
							UserOrderActivity.class);
					og.putExtra("type", 3);
					startActivity(og);

					break;
				case R.id.lay_diangou:
					Intent of = new Intent(this,
							UserOrderActivity.class);
					of.putExtra("type", 4);

					startActivity(of);
					break;
				case R.id.lay_jifen:
					startActivity(new Intent(this,
							UserPointsActivity.class));
					break;
				case R.id.lay_dianping:
					Intent i = new Intent();
					i.setClass(MyCenterActivity.this, ShopReviewActivity.class);
					startActivity(i);
					break;
				case R.id.lay_bianming:
					startActivity(new Intent(this,
							BianmingActivity.class));
					break;
				case R.id.lay_hezuo:
					startActivity(new Intent(this,
							HezuoActivity.class));
					break;
				}
			} else {
				showMsg("请先登录");
			}

			break;
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			// Reacts to the "thirdlogin" broadcast by moving the main screen to its first tab.
			MainActivity.SwitchTab(0);
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("thirdlogin");
		// From API 33 the export flag is required; RECEIVER_NOT_EXPORTED limits this to the app's
		// own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onBackPressed() {
		// lastBackPress starts at 0, so the first press always prompts; a second press at 2000 ms
		// minimizes, while one at 4000 ms prompts again and restarts the window.
		if (System.currentTimeMillis() - lastBackPress > expire) {
			lastBackPress = System.currentTimeMillis();
			showMsg("再按一次退出应用");
		} else {
			minimize();
		}
	}

}
