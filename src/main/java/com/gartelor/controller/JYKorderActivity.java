/*
 * Shows a fuel-card top-up order built from the JSON passed in the launching intent, lets the user
 * attach a voucher, and submits the order. onResume parses the "data" extra into the card, product
 * and price views. The receiver registered in onCreate reads the chosen voucher from the "data"
 * shared preferences and recomputes the total and the savings. onClick removes the voucher, opens
 * the voucher picker or phone binding, and posts the order with an MD5 signature. buyrules, rules
 * and dyq_id are shared by these paths, so buyrules must be parsed in onResume before any click or
 * broadcast uses it.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

import java.text.DecimalFormat;

/**
 * 加油卡充值 提交订单
 */
public class JYKorderActivity extends TitleActivity implements View.OnClickListener {

	@ViewInjector(id = R.id.tv_title)
	private TextView tv_title;
	@ViewInjector(id = R.id.tv_tell)
	private TextView tv_tell;
	@ViewInjector(id = R.id.lay_tell, click = true)
	private LinearLayout lay_tell;
	@ViewInjector(id = R.id.tv_cardno)
	private TextView tv_cardno;
	@ViewInjector(id = R.id.tv_username)
	private TextView tv_username;
	@ViewInjector(id = R.id.tv_total)
	private TextView tv_total;
	@ViewInjector(id = R.id.tv_bangding)
	private TextView tv_bangding;
	@ViewInjector(id = R.id.tv_rules)
	private TextView tv_rules;

	@ViewInjector(id = R.id.lay_diyong, click = true)
	private LinearLayout lay_diyong;
	@ViewInjector(id = R.id.lay_quan)
	private LinearLayout lay_quan;
	@ViewInjector(id = R.id.iv_del, click = true)
	private ImageView iv_del;
	@ViewInjector(id = R.id.tv_quan)
	private TextView tv_quan;
	@ViewInjector(id = R.id.btn_ok, click = true)
	private Button btn_ok;
	@ViewInjector(id = R.id.tv_youhui)
	private TextView tv_youhui;

	/**
	 * Kept so the anonymous response handler in data() can build an Intent.
	 */
	Context context;
	SharedPreferences preferences;
	/**
	 * Id of the chosen voucher, where empty means none; it goes into both the order signature and
	 * the submit request as VOUCHERSID.
	 */
	String dyq_id = "";
	/**
	 * Replaced in onResume by the "id" extra, then sent to the voucher picker and the submit
	 * request.
	 */
	String pid = "0";
	/**
	 * Passed to the voucher picker; it stays "0" unless the data JSON has a non-empty channlinfo
	 * id.
	 */
	String paychannel = "0";

	/**
	 * Holds the bound mobile and the base price; every price calculation in this class reads it.
	 */
	JSONObject buyrules;

	/**
	 * Optional discount rule inside buyrules; when present, its price replaces the base price as
	 * the total.
	 */
	JSONObject rules;

	String token = "";
	String cardno = "";
	String money = "";
	String priceid = "";

