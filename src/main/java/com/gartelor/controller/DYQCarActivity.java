/*
 * Shows a confirm-order screen for buying a voucher item and submits that order. On each resume,
 * data() signs a request with MD5 and loads the item, its price rules, the bound mobile, a
 * purchase limit and a pay channel, then refreshTotals() and Load() fill in the amounts. The
 * quantity buttons, a voucher picked in PayDiyongquanActivity (reported through the "diyongquan"
 * broadcast and the "data" SharedPreferences) and voucher removal all recompute the payable amount
 * and savings from the shared fields money, diyingquan_price, rules, buyrules, i and j. Submitting
 * needs a bound mobile and passes the returned order id to OrderPayActivity.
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

public class DYQCarActivity extends TitleActivity implements View.OnClickListener{
	
	@ViewInjector(id = R.id.img)
	private ImageView img;
	@ViewInjector(id = R.id.title)
	private TextView title;
	@ViewInjector(id = R.id.price)
	private TextView price;
	@ViewInjector(id = R.id.sum)
	private TextView sum;
	@ViewInjector(id = R.id.car_adds,click=true)
	private ImageView car_adds;
	@ViewInjector(id = R.id.car_lessen,click=true)
	private ImageView car_lessen;
	@ViewInjector(id=R.id.btn_submit,click=true)
	private Button btn_submit;
	@ViewInjector(id=R.id.tv_total)
	private TextView tv_total;
	@ViewInjector(id=R.id.tv_max)
	private TextView tv_maxnum;
	@ViewInjector(id=R.id.lay_diyong,click=true)
	private LinearLayout lay_diyong;
	@ViewInjector(id=R.id.tv_quan)
	private TextView tv_quan;
	@ViewInjector(id=R.id.iv_del,click=true)
	private ImageView iv_del;
	@ViewInjector(id=R.id.lay_quan)
	private LinearLayout lay_quan;
	@ViewInjector(id=R.id.tv_rules)
	private TextView tv_rules;
	@ViewInjector(id=R.id.tv_shichangjia)
	private TextView tv_shichangjia;
	@ViewInjector(id=R.id.tv_sum)
	private TextView tv_sum;
	/**
	 * Holds the latest request signature; data(), the submit branch and mobiledata() each
	 * overwrite it just before their own call.
	 */
	private String token;
	Context context;
	/**
	 * Remaining purchasable count from the server. car_adds caps the quantity at it, and a value
	 * of 0 makes Load() disable ordering.
	 */
	int maxNum;
	/**
	 * Face value of the chosen voucher, parsed when the broadcast arrives; it is subtracted only
	 * while dyq is true.
	 */
	double diyingquan_price;
	/**
	 * j and i both hold the current quantity and are reset to each other on every button press;
	 * the totals mostly read j, while submit sends i as NUM.
	 */
	int j=1;
	int i=1;
	
	@ViewInjector(id=R.id.lay_tell,click=true)private LinearLayout lay_tell;
	@ViewInjector(id=R.id.tv_tell)private TextView tv_tell;
	@ViewInjector(id=R.id.tv_bangding)private TextView tv_bangding;
	String mobile="";
	
	/**
	 * Empty means no voucher; it is sent as VOUCHERSID on submit and cleared again by iv_del.
	 */
	String dyq_id = "";
	String id;
	String price_id = "0";
	/**
	 * Stays "0" unless the confirm response carries a channlinfo id; it is forwarded to the
	 * voucher picker.
	 */
	String paychannel = "0";
	SharedPreferences preferences;
	JSONObject buyrules;
	/**
	 * Prints at most two decimals and drops trailing zeros, e.g. 12.50 shows as "12.5" and 12.0 as
	 * "12".
	 */
	private DecimalFormat decimalFormat=new DecimalFormat("#.##");
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		context=this;
		initTitle("提交订单");
		registerBoradcastReceiver();
		setNetworkErrorView(findViewById(R.id.network_error));
		id=this.getIntent().getStringExtra("id");
		price_id = this.getIntent().getStringExtra("price_id");
		sum.setText("1");
		tv_sum.setText("共1件");
	}
	

	
	@Override
	protected void onResume() {
		// Runs on every resume, so the price, mobile and limit are fetched again after returning
		// from phone binding or the voucher picker; j, i and dyq are kept across reloads.
		data();
		super.onResume();
	}



	/**
	 * The signature hashes the same city, id, price_id, token and user values that the call sends,
	 * followed by HomeActivity.key.
	 */
	private void data() {
		//获取页面信息
		token=MD5Util.getMD5String("CITY_ID="
				+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE="+"android"+"&ID="+id+"&PRICEID="+price_id+"&USER_TOKEN="
				+((GartelorApplication)getApplication()).getUser_token()
				+"&USERID="+((GartelorApplication)getApplication()).getUserid()
				+"&"+HomeActivity.key);
		new OrderApi().vouchersconfirm(token, id, price_id, new GartelorJsonHttpResponseHandler(){
			@Override
			public void onStart() {
				showProgress();
			}
			@Override
			public void onFinish() {
				hideProgress();
			}
			@Override
			public void onSuccess(JSONObject response) {
				Log.i("linky", response.toString());
				// Any code other than 100 only shows the server message and leaves the screen as
				// it was.
				if(response.getIntValue("code")!=100){
					showMsg(response.getString("msg"));
				}else{
					try {
						JSONObject data=response.getJSONObject("data");
						JSONObject info=data.getJSONObject("info");
						ImageRender.newrenderMain(info.getString("img"), img);
						title.setText(info.getString("name"));
						
						
						
						buyrules=data.getJSONObject("buyrules");
						price.setText("￥"+buyrules.getString("price"));
						
						// An empty mobile shows the unbound label, and the submit branch later
						// refuses to order.
						if(buyrules.getString("mobile").equals("")){
							tv_tell.setText("未绑定手机");
						}else{
							tv_tell.setText(buyrules.getString("mobile"));
						}
						mobile=buyrules.getString("mobile");
						
						// This base price is the unit price unless a rules object replaces it
						// below.
						money=buyrules.getDouble("price");
						tv_total.setText("应付金额：￥"+buyrules.getString("price"));
						maxNum=buyrules.getIntValue("maxNum");
						
						
						try {
							rules=buyrules.getJSONObject("rules");
							
							// A rules object means a discounted price: it replaces money and
							// maxNum, and the base price is shown struck through as the market
							// price.
							if(rules!=null){
								tv_rules.setVisibility(View.VISIBLE);
								tv_rules.setText(rules.getString("rules"));
								tv_total.setText("应付金额:￥"+rules.getDouble("price"));
								maxNum=rules.getIntValue("maxNum");
								price.setText(rules.getString("price")+"元");
								money= rules.getDoubleValue("price");
								price.setText("￥"+decimalFormat.format(rules.getDouble("price")));
								tv_shichangjia.setText("￥"+decimalFormat.format(buyrules.getDouble("price")));
								// ORs the strike-through bit into the existing paint flags so the
								// other flags stay set.
								tv_shichangjia.getPaint().setFlags(tv_shichangjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
								// Savings for one item, e.g. base 10 and rule 8 shows "已省￥2".
								tv_sum.setText("共1件,已省￥"+decimalFormat.format(buyrules.getDouble("price")-rules.getDouble("price")));
							}
						} catch (Exception e) {
						}
						
						
						//支付通道
						try {
							JSONObject channlinfo=data.getJSONObject("channlinfo");
							String channl_id=channlinfo.getString("id");
							if(channl_id!=null){
								paychannel=channl_id;
							}
						} catch (Exception e) {
						}
						
						// Recomputes totals for the quantity already chosen, which matters after a
						// reload; Load() runs afterwards so a zero limit can overwrite them.
						refreshTotals();
						Load();
						// An isvouchers value of 1 hides the voucher picker row.
						if(info.getIntValue("isvouchers")==1){
							lay_diyong.setVisibility(View.GONE);
						}
						
					} catch (Exception e) {
					}
				}
			}
		});
		
	}
	/**
	 * Example: base 10, rule price 8, j=2 gives money 8 and saved 4. Without a voucher the total
	 * is 16. With a 5 voucher the total is 11 and the savings 9. With a 20 voucher the total is 0
	 * and the savings show 16, the full j*money.
	 */
	private void refreshTotals() {
		double saved = rules!=null ? j*(buyrules.getDouble("price")-rules.getDouble("price")) : 0;
		if(dyq==false){
			tv_total.setText("应付金额：￥"+decimalFormat.format(j*money));
			tv_sum.setText(rules!=null ? "共" + j + "件,已省￥"+decimalFormat.format(saved) : "共" + j + "件");
		}else if(j*money>diyingquan_price){
			tv_total.setText("应付金额：￥"+decimalFormat.format(j*money-diyingquan_price));
			tv_sum.setText("共" + j + "件,已省￥"+decimalFormat.format(diyingquan_price+saved));
		}else{
			tv_total.setText("应付金额：￥0");
			tv_sum.setText("共" + j + "件,已省￥"+decimalFormat.format(j*money));
		}
	}
	/**
	 * A limit of 0 zeroes the price and totals and disables submit and both quantity buttons.
	 */
	private void Load() {
		// A limit of exactly 50 leaves the "can still buy" label unset.
		if(maxNum!=50){
			tv_maxnum.setText("(还可购买"+maxNum+"件)");
		}
		if(maxNum==0){
			sum.setText("0");
			tv_sum.setText("共0件");
			tv_maxnum.setText("(还可购买" + maxNum + "件)");
			price.setText("￥0");
			money=0;
			tv_total.setText("应付金额：￥0");
			btn_submit.setEnabled(false);
			car_adds.setEnabled(false);
			car_lessen.setEnabled(false);
		}
	}
	/**
	 * Null when the item has no discount rule; every savings formula checks it before reading a
	 * rule price.
	 */
	JSONObject rules;
	double money;
	/**
	 * True from the voucher broadcast until iv_del clears it.
	 */
	boolean dyq=false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Drops the voucher and restores the totals without a deduction for the current quantity
		// j.
		case R.id.iv_del:
			lay_quan.setVisibility(View.GONE);
			dyq_id = "";
			
			tv_total.setText("应付金额：￥"+decimalFormat.format(j*money));
			if(rules!=null){
				tv_sum.setText("共" + String.valueOf(j) + "件,已省￥"+decimalFormat.format(j*(buyrules.getDouble("price")-rules.getDouble("price"))));
			}else{
				tv_sum.setText("共" + String.valueOf(j) + "件");
			}
			
			dyq=false;
			break;
		// The picker's choice comes back through the broadcast, not through an activity result.
		case R.id.lay_diyong:
			Intent intent = new Intent();
			intent.setClass(this, PayDiyongquanActivity.class);
			intent.putExtra("ptype", "3");
			intent.putExtra("shopid", "0");
			intent.putExtra("paychannel", paychannel);
			startActivity(intent);
			break;
		case R.id.lay_tell:
			try {
				// A bound mobile opens verification through mobiledata(); otherwise it goes to
				// binding with tag "1".
				if(!mobile.equals("")){
					mobiledata();
				}else{
					Intent i1=new Intent();
					i1.setClass(this, BindingPhoneActivity.class);
					i1.putExtra("tag", "1");
					startActivity(i1);
				}
			} catch (Exception e) {
			}
			break;
		case R.id.car_lessen:
			j--;
			i=j;
			// Going below 1 restores both counters to 1 and leaves the display as it was.
			if(j<1){
				showMsg("商品数不能小于1");
				i=1;
				j=1;
			}else{
				sum.setText(String.valueOf(j));
				if(dyq==false){
					tv_total.setText("应付金额：￥"+decimalFormat.format(j*money));
					if(rules!=null){
						tv_sum.setText("共" + String.valueOf(j) + "件,已省￥"+decimalFormat.format(j*(buyrules.getDouble("price")-rules.getDouble("price"))));
					}else{
						tv_sum.setText("共" + String.valueOf(j) + "件");
					}
				}else{
					if(rules!=null){
						tv_sum.setText( "共" + String.valueOf(j) + "件,已省￥"+decimalFormat.format(diyingquan_price+j*(buyrules.getDouble("price")-rules.getDouble("price"))));
					}else{
						tv_sum.setText( "共" + String.valueOf(j) + "件已省￥"+diyingquan_price);
					}
					
					// The deduction cannot make the total negative: when the voucher covers
					// j*money the total is 0 and the savings equal j*money.
					if(j*money>diyingquan_price){
						tv_total.setText("应付金额：￥"+decimalFormat.format(j*money-diyingquan_price));
					}else{
						tv_total.setText("应付金额：￥0");
						tv_sum.setText( "共" + String.valueOf(i) + "件,已省￥"+ decimalFormat.format(j*money));
					}
				}
			}
			break;
		case R.id.car_adds:
			i++;
			j=i;
			// Example: maxNum 3 and i at 3, so i becomes 4, is reset to 3, and the display stays
			// unchanged.
			if(i>maxNum){
				i=maxNum;
				j=maxNum;
				showMsg("已达到最大购买量");
				
			}else{
				sum.setText(String.valueOf(i));
				if(dyq==false){
					tv_total.setText("应付金额：￥"+decimalFormat.format(i*money));
					if(rules!=null){
						tv_sum.setText("共" + String.valueOf(i) + "件,已省￥"+ decimalFormat.format(i*(buyrules.getDouble("price")-rules.getDouble("price"))));
					}else{
						tv_sum.setText("共" + String.valueOf(i) + "件");
					}
				}else{
					if(rules!=null){
						tv_sum.setText("共" + String.valueOf(i) + "件,已省￥"+ decimalFormat.format(diyingquan_price+i*(buyrules.getDouble("price")-rules.getDouble("price"))));
					}else{
						tv_sum.setText("共" + String.valueOf(i) + "件已省￥"+diyingquan_price);
					}
					
					if(i*money>diyingquan_price){
						tv_total.setText("应付金额：￥"+decimalFormat.format(i*money-diyingquan_price));
					}else{
						tv_total.setText("应付金额：￥0");
						tv_sum.setText("共" + String.valueOf(i) + "件,已省￥"+ decimalFormat.format(i*money));
					}
				}
			}
			
			break;
		case R.id.btn_submit:
			// Ordering is blocked until a mobile number comes back in buyrules.
			if(mobile.equals("")){
				showMsg("请先绑定手机");
			}else{
				// Unlike data(), this signature also covers NUM and VOUCHERSID, matching the extra
				// arguments passed to savevouchers.
				token=MD5Util.getMD5String("CITY_ID="
						+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE="+"android"+"&ID="+id+"&NUM="+i+"&PRICEID="+price_id+"&USER_TOKEN="
						+((GartelorApplication)GartelorApplication.getAppContext()).getUser_token()
						+"&USERID="+((GartelorApplication)GartelorApplication.getAppContext()).getUserid()
						+"&VOUCHERSID="+dyq_id+"&"+HomeActivity.key);
				new OrderApi().savevouchers(token, id, price_id, i, dyq_id, new GartelorJsonHttpResponseHandler() {
					@Override
					public void onStart() {
						btn_submit.setText("提交订单..");
						// Disabling the button while the request runs keeps repeated taps from
						// sending duplicate orders; onFinish enables it again.
						btn_submit.setEnabled(false);
					}
					@Override
					public void onSuccess(JSONObject response) {
						if(response.getIntValue("code")!=100){
							showMsg(response.getString("msg"));
						}else{
							JSONObject data=response.getJSONObject("data");
							Intent i=new Intent();
							i.putExtra("orderid",data.getIntValue("orderid"));
							i.putExtra("tag", "dyq");
							i.setClass(DYQCarActivity.this, OrderPayActivity.class);
							startActivityForResult(i,1);
							// Closes this screen once the payment screen opens, so going back does
							// not return to the confirmation.
							finish();
						}
					}
					@Override
					public void onFinish() {
						btn_submit.setText("提交订单");	
						btn_submit.setEnabled(true);
						super.onFinish();
					}
				});;
			}
			
			
		default:
			break;
		}
	}
	/**
	 * Fetches the user's info, signed with the version number NO, and hands it to the verification
	 * screen.
	 */
	void mobiledata(){
		token=MD5Util.getMD5String("CITY_ID="+AreaManager.getInstance().getCityId()+"&CLIENT_TYPE="+"android"
				+"&NO="+getString(R.string.ver_no)
				+"&USER_TOKEN="+((GartelorApplication)getApplication()).getUser_token()
				+"&USERID="+((GartelorApplication)getApplication()).getUserid()+"&"+HomeActivity.key);
		new NewUserApi().getinfo(token, getString(R.string.ver_no), new GartelorJsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showProgress2("");
			}
			@Override
			public void onFinish() {
				hideProgress2();
			}
			@Override
			public void onSuccess(JSONObject data) {
				Log.i("linky", data.toString());
				if(data.getIntValue("code")!=100){
					showMsg(data.getString("msg"));
				}else{
					try {
						JSONObject response=data.getJSONObject("data");
						Intent i1=new Intent();
						i1.setClass(context, UserYanzhengActivity.class);
						// Passes the response's data object as a JSON string together with mtype
						// "mobile".
						i1.putExtra("data", response.toString());
						i1.putExtra("mtype", "mobile");
						startActivity(i1);
					} catch (Exception e) {
					}
				}
				
			}
		});
	}
	// 注册广播
		public void registerBoradcastReceiver() {
			IntentFilter intentFilter = new IntentFilter("diyongquan");
			// From Android 13 the receiver must declare whether it is exported; not exported
			// limits it to broadcasts from within this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mBroadcastReceiver, intentFilter);
			}
		}

		/**
		 * Applies a voucher picked in PayDiyongquanActivity. Its id and price are read from the
		 * "data" preferences under diyingquan_id and diyingquan_price, and the totals are then
		 * recomputed with the same rules as the quantity buttons.
		 */
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				dyq=true;
				preferences=getSharedPreferences("data", Context.MODE_PRIVATE);
				lay_quan.setVisibility(View.VISIBLE);
				tv_quan.setText("抵用券抵扣"+ preferences.getString("diyingquan_price", "")+"元");
				dyq_id=preferences.getString("diyingquan_id", "");
				// The price is stored as a string and parsed here; tv_quan shows the raw text.
				diyingquan_price=Double.valueOf(preferences.getString("diyingquan_price", ""));
				if(rules!=null){
					tv_sum.setText("共" + String.valueOf(i) + "件,已省￥"+decimalFormat.format(diyingquan_price+i*(buyrules.getDouble("price")-rules.getDouble("price"))));
				}else{
					tv_sum.setText("共" + String.valueOf(i) + "件,已省￥"+decimalFormat.format(diyingquan_price));
				}
				// Example: j=2, money 8 and voucher 5 give a total of 11; a voucher of 20 gives 0
				// with savings of 16.
				if(j*money>diyingquan_price){
					tv_total.setText("应付金额：￥"+decimalFormat.format(j*money-diyingquan_price));
				}else{
					tv_total.setText("应付金额：￥0");
					tv_sum.setText("共" + String.valueOf(i) + "件,已省￥"+ decimalFormat.format(j*money));
				}
			}

		};

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Pairs with the registration in onCreate so the receiver does not outlive the
			// activity.
			unregisterReceiver(mBroadcastReceiver);
		}
}
