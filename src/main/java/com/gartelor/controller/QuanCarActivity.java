/*
 * Confirms a coupon purchase: it loads the item and its price rules from the server on every
 * resume, lets the user change the quantity and apply or drop a voucher, then submits the order.
 * onCreate reads the coupon id, order type and price id from the launching intent and registers a
 * receiver for the "diyongquan" broadcast. onResume calls data(), whose reply sets the unit price
 * money, the limit maxNum and the bound phone, then redraws the totals through onClick(car_lessen)
 * and Load(). The quantity buttons, voucher removal and the receiver all rebuild the same count,
 * savings and payable texts from j, i, dyq and diyingquan_price. Each request is signed with an
 * MD5 token over its parameters plus HomeActivity.key, and submitting needs a bound phone.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;

import java.text.DecimalFormat;

/**
 * 确认订单
 * 
 */
public class QuanCarActivity extends TitleActivity implements View.OnClickListener {

	@ViewInjector(click = true, id = R.id.btn_submit)
	private Button btn_submit;
	@ViewInjector(click = true, id = R.id.car_adds)
	private ImageView car_adds;
	@ViewInjector(click = true, id = R.id.car_lessen)
	private ImageView car_lessen;
	@ViewInjector(id = R.id.title)
	private TextView title;
	@ViewInjector(id = R.id.price)
	private TextView price;
	@ViewInjector(id = R.id.sum)
	private TextView sum;
	@ViewInjector(id = R.id.tv_total)
	private TextView tv_total;
	@ViewInjector(id = R.id.img)
	private ImageView img;
	@ViewInjector(id = R.id.tv_tell)
	private TextView tv_tell;
	@ViewInjector(id = R.id.lay_tell, click = true)
	private LinearLayout lay_tell;
	@ViewInjector(id = R.id.lay_quan)
	private LinearLayout lay_quan;
	@ViewInjector(id = R.id.tv_quan)
	private TextView tv_quan;
	@ViewInjector(id = R.id.lay_diyong, click = true)
	private LinearLayout lay_diyong;
	@ViewInjector(id = R.id.tv_sum)
	private TextView tv_sum;
	/**
	 * Shows how many more items may be bought; Load() fills it.
	 */
	@ViewInjector(id = R.id.tv_max)
	private TextView tv_maxnum;
	@ViewInjector(id = R.id.iv_del, click = true)
	private ImageView iv_del;
	@ViewInjector(id = R.id.tv_rules)
	private TextView tv_rules;
	@ViewInjector(id = R.id.tv_shichangjia)
	private TextView tv_shichangjia;
	/**
	 * Kept so the response handlers in mobiledata() can start activities from inside the anonymous
	 * handler.
	 */
	Context context;

	/** 默认number = 1 */
	int j = 1, i = 1;
	/**
	 * Parsed from the "couponid" string extra, so onCreate throws unless the extra holds an
	 * integer string.
	 */
	int couponid;
	int ordertype;
	/**
	 * buyrules carries the list price, phone and limit; rules, when the server sends it, overrides
	 * the price and limit, and a non-null rules switches every savings text to the per-item price
	 * difference.
	 */
	JSONObject buyrules, rules;
	/**
	 * Upper bound for car_adds; zero makes Load() lock the form.
	 */
	int maxNum;
	/**
	 * Unit price actually charged: the rules price when rules exist, otherwise the buyrules price.
	 */
	double money;
	String pic;
	String name;
	/**
	 * Empty means no phone is bound, which blocks submit and sends lay_tell to the binding screen.
	 */
	String mobile = "";
	/**
	 * Id of the applied voucher, sent as VOUCHERSID; iv_del resets it to empty.
	 */
	String dyq_id = "";
	/**
	 * Voucher amount read from preferences by the receiver and subtracted from the payable total.
	 */
	double diyingquan_price;
	private String token;
	/**
	 * Replaced in onCreate by the "price_id" extra.
	 */
	String price_id = "0";
	/**
	 * Passed to the voucher chooser; data() replaces it with channlinfo.id when the reply has one.
	 */
	String paychannel = "0";
	/**
	 * Prints at most two decimals and drops trailing zeros, so 12.50 shows as "12.5" and 12.0 as
	 * "12".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	/**
	 * True while a voucher is applied; it picks which branch the quantity handlers use for totals.
	 */
	boolean dyq = false;
	SharedPreferences preferences;

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		context = this;
		initTitle("提交订单");
		registerBoradcastReceiver();
		setNetworkErrorView(findViewById(R.id.network_error));

		// Both extras must be integer strings, or Integer.valueOf throws and the screen fails to
		// open.
		couponid = Integer.valueOf(this.getIntent()
				.getStringExtra("couponid"));
		ordertype = Integer.valueOf(this.getIntent().getStringExtra(
				"ordertype"));
		price_id = this.getIntent().getStringExtra("price_id");

