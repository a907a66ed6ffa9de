/*
 * Shows a group-buy order form where the user picks a quantity, can apply a voucher, and submits
 * the order. Each onResume calls Load, which fetches the product and its buy rules with
 * OrderApi.grouponbuy and fills the views; a rules price, when present, replaces the base price as
 * the unit price. The plus and minus buttons, the voucher-removal button and the "diyongquan"
 * broadcast all recompute the count, payable total and saved amount from shared fields: the
 * quantity in i and j, the unit price in money, the voucher amount and the dyq flag. Submitting
 * signs the request with an MD5 token, calls savagrouponorder, and on code 100 opens
 * OrderPayActivity and finishes this screen.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;

import java.text.DecimalFormat;

public class GrouponCarActivity extends TitleActivity implements
		View.OnClickListener {

	/**
	 * Intent keys that the IntentInjector annotations below read into pid and priceid.
	 */
	public static final String EXTRA_PID = "pid";
	public static final String EXTRA_PRICE = "price_id";
	public static final String EXTRA_TYPE = "type";
	@IntentInjector(key = EXTRA_PID)
	private int pid;

	@IntentInjector(key = EXTRA_PRICE)
	private int priceid;

	@ViewInjector(id = R.id.title)
	private TextView title;
	@ViewInjector(id = R.id.price)
	private TextView price;
	@ViewInjector(id = R.id.sum)
	private TextView sum;

	@ViewInjector(id = R.id.img)
	private ImageView img;
	@ViewInjector(click = true, id = R.id.car_adds)
	private ImageView car_adds;
	@ViewInjector(click = true, id = R.id.iv_del)
	private ImageView iv_del;

	@ViewInjector(click = true, id = R.id.car_lessen)
	private ImageView car_lessen;

	@ViewInjector(click = true, id = R.id.btn_submit)
	private Button btn_submit;

	@ViewInjector(id = R.id.tv_quan)
	private TextView tv_quan;
	@ViewInjector(id = R.id.tv_tell)
	private TextView tv_tell;
	@ViewInjector(id = R.id.tv_total)
	private TextView tv_total;
	@ViewInjector(id = R.id.tv_sum)
	private TextView tv_sum;
	@ViewInjector(id = R.id.tv_max)
	private TextView tv_maxnum;
	@ViewInjector(id = R.id.tv_shichangjia)
	private TextView tv_shichangjia;
	@ViewInjector(click = true, id = R.id.lay_diyong)
	private LinearLayout lay_diyong;
	@ViewInjector(click = true, id = R.id.lay_tell)
	private LinearLayout lay_tell;
	@ViewInjector(id = R.id.lay_quan)
	private LinearLayout lay_quan;
	@ViewInjector(id = R.id.tv_rules)
	private TextView tv_rules;

	/**
	 * Payment channel id passed to the voucher chooser; it stays "0" unless the load response has
	 * a channlinfo id.
	 */
	private String paychannel = "0";
	private String token;
	/**
	 * Both hold the current quantity; i is sent as NUM on submit, while j feeds the amount passed
	 * to the payment screen, so every branch keeps them equal.
	 */
	int j = 1, i = 1;
	// 单价
	double money;
	SharedPreferences preferences;
	Context context;
	String pic, name;
	String mobile = "", dyq_id = "";
	/**
	 * buyrules holds the base price, maxNum and bound mobile; rules is non-null only when a group
	 * discount was returned, and every savings line checks it.
	 */
	JSONObject buyrules, rules;
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");

	/**
	 * Purchase limit from the response; car_adds clamps the quantity to it, and 0 disables
	 * ordering.
	 */
	int max;
	/**
	 * True once a voucher broadcast has arrived, until iv_del removes the voucher; the quantity
	 * buttons then subtract diyingquan_price from the total.
	 */
	boolean dyq = false;
	// 抵用券金额
	double diyingquan_price;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		context = this;
		initTitle("提交订单");
		setNetworkErrorView(findViewById(R.id.network_error));
		// Registered here and unregistered in onDestroy, so voucher broadcasts reach the screen
		// for as long as it exists.
		registerBoradcastReceiver();
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so a phone number bound on another screen shows up when the
		// user returns.
		Load();
		super.onResume();
	}

	private void Load() {

		// MD5 over the same pid and priceid passed to grouponbuy, with NUM fixed at 1, the city
		// and user id, and HomeActivity.key appended.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&NUM=1&PID=" + pid + "&PRICEID="
				+ priceid + "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);

		new OrderApi().grouponbuy(token, pid, priceid,
				new GartelorJsonHttpResponseHandler() {

					public void onSuccess(JSONObject response) {
						JSONObject data = response.getJSONObject("data");
						JSONObject info = data.getJSONObject("info");
						ImageRender.renderMain(info.getString("thumb"), img);
						title.setText(info.getString("title"));
						sum.setText("1");
						tv_sum.setText("共1件");
						pic = info.getString("thumb");
						name = info.getString("title");
						buyrules = data.getJSONObject("buyrules");
						// An empty mobile marks an unbound phone; btn_submit and lay_tell both
						// branch on the mobile field set from this value.
						if (buyrules.getString("mobile").equals("")) {
							tv_tell.setText("未绑定手机号");
						} else {
							tv_tell.setText(buyrules.getString("mobile"));
						}
						mobile = buyrules.getString("mobile");

						max = buyrules.getIntValue("maxNum");
						// A maxNum of 50 shows no remaining-quantity hint; any other value shows
						// it.
						if (max != 50)
							tv_maxnum.setText("(还可购买" + max + "件)");
						price.setText("￥"
								+ decimalFormat.format(buyrules
										.getDouble("price")));
						money = buyrules.getDoubleValue("price");
						tv_total.setText("应付金额："
								+ "￥"
								+ decimalFormat.format(buyrules
										.getDouble("price")));
						// With nothing left to buy, the count shows 0 and the submit and quantity
						// buttons are disabled.
						if (max == 0) {
							tv_maxnum.setText("(还可购买" + max + "件)");
							tv_sum.setVisibility(View.GONE);
							sum.setText("0");
							tv_total.setVisibility(View.GONE);
							btn_submit.setEnabled(false);
							car_lessen.setEnabled(false);
							car_adds.setEnabled(false);
						}
						// channlinfo may be absent; the exception is swallowed and paychannel
						// keeps its default.
						try {
							String channl_id = data.getJSONObject("channlinfo")
									.getString("id");
							if (channl_id != null) {
								paychannel = channl_id;
							}
						} catch (Exception e) {
						}

						//团购优惠
						try {
							// Without a rules object this block is skipped, or the exception is
							// swallowed, and the base price stays in use.
							rules = buyrules.getJSONObject("rules");
							if (rules != null) {
								tv_rules.setVisibility(View.VISIBLE);
								tv_rules.setText(rules.getString("rules"));
								tv_total.setText("应付金额:"
										+ "￥"
										+ decimalFormat.format(rules
												.getDouble("price")));
								max = rules.getIntValue("maxNum");
								if (max != 50)
									tv_maxnum.setText("(还可购买" + max + "件)");
								price.setText("￥"
										+ decimalFormat.format(rules
												.getDouble("price")));
								tv_shichangjia.setText("￥"
										+ decimalFormat.format(buyrules
												.getDouble("price")));
								// The base price is shown struck through as the market price next
								// to the discounted one.
								tv_shichangjia.getPaint().setFlags(tv_shichangjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
								money = rules.getDoubleValue("price");
								// Savings for one item, e.g. base 100 and rules price 80 give
								// "已省￥20".
								tv_sum.setText("共1件,已省￥"
										+ decimalFormat.format(buyrules
												.getDouble("price")
												- rules.getDouble("price")));
							}
						} catch (Exception e) {
						}
						// onResume reloads (back from the voucher chooser, the phone binding): the
						// count and total show again the chosen quantity and voucher that the order takes
						if (max > 0) {
							// Replays the previous quantity: with j = 3 before the reload, j
							// becomes 4, and car_lessen sets j = i = 3 and redraws the count and
							// totals.
							j++;
							onClick(car_lessen);
						}

					}

					@Override
					public void onStart() {
						showProgress();
					}

					@Override
					public void onFinish() {
						hideProgress();
					}

				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Removes the voucher: clears its id and dyq, then redraws the total as j times money with
		// only the group savings.
		case R.id.iv_del:
			lay_quan.setVisibility(View.GONE);
			dyq_id = "";
			tv_total.setText("应付金额：" + "￥" + decimalFormat.format(j * money));
			if (rules != null) {
				tv_sum.setText("共" + String.valueOf(j)
						+ "件,已省￥"
						+ decimalFormat
								.format(j
										* (buyrules.getDouble("price") - rules
												.getDouble("price"))));
			} else {
				tv_sum.setText("共" + String.valueOf(j) + "件");
			}

			dyq = false;
			break;
		// Opens the voucher chooser; the chosen voucher comes back through the "diyongquan"
		// broadcast, not through an activity result.
		case R.id.lay_diyong:
			Log.i("linky", "paychannel=" + paychannel);
			Intent intent = new Intent();
			intent.setClass(this, PayDiyongquanActivity.class);
			intent.putExtra("ptype", "1");
			intent.putExtra("pid", String.valueOf(pid));
			intent.putExtra("shopid", "0");
			intent.putExtra("paychannel", paychannel);
			startActivity(intent);
			break;
		// With a bound phone, fetches user info to open verification; otherwise opens phone
		// binding.
		case R.id.lay_tell:
			try {
				if (!mobile.equals("")) {
				data();
				} else {
					Intent intent2 = new Intent();
					intent2.setClass(this, BindingPhoneActivity.class);
					intent2.putExtra("tag", "1");
					startActivity(intent2);
				}
			} catch (Exception e) {
			}
			
			break;
		// Decrements the quantity; below 1 it resets both counters to 1 and leaves the views
		// unchanged.
		case R.id.car_lessen:
			j = j - 1;
			i = j;
			if (j < 1) {
				showMsg("商品数不能小于1");
				i = 1;
				j = 1;
			} else {
				sum.setText(String.valueOf(j));
				if (!dyq) {
					tv_total.setText("应付金额："
							+ "￥"
							+ decimalFormat.format(j
									* money));
					if (rules != null) {
						tv_sum.setText("共"
								+ String.valueOf(j)
								+ "件,已省￥"
								+ decimalFormat.format(j
										* (buyrules.getDouble("price") - rules
												.getDouble("price"))));
					} else {
						tv_sum.setText("共" + String.valueOf(j) + "件");
					}
				} else {
					// With a voucher, the savings are the voucher plus the per-item discount, e.g.
					// voucher 10, base 100, price 80, j = 2 gives 10 + 2 × 20 = 30.
					if (rules != null) {
						tv_sum.setText("共"
								+ String.valueOf(j)
								+ "件,已省￥"
								+ decimalFormat.format(diyingquan_price
										+ j
										* (buyrules.getDouble("price") - rules
												.getDouble("price"))));
					} else {
						tv_sum.setText("共" + String.valueOf(j) + "件已省￥"
								+ diyingquan_price);
					}
					// The total never goes below zero: if the voucher covers j × money, the total
					// shows 0 and the savings show the full j × money.
					if (j * money > diyingquan_price) {
						tv_total.setText("应付金额："
								+ "￥"
								+ decimalFormat
										.format(j
												* money - diyingquan_price));
					} else {
						tv_total.setText("应付金额：￥0");
						tv_sum.setText("共" + String.valueOf(j) + "件,已省￥"
								+ decimalFormat.format(j * money));
					}

				}
			}
			break;
		// Increments the quantity; past max it warns and clamps to max, e.g. max 3 and i 3 leave i
		// = j = 3.
		case R.id.car_adds:
			i = i + 1;
			j = i;
			if (i > max) {
				showMsg("已达到最大购买量");
				i = max;
				j = i;
			} else {
				sum.setText(String.valueOf(i));
				if (!dyq) {
					tv_total.setText("应付金额："
							+ "￥"
							+ decimalFormat.format(i
									* money));
					if (rules != null) {
						tv_sum.setText("共"
								+ String.valueOf(i)
								+ "件,已省￥"
								+ decimalFormat.format(i
										* (buyrules.getDouble("price") - rules
												.getDouble("price"))));
					} else {
						tv_sum.setText("共" + String.valueOf(i) + "件");
					}
				} else {
					if (rules != null) {
						tv_sum.setText("共"
								+ String.valueOf(i)
								+ "件,已省￥"
								+ decimalFormat.format(diyingquan_price
										+ i
										* (buyrules.getDouble("price") - rules
												.getDouble("price"))));
					} else {
						tv_sum.setText("共" + String.valueOf(i) + "件已省￥"
								+ diyingquan_price);
					}
					if (i * money > diyingquan_price) {
						tv_total.setText("应付金额："
								+ "￥"
								+ decimalFormat
										.format(i
												* money - diyingquan_price));
					} else {
						tv_total.setText("应付金额：￥0");
						tv_sum.setText("共" + String.valueOf(i) + "件,已省￥"
								+ decimalFormat.format(i * money));
					}
				}
			}
			break;
		case R.id.btn_submit:
			// Ordering needs a bound phone; mobile stays empty until buyrules returns one.
			if (mobile.equals("")) {
				showMsg("请先绑定手机");
			} else {
				// Signs the order with quantity i, location, user token and voucher id; dyq_id is
				// "" when no voucher is applied.
				token = MD5Util
						.getMD5String("CITY_ID="
								+ AreaManager.getInstance().getCityId()
								+ "&CLIENT_TYPE=android&LAT="
								+ AreaManager.lat
								+ "&LONG="
								+ AreaManager.lon
								+ "&NUM="
								+ i
								+ "&PID="
								+ pid
								+ "&PLAT=android&PRICEID="
								+ priceid
								+ "&USER_TOKEN="
								+ ((GartelorApplication) GartelorApplication
										.getAppContext()).getUser_token()
								+ "&USERID="
								+ ((GartelorApplication) GartelorApplication
										.getAppContext()).getUserid()
								+ "&VOUCHERSID=" + dyq_id + "&"
								+ HomeActivity.key);

				new OrderApi().savagrouponorder(token, pid, priceid, i,
						dyq_id, new GartelorJsonHttpResponseHandler() {

							private CharSequence label;

							@Override
							public void onStart() {
								// Saves the button label and disables the button so a second tap
								// cannot send the order twice while it is pending.
								label = btn_submit.getText();
								btn_submit.setText("提交中..");
								btn_submit.setEnabled(false);
							}

							public void onSuccess(JSONObject response) {
								// Only code 100 moves on to payment; any other code leaves the
								// user on this form with the button restored by onFinish.
								if (response.getIntValue("code") == 100) {

									JSONObject data = response
											.getJSONObject("data");
									// The amount passed to OrderPayActivity is j × money, with no
									// voucher subtracted.
									Intent i = new Intent();
									i.putExtra("orderid",
											data.getIntValue("orderid"));
									i.putExtra("pic", pic);
									i.putExtra("num", String.valueOf(j));
									i.putExtra("title", name);
									i.putExtra("money", decimalFormat.format(j
											* money));
									i.putExtra("tag", "tuan");
									i.setClass(GrouponCarActivity.this,
											OrderPayActivity.class);
									startActivityForResult(i, 1);
									GrouponCarActivity.this.finish();
								}

							}

							// Restores the label saved in onStart and re-enables the button,
							// whatever the result.
							public void onFinish() {
								btn_submit.setText(label);
								btn_submit.setEnabled(true);
								super.onFinish();
							}
						});// 提交订单

			}
		}
	}

	/**
	 * Fetches the user's info with a signed token and, on success, opens UserYanzhengActivity with
	 * it in mobile mode.
	 */
	void data() {
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&NO=" + getString(R.string.ver_no)
				+ "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);

		new NewUserApi().getinfo(token, getString(R.string.ver_no),
				new GartelorJsonHttpResponseHandler() {

					public void onStart() {
						showProgress2("");
					}

					public void onFinish() {
						hideProgress2();
					};

					@Override
					public void onSuccess(JSONObject data) {
						Log.i("linky", data.toString());
						// A non-100 code shows the server message instead of opening verification.
						if (data.getIntValue("code") != 100) {
							showMsg(data.getString("msg"));
						} else {
							try {
								JSONObject response = data
										.getJSONObject("data");
								Intent i = new Intent();
								i.setClass(context, UserYanzhengActivity.class);
								i.putExtra("data", response.toString());
								i.putExtra("mtype", "mobile");
								startActivity(i);
							} catch (Exception e) {
							}
						}

					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	public void registerBoradcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("diyongquan");
		// 注册广播
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * Receives the chosen voucher: its id and amount are read from the "data" SharedPreferences,
	 * not from the intent.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dyq = true;
			preferences = getSharedPreferences("data", MODE_PRIVATE);
			lay_quan.setVisibility(View.VISIBLE);
			tv_quan.setText("抵用券抵扣"
					+ preferences.getString("diyingquan_price", "") + "元");
			dyq_id = preferences.getString("diyingquan_id", "");
			// The stored amount must parse as a number; an empty or missing value makes
			// Double.valueOf throw.
			diyingquan_price = Double.valueOf(preferences.getString(
					"diyingquan_price", ""));
			if (rules != null) {
				tv_sum.setText("共" + String.valueOf(i)
						+ "件,已省￥"
						+ decimalFormat.format(diyingquan_price
								+ i
								* (buyrules.getDouble("price") - rules
										.getDouble("price"))));
			} else {
				tv_sum.setText("共" + String.valueOf(i) + "件,已省￥"
						+ decimalFormat.format(diyingquan_price));
			}
			// Same zero floor as the quantity buttons, e.g. quantity 2, money 80 and voucher 50
			// give a payable total of 110.
			if (i * money > diyingquan_price) {
				tv_total.setText("应付金额："
						+ "￥"
						+ decimalFormat.format(j
								* money - diyingquan_price));
			} else {
				tv_total.setText("应付金额：￥0");
				tv_sum.setText("共" + String.valueOf(i) + "件,已省￥"
						+ decimalFormat.format(i * money));
			}
		}
	};
}
