/*
 * Confirm-order screen for a single item bought through a fav activity. onCreate reads the
 * activity, shop, fav and attribute ids and the quantity from the launching Intent. Load signs
 * those values and asks OrderApi.confirmfav for a preview, then renders the first item and the
 * amount to pay. The plus and minus buttons change the quantity and call Load again. A voucher
 * chosen elsewhere arrives through the "diyongquan" broadcast, and that voucher is subtracted from
 * the server total until iv_del removes it. Submitting requires a bound mobile number and calls
 * buyfav with the voucher id, then opens the pay screen with the new order id.
 */
package com.gartelor.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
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
 * Clicks on every field annotated with click = true are routed to onClick below, and its switch
 * dispatches on the view id.
 */
public class FavCarActivity extends TitleActivity implements View.OnClickListener {
	Context context;
	/**
	 * Holds the "data" object from the last successful confirmfav response. The voucher receiver
	 * and the iv_del branch recompute totals from it without another request, so both need one
	 * successful Load first.
	 */
	JSONObject data;
	
	@ViewInjector(id = R.id.iv_del, click = true)
	private ImageView iv_del;

	@ViewInjector(id = R.id.btn_submit, click = true)
	private Button btn_submit;
	@ViewInjector(id = R.id.tv_youhui)
	private TextView tv_youhui;

	@ViewInjector(id = R.id.img)
	private ImageView img;
	@ViewInjector(id = R.id.tv_max)
	private TextView tv_max;
	@ViewInjector(id = R.id.title)
	private TextView title;
	@ViewInjector(id = R.id.price)
	private TextView price;
	@ViewInjector(id = R.id.sum)
	private TextView sum;
	@ViewInjector(id = R.id.tv_total)
	private TextView tv_total;
	@ViewInjector(id = R.id.tv_sum)
	private TextView tv_sum;
	@ViewInjector(id = R.id.lay_quan)
	private LinearLayout lay_quan;
	

	@ViewInjector(id = R.id.tv_bangding)
	private TextView tv_bangding;
	
	/**
	 * Voucher id sent as VOUCHERSID on submit. An empty string means no voucher is applied.
	 */
	String dyq_id = "";
	/**
	 * Bound mobile number from the last response. When it is empty, submit is blocked and lay_tell
	 * opens the binding screen instead of verification.
	 */
	String mobile = "";
	
	@ViewInjector(id = R.id.tv_tell)
	private TextView tv_tell;

	@ViewInjector(click = true, id = R.id.lay_diyong)
	private LinearLayout lay_diyong;

	@ViewInjector(click = true, id = R.id.lay_tell)
	private LinearLayout lay_tell;
	
	@ViewInjector(id = R.id.tv_quan)
	private TextView tv_quan;
	SharedPreferences preferences;