	/**
	 * Shows at most two decimals and drops trailing zeros, so 100.5 prints as "100.5" and 99.999
	 * as "100".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("提交订单");
		context = this;
		// Registered once here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerBoradcastReceiver();
	}

	@Override
	protected void onResume() {

		try {

			// The extras are read again on every resume; they feed the signature and the request
			// built in onClick.
			cardno = getIntent().getStringExtra("cardno");
			pid = getIntent().getStringExtra("id");
			money = getIntent().getStringExtra("money");
			priceid = getIntent().getStringExtra("priceid");

			String data = getIntent().getStringExtra("data");
			// Any failure in this block lands in the outer catch, which leaves the remaining views
			// unchanged.
			JSONObject json = (JSONObject) JSON.parse(data);
			JSONObject cardinfo = json.getJSONObject("cardinfo");
			tv_cardno.setText("充值卡号：" + cardinfo.getString("cardno"));
			tv_username.setText("卡主姓名：" + cardinfo.getString("cardname"));
			JSONObject info = json.getJSONObject("info");
			tv_title.setText("充值产品：" + info.getString("name"));
			buyrules = json.getJSONObject("buyrules");
			if (!buyrules.getString("mobile").equals("")) {
				tv_tell.setText(buyrules.getString("mobile"));
			} else {
				tv_tell.setText("未绑定手机号");
			}

			// Base price first; the rules block below overwrites it when a discount rule exists.
			tv_total.setText("￥" + decimalFormat.format(buyrules.getDouble("price")));

			try {
				// With base price 100 and rule price 95, this shows "已省￥5" and a total of "￥95"; a
				// missing rule leaves the base total.
				rules = buyrules.getJSONObject("rules");
				if (rules != null) {
					tv_rules.setVisibility(View.VISIBLE);
					tv_rules.setText(rules.getString("rules"));
					tv_youhui.setText("已省￥"
							+ decimalFormat.format(buyrules.getDouble("price") - rules.getDouble("price")));
					tv_total.setText("￥" + decimalFormat.format(rules.getDouble("price")));
				}
			} catch (Exception e) {
			}

			try {
				JSONObject channlinfo = json.getJSONObject("channlinfo");
				if (!channlinfo.getString("id").equals("")) {
					paychannel = channlinfo.getString("id");
				}
			} catch (Exception e) {
			}

			// onResume has just reset the total to the undiscounted price, so a voucher that is
			// already chosen is applied again by calling the receiver directly with a null intent.
			if (!dyq_id.equals("")) {
				mBroadcastReceiver.onReceive(context, null);
			}

		} catch (Exception ex) {

		}

		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_tell:
			try {
				// With a bound phone, user info is fetched before opening verification; otherwise
				// the binding screen opens with tag "1".
				if (!buyrules.getString("mobile").equals("")) {
					data();
				} else {
					Intent intent = new Intent();
					intent.setClass(this, BindingPhoneActivity.class);
					intent.putExtra("tag", "1");
					startActivity(intent);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.iv_del:
			// Removing the voucher restores the total without it, using the rule price when a rule
			// exists.
			lay_quan.setVisibility(View.GONE);
			dyq_id = "";
			tv_total.setText("￥" + decimalFormat.format(buyrules.getDouble("price")));
			tv_youhui.setText("");

			try {
				rules = buyrules.getJSONObject("rules");
				if (rules != null) {
					tv_rules.setVisibility(View.VISIBLE);
					tv_rules.setText(rules.getString("rules"));
					tv_youhui.setText("已省￥"
							+ decimalFormat.format(buyrules.getDouble("price") - rules.getDouble("price")));

					tv_total.setText("￥" + decimalFormat.format(rules.getDouble("price")));
				}
			} catch (Exception e) {
			}
			break;
		case R.id.lay_diyong:
			Intent intent = new Intent();
			intent.setClass(this, PayDiyongquanActivity.class);
			intent.putExtra("ptype", "4");
			intent.putExtra("pid", pid);
			intent.putExtra("shopid", "0");
			intent.putExtra("paychannel", paychannel);
			startActivity(intent);
			break;
		case R.id.btn_ok:
			if (buyrules.getString("mobile").equals("")) {
				showMsg("请先绑定手机");
			} else {
				// MD5 over the fields in this fixed key order, joined by "&", with the shared key
				// appended; the same values go to savegascard, so any change must be made in both
				// places. No voucher yields "VOUCHERSID=&".
				token = MD5Util.getMD5String("CARDNO=" + cardno + "&CITY_ID="
						+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&MONEY=" + money + "&PID=" + pid
						+ "&PRICEID=" + priceid + "&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token()
						+ "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&VOUCHERSID=" + dyq_id
						+ "&" + HomeActivity.key);
				NewUserApi api = new NewUserApi();
				api.savegascard(token, pid, cardno, money, priceid, dyq_id, new GartelorJsonHttpResponseHandler() {

					@Override
					public void onStart() {
						showProgress2("");
					}

					@Override
					public void onFinish() {
						hideProgress2();
					}

					@Override
					public void onSuccess(JSONObject json) {
						Log.i("linky", json.toString());
						// Code 100 means success; any other code shows the server message.
						if (json.getIntValue("code") != 100) {
							showMsg(json.getString("msg"));
						} else {
							JSONObject data = json.getJSONObject("data");
							Intent intent = new Intent();
							// The new order id is handed to the payment screen, and this activity
							// then closes.
							intent.putExtra("orderid", data.getIntValue("orderid"));
							intent.putExtra("tag", "card");
							intent.setClass(JYKorderActivity.this, OrderPayActivity.class);
							startActivityForResult(intent, 1);
							finish();
						}
					}

				});
			}
			break;
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("diyongquan");
		// From Android 13 the receiver is registered as not exported, so only broadcasts from this
		// app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Called both by real broadcasts and from onResume with a null intent, so it ignores
			// the intent and reads the voucher only from preferences.
			preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
			lay_quan.setVisibility(View.VISIBLE);
			tv_quan.setText("抵用券抵扣" + preferences.getString("diyingquan_price", "") + "元");

			dyq_id = preferences.getString("diyingquan_id", "");

			// With base 100, a voucher of 20 gives a total of 80 and saves 20; a voucher of 120
			// gives a total of 0 and saves 100.
			double price = Double.valueOf(preferences.getString("diyingquan_price", ""));
			if (buyrules.getDouble("price") > price) {
				tv_total.setText("￥" + decimalFormat.format(buyrules.getDouble("price") - price));
				tv_youhui.setText("已省￥" + price);
			} else {
				tv_total.setText("￥0");
				tv_youhui.setText("已省￥" + buyrules.getDouble("price"));
			}

			try {
				// With a rule, savings are base minus rule price plus voucher: base 100, rule 95
				// and voucher 20 save 25 for a total of 75. If the voucher covers the rule price,
				// the total is 0 and the savings equal the base price.
				rules = buyrules.getJSONObject("rules");
				if (rules != null) {
					tv_rules.setVisibility(View.VISIBLE);
					tv_rules.setText(rules.getString("rules"));
					tv_youhui.setText("已省￥" + decimalFormat.format(
							buyrules.getDouble("price") - rules.getDouble("price") + price));
					if (rules.getDouble("price") > price) {
						tv_total.setText(
								"￥" + decimalFormat.format(rules.getDouble("price") - price));
					} else {
						tv_total.setText("￥0");
						tv_youhui.setText("已省￥" + decimalFormat.format(buyrules.getDouble("price")));
					}
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	void data() {
		// Same signing scheme as the submit request, over city, client type, version number, user
		// token and user id.
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&NO="
				+ getString(R.string.ver_no) + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token() + "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
		NewUserApi api = new NewUserApi();
		api.getinfo(token, getString(R.string.ver_no), new GartelorJsonHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgress2("");
			}

			@Override
			public void onFinish() {
				hideProgress2();
			}

			@Override
			public void onSuccess(JSONObject json) {
				Log.i("linky", json.toString());
				if (json.getIntValue("code") != 100) {
					showMsg(json.getString("msg"));
				} else {
					try {
						JSONObject data = json.getJSONObject("data");
						Intent intent = new Intent();
						// Opens verification with the returned user data and mtype "mobile".
						intent.setClass(context, UserYanzhengActivity.class);
						intent.putExtra("data", data.toString());
						intent.putExtra("mtype", "mobile");
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}

		});
	}

}