		// Initial texts for one item; the real prices appear only after data() answers.
		sum.setText("1");
		tv_sum.setText("共1件");

	}

	/**
	 * Reloading here means a voucher or phone bound on another screen shows up when the user
	 * returns.
	 */
	@Override
	protected void onResume() {
		data();
		super.onResume();
	}

	private void data() {
		// The digest covers these parameters in this fixed order with HomeActivity.key last; NUM
		// is always 1 here because the confirm call sends no quantity.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE="
				+ "android" + "&COUPONID=" + couponid + "&NUM=" + 1
				+ "&PRICEID=" + price_id + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		new OrderApi().couponconfirm(token, couponid, price_id,
				new GartelorJsonHttpResponseHandler() {

					@Override
					public void onStart() {
						showProgress();
					};

					@Override
					public void onFinish() {
						hideProgress();
					}

					@Override
					public void onSuccess(JSONObject response) {
						Log.i("linky", response.toString());
						int result = response.getIntValue("code");
						// Any code but 100 counts as failure and only shows the server message.
						if (result != 100) {
							showMsg(response.getString("msg"));
						} else {
							try {
								JSONObject jo = response.getJSONObject("data");
								JSONObject info = jo.getJSONObject("info");
								ImageRender.newrenderMain(
										info.getString("imgurl"), img);

								title.setText(info.getString("title"));
								pic = info.getString("imgurl");
								name = info.getString("title");

								// Only the list price, phone, total and limit are filled here; the
								// rules block below may override them.
								buyrules = jo.getJSONObject("buyrules");
								price.setText("￥"
										+ buyrules.getString("price"));

								if (buyrules.getString("mobile").equals("")) {
									tv_tell.setText("未绑定手机");
								} else {
									tv_tell.setText(buyrules
											.getString("mobile"));
								}

								mobile = buyrules.getString("mobile");

								// Set before the rules block so the list price stays in effect
								// when rules is absent.
								money = buyrules.getDouble("price");
								tv_total.setText("应付金额：￥"
										+ buyrules.getString("price"));
								maxNum = buyrules.getIntValue("maxNum");

								// Kept in its own try so a missing or malformed rules object
								// leaves the buyrules values in place; fastjson returns null for
								// an absent key, which skips the block.
								try {
									rules = buyrules.getJSONObject("rules");
									if (rules != null) {
										tv_rules.setVisibility(View.VISIBLE);
										tv_rules.setText(rules
												.getString("rules"));
										tv_total.setText("应付金额:￥"
												+ rules.getDouble("price"));
										maxNum = rules.getIntValue("maxNum");
										price.setText(rules.getString("price")
												+ "元");
										money = rules.getDoubleValue("price");
										price.setText("￥"
												+ decimalFormat.format(rules
														.getDouble("price")));
										tv_shichangjia.setText("￥"
												+ decimalFormat.format(buyrules
														.getDouble("price")));

										// The list price is struck through and shown as the market
										// price; e.g. list 30 and rules 25 show "已省￥5" for one
										// item.
										tv_shichangjia.getPaint().setFlags(
												tv_shichangjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
										tv_sum.setText("共1件,已省￥"
												+ decimalFormat.format(buyrules
														.getDouble("price")
														- rules.getDouble("price")));
									}
								} catch (Exception e) {
								}

								// The pay channel is optional; if it is missing, paychannel keeps
								// its previous value.
								try {
									JSONObject channlinfo = jo
											.getJSONObject("channlinfo");
									String channl_id = channlinfo
											.getString("id");
									if (channl_id != null) {
										paychannel = channl_id;
									}
								} catch (Exception e) {
								}

								// onResume reloads (back from the voucher chooser, the phone
								// binding): the count and total show again the chosen quantity and
								// voucher that the order takes.
								j++;
								// car_lessen takes j back to its value before the j++ and sets i
								// to it, so it never hits the below-1 branch; it only redraws the
								// texts with the current voucher state.
								onClick(car_lessen);
								Load();
							} catch (Exception e) {
							}
						}
					}
				});
	}

	/**
	 * Applies the purchase limit after the texts are drawn, so maxNum 0 overwrites them with
	 * zeros.
	 */
	private void Load() {
		// Any limit other than 50 is shown as the remaining count.
		if (maxNum != 50) {
			tv_maxnum.setText("(还可购买" + maxNum + "件)");
		}
		// With nothing left to buy, it zeroes the form and disables submit, plus and minus, so no
		// order can be placed.
		if (maxNum == 0) {
			sum.setText("0");
			tv_sum.setText("共0件");
			tv_maxnum.setText("(还可购买" + maxNum + "件)");
			price.setText("￥0");
			money = 0;
			tv_total.setText("应付金额：￥0");
			btn_submit.setEnabled(false);
			car_adds.setEnabled(false);
			car_lessen.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Removes the voucher: the total goes back to j times money and the savings count only the
		// rules discount.
		case R.id.iv_del:
			lay_quan.setVisibility(View.GONE);
			dyq_id = "";
			tv_total.setText("应付金额：￥" + decimalFormat.format(j * money));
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
			dyq = false;
			break;
		// The chosen voucher comes back through the "diyongquan" broadcast, not through an
		// activity result.
		case R.id.lay_diyong:
			Intent it = new Intent();
			it.setClass(this, PayDiyongquanActivity.class);
			it.putExtra("ptype", "3");
			it.putExtra("pid", String.valueOf(couponid));
			it.putExtra("shopid", "0");
			it.putExtra("paychannel", paychannel);
			this.startActivity(it);
			break;
		// A bound phone first fetches user info for the verification screen; an unbound one opens
		// phone binding.
		case R.id.lay_tell:
			try {
				if (!mobile.equals("")) {
					mobiledata();
				} else {
					Intent it2 = new Intent();
					it2.setClass(this, BindingPhoneActivity.class);
					it2.putExtra("tag", "1");
					this.startActivity(it2);
				}
			} catch (Exception e) {
			}
			break;
		// j is decremented and copied into i so both quantity fields stay equal.
		case R.id.car_lessen:
			j--;
			i = j;
			// Below 1 it restores 1 and leaves the texts as they were.
			if (j < 1) {
				showMsg("商品数不能小于1");
				j = i = 1;
			} else {
				sum.setText(String.valueOf(j));
				if (!dyq) {
					tv_total.setText("应付金额：￥" + decimalFormat.format(j * money));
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
					// With a voucher, the savings are the voucher plus the per-item rules discount
					// times the count.
					if (rules != null) {
						tv_sum.setText("共"
								+ String.valueOf(j)
								+ "件,已省￥"
								+ decimalFormat.format(diyingquan_price
										+ (j * (buyrules.getDouble("price") - rules
												.getDouble("price")))));
					} else {
						tv_sum.setText("共" + String.valueOf(j) + "件已省￥"
								+ diyingquan_price);
					}
					// The voucher cannot push the total below zero: with money 20 and voucher 30,
					// one item pays ￥0 and shows savings of 20, while two items pay ￥10.
					if (j * money > diyingquan_price) {
						tv_total.setText("应付金额：￥"
								+ decimalFormat.format(j * money
										- diyingquan_price));
					} else {
						tv_total.setText("应付金额：￥0");
						tv_sum.setText("共"
								+ String.valueOf(i)
								+ "件,已省￥"
								+ decimalFormat.format(j
										* (money)));
					}
				}
			}
			break;
		// Mirrors car_lessen but increments i first, then copies it into j.
		case R.id.car_adds:
			i++;
			j = i;
			// Above the limit it resets both fields to maxNum without redrawing; e.g. maxNum 3 and
			// i at 3 gives 4, which falls back to 3.
			if (i > maxNum) {
				showMsg("已达到最大购买量");
				j = i = maxNum;
			} else {
				sum.setText(String.valueOf(i));
				if (!dyq) {
					tv_total.setText("应付金额：￥" + decimalFormat.format(i * money));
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
										+ (i * (buyrules.getDouble("price") - rules
												.getDouble("price")))));
					} else {
						tv_sum.setText("共" + String.valueOf(i) + "件已省￥"
								+ diyingquan_price);
					}
					if (i * money > diyingquan_price) {
						tv_total.setText("应付金额：￥"
								+ decimalFormat.format(i * money
										- diyingquan_price));
					} else {
						tv_total.setText("应付金额：￥0");
						tv_sum.setText("共"
								+ String.valueOf(i)
								+ "件,已省￥"
								+ decimalFormat.format(i
										* (money)));
					}
				}
			}
			break;
		case R.id.btn_submit:
			if (mobile.equals("")) {
				showMsg("请先绑定手机");
			} else {
				// Same signing scheme as data(), now also covering location, quantity i, order
				// type and the voucher id; an empty dyq_id is signed and sent as is.
				token = MD5Util.getMD5String("CITY_ID="
						+ AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=" + "android" + "&COUPONID=" + couponid
						+ "&LAT=" + AreaManager.lat + "&LONG=" + AreaManager.lon
						+ "&NUM=" + i + "&ORDERTYPE=" + ordertype + "&PLAT="
						+ "android" + "&PRICEID=" + price_id + "&USER_TOKEN="
						+ ((GartelorApplication) GartelorApplication.getAppContext())
								.getUser_token()
						+ "&USERID="
						+ ((GartelorApplication) GartelorApplication.getAppContext())
								.getUserid() + "&VOUCHERSID=" + dyq_id + "&"
						+ HomeActivity.key);
				new OrderApi().savecouponorder(token, couponid, price_id,
						ordertype, i, dyq_id,
						new GartelorJsonHttpResponseHandler() {

							// Disabling the button for the duration of the request stops a second
							// submit; onFinish enables it again.
							@Override
							public void onStart() {
								btn_submit.setText("提交订单..");
								btn_submit.setEnabled(false);
							}

							@Override
							public void onSuccess(JSONObject response) {
								int result = response.getIntValue("code");
								if (result != 100) {
									showMsg(response.getString("msg"));
								} else {
									// Inside this handler, i names the new Intent and hides the
									// quantity field, so the count is taken from j.
									JSONObject jo = response
											.getJSONObject("data");
									Intent i = new Intent();
									i.putExtra("orderid",
											jo.getIntValue("orderid"));
									i.putExtra("pic", pic);
									i.putExtra("num", String.valueOf(j));
									i.putExtra("title", name);
									// The amount passed on is j times the unit price, with no
									// voucher subtracted.
									i.putExtra("money", decimalFormat.format(j
											* money));
									i.putExtra("tag", "quan");
									i.setClass(QuanCarActivity.this,
											OrderPayActivity.class);
									startActivityForResult(i, 1);
									QuanCarActivity.this.finish();
								}
							}

							@Override
							public void onFinish() {
								btn_submit.setText("提交订单");
								btn_submit.setEnabled(true);
								super.onFinish();
							}
						});
			}
			break;
		}
	}

	/**
	 * Signs the client version string with the user credentials, then hands the returned user data
	 * as JSON text to the verification screen with mtype "mobile".
	 */
	void mobiledata() {
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE="
				+ "android" + "&NO=" + getString(R.string.ver_no)
				+ "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID=" + ((GartelorApplication) getApplication()).getUserid()
				+ "&" + HomeActivity.key);
		new NewUserApi().getinfo(token, getString(R.string.ver_no),
				new GartelorJsonHttpResponseHandler() {

					@Override
					public void onStart() {
						showProgress2("");
					};

					@Override
					public void onFinish() {
						hideProgress2();
					}

					@Override
					public void onSuccess(JSONObject response) {
						Log.i("linky", response.toString());
						int result = response.getIntValue("code");
						if (result != 100) {
							showMsg(response.getString("msg"));
						} else {
							try {
								JSONObject jo = response.getJSONObject("data");

								Intent it = new Intent();
								it.setClass(context, UserYanzhengActivity.class);
								it.putExtra("data", jo.toString());
								it.putExtra("mtype", "mobile");
								startActivity(it);

							} catch (Exception e) {
							}

						}
					}
				});
	}

	/**
	 * Called once from onCreate and paired with unregisterReceiver in onDestroy.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("diyongquan");
		// From Android 13 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	/**
	 * The broadcast carries no data; the voucher id and amount are read from the "data"
	 * preferences, which the chooser is expected to have written first.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			dyq = true;
			preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
			lay_quan.setVisibility(View.VISIBLE);
			tv_quan.setText("抵用券抵扣"
					+ preferences.getString("diyingquan_price", "") + "元");
			dyq_id = preferences.getString("diyingquan_id", "");
			// The stored amount must be a number string; with the empty default, Double.valueOf
			// throws.
			diyingquan_price = Double.valueOf(preferences.getString(
					"diyingquan_price", ""));
			// Uses i for the savings and j for the total; the quantity handlers keep the two
			// equal.
			if (rules != null) {
				tv_sum.setText("共"
						+ String.valueOf(i)
						+ "件,已省￥"
						+ decimalFormat.format(diyingquan_price
								+ (i * (buyrules.getDouble("price") - rules
										.getDouble("price")))));
			} else {
				tv_sum.setText("共" + String.valueOf(i) + "件,已省￥"
						+ decimalFormat.format(diyingquan_price));
			}
			// Same floor at zero as the quantity handlers; a voucher larger than the order makes
			// the payable ￥0.
			if (j * money > diyingquan_price) {
				tv_total.setText("应付金额：￥"
						+ decimalFormat.format(j * money - diyingquan_price));
			} else {
				tv_total.setText("应付金额：￥0");
				tv_sum.setText("共"
						+ String.valueOf(i)
						+ "件,已省￥"
						+ decimalFormat.format(j
								* (money)));
			}
		}

	};

	/**
	 * Unregistering here matches the registration in onCreate, so the receiver does not outlive
	 * the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

}