	@ViewInjector(click = true, id = R.id.car_lessen)
	private ImageView car_lessen;
	@ViewInjector(click = true, id = R.id.car_adds)
	private ImageView car_adds;
	/**
	 * num is the quantity as text, used in the signature and the labels. i is the same value as an
	 * int for arithmetic, and the click handlers keep the two in step.
	 */
	String num;
	int i;
	/**
	 * Keeps at most two decimals and drops trailing zeros, so 12.50 prints "12.5" and 0.0 prints
	 * "0". The zero-saving checks compare against that "0".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	String aid, shopid, favid, attrid;
	
	/**
	 * Set to true when a voucher broadcast arrives and back to false by iv_del. Load checks it to
	 * decide whether to subtract diyingquan_price from the server total.
	 */
	boolean dyq = false;
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		context=this;
		initTitle("提交订单");
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerBoradcastReceiver();
		setNetworkErrorView(findViewById(R.id.network_error));
		aid = getIntent().getStringExtra("aid");
		shopid = getIntent().getStringExtra("shopid");
		favid = getIntent().getStringExtra("favid");
		attrid = getIntent().getStringExtra("attrid");
		num = getIntent().getStringExtra("sum");
		// Integer.valueOf throws NumberFormatException if the "sum" extra is absent or not
		// numeric.
		i = Integer.valueOf(num);
	}

	@Override
	protected void onResume() {
		// Runs on each resume, including the first one after onCreate, so the preview and the
		// mobile field are fetched again whenever the screen returns to the front.
		Load();
		super.onResume();
	}
	
	
	private String token;
	// 签名串：各参数拼接后附加密钥，再取 MD5
	private void Load() {
		// Keys are joined in alphabetical order, then "&" and HomeActivity.key are appended, and
		// the whole string is MD5-hashed. Each value here must match the one passed to confirmfav
		// below.
		token = MD5Util.getMD5String("ACTIVITYID=" + aid + "&ATTRID=" + attrid
				+ "&CITY_ID=" + AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&FAVID=" + favid + "&NUM=" + num
				+ "&SHOPID=" + shopid + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid() + "&" + HomeActivity.key);
		// Each id string is parsed with Integer.valueOf, so a missing or non-numeric extra throws
		// here.
		new OrderApi().confirmfav(token, Integer.valueOf(shopid),
				Integer.valueOf(favid), Integer.valueOf(aid),
				Integer.valueOf(attrid), Integer.valueOf(num),
				new GartelorJsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						Log.i("linky", json.toString());

						int code = json.getIntValue("code");
						// Code 100 means success. Any other code only shows the server message and
						// leaves the previous figures on screen.
						if (code != 100) {
							showMsg(json.getString("msg"));
						} else {
							data = json.getJSONObject("data");
							// An empty mobile shows the "not bound" label. The raw value is still
							// stored in mobile, because onClick tests it.
							if (data.getString("mobile").equals("")) {
								tv_tell.setText("未绑定手机号");
							} else {
								tv_tell.setText(data.getString("mobile"));
							}
							mobile = data.getString("mobile");
							JSONArray lists = data.getJSONObject("list")
									.getJSONObject("shopOrder")
									.getJSONArray("list");

							

							// Only the first entry of data.list.shopOrder.list is rendered.
							JSONObject info = lists.getJSONObject(0);
							ImageRender.renderMain(info.getString("pic"), img);// 图片
							title.setText(info.getString("title"));// 标题
							sum.setText(num);// 件数
							tv_sum.setText("共" + num + "件商品");// 件数
							price.setText("￥" + info.getString("price"));// 金额
							// Without a voucher, the amount to pay and the saving come straight
							// from the server. The saving label is hidden when it formats as "0".
							if (!dyq) { // 没有选代金券
								tv_total.setText("应付金额：￥"// 应付金额
										+ decimalFormat.format(data
												.getDouble("discountPrice")));
								tv_youhui.setText(",已省￥"// 省了多少钱
										+ decimalFormat.format(data
												.getDoubleValue("priceSaved")));
								if (decimalFormat.format(
										data.getDoubleValue("priceSaved"))
										.equals("0")) {
									tv_youhui.setVisibility(View.GONE);
								}
							} else {// 有代金券

								tv_youhui.setVisibility(View.VISIBLE);
								// With a voucher, when discountPrice 50 and voucher 20, the pay
								// label shows 30 and the saving shows priceSaved + 20. When the
								// voucher covers the whole price, for example 15 against 20, the
								// pay label shows 0 and the saving shows priceSaved + 15.
								if (data.getDouble("discountPrice") > diyingquan_price) {
									tv_total.setText("应付金额：￥"// 应付金额
											+ decimalFormat.format(data.getDouble("discountPrice") - diyingquan_price
													));
									tv_youhui.setText(",已省￥"// 省了多少钱
											+ decimalFormat.format(data.getDoubleValue("priceSaved")  +  diyingquan_price));
								}else{
									tv_total.setText("应付金额：￥"// 应付金额
											 + 0);
									tv_youhui.setText(",已省￥"// 省了多少钱
											+ decimalFormat.format(data.getDoubleValue("priceSaved") + data.getDoubleValue("discountPrice") ));
								}
							}
						}

					}

					@Override
					public void onStart() {
						showProgress2("");
					}

					@Override
					public void onFinish() {
						hideProgress2();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Removing the voucher restores the server totals held in data without a new request, and
		// clears dyq_id so the next submit sends an empty VOUCHERSID.
		case R.id.iv_del:
			lay_quan.setVisibility(View.GONE);
			dyq_id = "";
			
			tv_total.setText("应付金额：￥"// 应付金额
					+ decimalFormat.format(data.getDouble("discountPrice")));
			tv_youhui.setText(",已省￥"// 省了多少钱
					+ decimalFormat.format(data.getDoubleValue("priceSaved")));
			if (decimalFormat.format(
					data.getDoubleValue("priceSaved"))
					.equals("0")) {
				tv_youhui.setVisibility(View.GONE);
			}
			dyq=false;
			break;

		case R.id.car_lessen:// 减
			// Decrements first and undoes it if the result falls below 1, so the quantity never
			// drops under 1. For example, 1 goes to 0, back to 1, and a message is shown. Only an
			// accepted change calls Load again.
			i--;
			if (i < 1) {
				i++;
				showMsg("商品不能少于1");
			} else {
				num = String.valueOf(i);
				Load();
			}
			break;
		case R.id.car_adds:// 加

			// No upper bound is checked here, and each tap triggers a new confirmfav request.
			i++;
			num = String.valueOf(i);
			Load();
			break;
		// The voucher picker is started without requesting a result. Only mBroadcastReceiver picks
		// up a selection.
		case R.id.lay_diyong:
			Intent intent = new Intent();
			intent.setClass(this, PayDiyongquanActivity.class);
			intent.putExtra("ptype", "2");// 固定
			
			intent.putExtra("pid", "0");// 固定
			intent.putExtra("shopid", shopid);
			intent.putExtra("paychannel","0");// 固定
			startActivity(intent);
			break;
		case R.id.lay_tell:
			try {
			// With a bound mobile, data() fetches user info and opens verification. Otherwise the
			// binding screen opens with tag "1". Exceptions from either path are caught and
			// ignored.
			if(!mobile.equals("")){
				data() ;
				return;
			}
			
			Intent intent1 = new Intent();
			intent1.setClass(this, BindingPhoneActivity.class);
			intent1.putExtra("tag", "1");
			startActivity(intent1);
			}catch(Exception e){
				
			}
			break;
		case R.id.btn_submit:
			
			if(mobile.equals("")){
				showMsg("请先绑定手机");
				return;
			}
			// Extends the confirm signature with USER_TOKEN and VOUCHERSID while keeping
			// alphabetical key order. dyq_id is empty when no voucher is applied.
			token = MD5Util.getMD5String("ACTIVITYID=" + aid + "&ATTRID="
					+ attrid + "&CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android&FAVID=" + favid + "&NUM=" + num
					+ "&SHOPID=" + shopid + "&USER_TOKEN="
					+ ((GartelorApplication) getApplication())
							.getUser_token()
					+ "&USERID="
					+ ((GartelorApplication) GartelorApplication.getAppContext())
							.getUserid() + "&VOUCHERSID=" + dyq_id + "&"
					+ HomeActivity.key);
			new OrderApi().buyfav(token, Integer.valueOf(shopid),
					Integer.valueOf(favid), Integer.valueOf(aid),
					Integer.valueOf(attrid), Integer.valueOf(num), dyq_id,
					new GartelorJsonHttpResponseHandler() {

						@Override
						public void onStart() {
							// The button stays disabled from request start until onFinish
							// re-enables it, so repeated taps cannot send a second buyfav while
							// one is in flight.
							btn_submit.setText("提交..");
							btn_submit.setEnabled(false);
						}

						@Override
						public void onSuccess(JSONObject json) {
							Log.i("linky", json.toString());

							int code = json.getIntValue("code");
							if (code != 100) {
								showMsg(json.getString("msg"));
							} else {
								JSONObject data = json.getJSONObject("data");

								int orderid = data.getIntValue("orderid");

								// On success the pay screen gets the order id and this activity
								// finishes, so Back does not return to an already submitted order.
								Intent i = new Intent(FavCarActivity.this,
										OrderPayFavActivity.class);
								i.putExtra("orderid", orderid);
								startActivity(i);
								finish();
							}

						}

						@Override
						public void onFinish() {
							btn_submit.setText("提交订单");
							btn_submit.setEnabled(true);
							super.onFinish();
						}
					});

			break;
		}
	}

	
	/**
	 * Voucher amount parsed by the receiver. Load reads it only while dyq is true.
	 */
	double diyingquan_price;
	/**
	 * Reads the voucher id and price from the "data" preferences under diyingquan_id and
	 * diyingquan_price. The price must be a numeric string for Double.valueOf. Totals use the same
	 * arithmetic as the voucher branch of Load and rely on data from an earlier response.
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
			diyingquan_price = Double.valueOf(preferences.getString("diyingquan_price", ""));
			tv_youhui.setVisibility(View.VISIBLE);
			if(data.getDouble("discountPrice")>diyingquan_price){
				tv_total.setText("应付金额：￥"// 应付金额
						+ decimalFormat.format(data.getDouble("discountPrice") - diyingquan_price
								));
				tv_youhui.setText(",已省￥"// 省了多少钱
						+ decimalFormat.format(data.getDoubleValue("priceSaved")  +  diyingquan_price));
			}else{
				tv_total.setText("应付金额：￥"// 应付金额
						 + 0);
				tv_youhui.setText(",已省￥"// 省了多少钱
						+ decimalFormat.format(data.getDoubleValue("priceSaved") + data.getDoubleValue("discountPrice") ));
			}
			
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Only broadcasts with action "diyongquan" reach mBroadcastReceiver.
		myIntentFilter.addAction("diyongquan");
		// 注册广播
		this.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(mBroadcastReceiver);
	}
	
	/**
	 * Signs city, client type, the ver_no string resource, user token and user id, then requests
	 * user info. On code 100 it opens UserYanzhengActivity with the returned JSON and mtype
	 * "mobile". The local data variable shadows the field, so that field is left unchanged.
	 */
	void data(){
		this.token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&NO=" + getString(R.string.ver_no)
				+ "&USER_TOKEN="
				+ ((GartelorApplication) this.getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) this.getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		new NewUserApi().getinfo(token, getString(R.string.ver_no),
				new GartelorJsonHttpResponseHandler() {

					@Override
					public void onStart() {
						showProgress2("");
					}

					@Override
					public void onFinish() {
						hideProgress2();
					}

					@Override
					public void onSuccess(JSONObject js) {
						Log.i("linky", js.toString());

						int code = js.getIntValue("code");
						if (code != 100) {
							showMsg(js.getString("msg"));
							return;
						}
						try {
							JSONObject data = js.getJSONObject("data");

							Intent i = new Intent();
							i.setClass(context, UserYanzhengActivity.class);

							i.putExtra("data", data.toString());
							i.putExtra("mtype", "mobile");
							startActivity(i);

						} catch (Exception e) {

						}
					}

				});
		
	}
}
