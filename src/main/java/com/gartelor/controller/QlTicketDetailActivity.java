/*
 * Shows the details of one order, whose id is injected from the launching intent, and lets the
 * user pay, cancel or request a refund for it. Every onResume builds an MD5-signed token and
 * requests the order detail asynchronously. The shared handler then fills the views according to
 * the order status and the ticket, order-line, discount and delivery sections of the response. The
 * handler stores ordertype, num and money, and onClick reads them to choose and fill the payment
 * screen. The cancel flow rebuilds the token the same way before it sends its request.
 */
package com.gartelor.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.platform.widget.QuanDetailListItem;
import com.gartelor.platform.widget.QuanDiangouListItem;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QlTicketDetailActivity extends TitleActivity implements
		View.OnClickListener {
	// 传入参数
	public static final String ORDERID_ID = "orderid";
	@IntentInjector(key = ORDERID_ID)
	private int orderid;
	/**
	 * Set from each detail response and read by onClick to route payment and item clicks. Because
	 * it is static, every instance of this screen shares the last value loaded.
	 */
	public static int ordertype;
	// 全局变量
	private String token;
	/**
	 * Full timestamp format, used for the order and payment times. The df format below shows only
	 * the day, for ticket expiry.
	 */
	private static final DateFormat date = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Prints at most two decimals and drops trailing zeros, so 12.50 becomes "12.5" and 3.456
	 * becomes "3.46".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	private String pid;
	public @ViewInjector(click = true, id = com.gartelor.platform.R.id.btn_del)
	Button btn_del;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_buytime)
	TextView tv_buytime;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_num)
	TextView tv_num;
	public @ViewInjector(id = com.gartelor.platform.R.id.lay_quanlist)
	LinearLayout lay_quanlist;
	public @ViewInjector(id = com.gartelor.platform.R.id.lay_xfqlist)
	LinearLayout lay_xfqlist;
	public @ViewInjector(click = true, id = com.gartelor.platform.R.id.btn_buy)
	Button btn_buy;
	public @ViewInjector(click = true, id = com.gartelor.platform.R.id.btn_tuikuan)
	Button btn_tuikuan;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_time)
	TextView tv_time;
	public @ViewInjector(id = com.gartelor.platform.R.id.lay_tuikuan)
	LinearLayout lay_tuikuan;
	public @ViewInjector(id = com.gartelor.platform.R.id.lay_address)
	LinearLayout lay_address;
	public @ViewInjector(id = com.gartelor.platform.R.id.lay_buy)
	LinearLayout lay_buy;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_address)
	TextView tv_address;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_tell)
	TextView tv_tell;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_username)
	TextView tv_username;
	public @ViewInjector(click = true, id = com.gartelor.platform.R.id.tv_yhdetail)
	TextView tv_yhdetail;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_yueepay)
	TextView tv_yueepay;
	public @ViewInjector(id = com.gartelor.platform.R.id.iv_down)
	ImageView iv_down;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_call)
	TextView tv_call;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_dingdan)
	TextView tv_dingdan;
	public @ViewInjector(id = com.gartelor.platform.R.id.lay_yhxq)
	LinearLayout lay_yhxq;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_paytime)
	TextView tv_paytime;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_paytypename)
	TextView tv_paytypename;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_yhmoney)
	TextView tv_yhmoney;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_zaixianpay)
	TextView tv_zaixianpay;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_stu)
	TextView tv_stu;
	public @ViewInjector(id = com.gartelor.platform.R.id.tv_quanname)
	TextView tv_quanname;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		initTitle("订单详情");
	}

	/**
	 * The detail is reloaded on every resume, so returning from the payment or refund screen shows
	 * the updated status.
	 */
	@Override
	protected void onResume() {
		loadData();
		super.onResume();
	}
	String couponid;

	private void loadData() {
		// The signed string joins CITY_ID, CLIENT_TYPE, ORDERID, USER_TOKEN and USERID as
		// key=value pairs with "&", in alphabetical key order, and then appends HomeActivity.key.
		// The btn_del case builds the same string.
		token = MD5Util
				.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&ORDERID=" + orderid
						+ "&USER_TOKEN="
						+ ((GartelorApplication) getApplication()).getUser_token()
						+ "&USERID="
						+ ((GartelorApplication) getApplication()).getUserid() 
						+ "&" + HomeActivity.key);
		// The request is asynchronous, and the results arrive in handler below.
		new NewUserApi().userorderdetail(token, orderid, handler);
	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
			// info is assigned only in onSuccess, so a request that never succeeds closes the
			// screen after the message. Nothing resets info, so after one successful load a later
			// failed refresh leaves the screen open.
			if (info == null) {
				showMsg("暂无数据");
				finish();
			}
		}

		@Override
		public void onSuccess(JSONObject json) {
			info = json;
			// Only code 100 fills the views. Any other code shows the server's msg, but info is
			// already non-null, so the screen stays open with its previous contents.
			if (json.getIntValue("code") != 100) {
				showMsg(json.getString("msg"));
			} else {
				try {
					Log.i("linky", json.toString());
					JSONObject data = json.getJSONObject("data");
					//是否显示退款
					String s = data.getString("isRefund");
					// Comparing the string form accepts a JSON true or the text "true". A missing
					// key gives null, which hides the refund button.
					if("true".equals(s)){
						btn_tuikuan.setVisibility(View.VISIBLE);
					} else {
						btn_tuikuan.setVisibility(View.GONE);
					}
					JSONObject orderinfo = data.getJSONObject("orderInfo");
					ordertype = orderinfo.getIntValue("ordertype");
					long buy = 0l;
					long pay = 0l;
					// The pay area is hidden first and shown only for status 0, so a reload after
					// payment hides it again.
					lay_buy.setVisibility(View.GONE);
					if (orderinfo.getIntValue("status") == 0) {
						lay_buy.setVisibility(View.VISIBLE);
					} else if (orderinfo.getIntValue("status") == 1) {
						// Only status 1 touches the ticket list and refund area. Other statuses
						// leave those views as the layout or an earlier load set them.
						lay_xfqlist.setVisibility(View.VISIBLE);
						lay_tuikuan.setVisibility(View.VISIBLE);
						try {
							JSONArray ticketlist = data
									.getJSONArray("ticket");
							// A missing or empty ticket list falls back to an empty object. Its
							// type then reads 0, which gives a blank label, and its endtime reads
							// 0, which gives the no-expiry text.
							JSONObject ticket = (ticketlist == null || ticketlist.isEmpty())
									? new JSONObject() : ticketlist.getJSONObject(0);
							switch (ticket.getIntValue("type")) {
							case 5:
								tv_quanname.setText("电影券");
								break;
							case 3:
								tv_quanname.setText("团购券");
								break;
							case 4:
								tv_quanname.setText("点购券");
								break;
							case 8:
								tv_quanname.setText("消费卡");
								break;
							case 9:
								tv_quanname.setText("代金券");
								break;
							case 7:
								tv_quanname.setText("兑换券");
								break;
							default:
								tv_quanname.setText("");
								break;
							}
							// endtime is in seconds and Date needs milliseconds, hence the
							// multiplication by 1000. A value of 0 or less means no expiry.
							long etime = ticket.getLongValue("endtime");
							if (etime > 0) {
								etime = etime * 1000;
								tv_time.setText("有效期至:" + df.format(new Date(etime)));
							} else {
								tv_time.setText("有效期:无期限");
							}
							if (ticketlist == null || ticketlist.isEmpty()) {
								lay_xfqlist.setVisibility(View.GONE);
							} else {
								// Old rows are removed first because each resume reloads the data,
								// and rows would otherwise be duplicated.
								lay_xfqlist.removeAllViews();
								int count = ticketlist.size();
								for (int i = 0; i < count; i++) {
									QuanDetailListItem holder = new QuanDetailListItem();
									holder.create(QlTicketDetailActivity.this);
									holder.setViews(ticketlist
											.getJSONObject(i));
									// A one-pixel-high TextView is added after each item as a
									// separator line.
									TextView tv = new TextView(
											QlTicketDetailActivity.this);
									tv.setWidth(LayoutParams.FILL_PARENT);
									tv.setHeight(1);
									lay_xfqlist.addView(holder.getConvertView());
									lay_xfqlist.addView(tv);
								}
							}
						} catch (Exception e) {
						}
					}
					JSONArray orderDetail = data.getJSONArray("orderDetail");
					// Only a missing array hides the list. An empty array leaves it visible with
					// no rows.
					if (orderDetail == null) {
						lay_quanlist.setVisibility(View.GONE);
					} else {
						lay_quanlist.removeAllViews();
						try {
							int count = orderDetail.size();
							for (int i = 0; i < count; i++) {
								QuanDiangouListItem holder = new QuanDiangouListItem();
								holder.create(QlTicketDetailActivity.this);
								holder.setViews(orderDetail.getJSONObject(i));
								TextView tv = new TextView(
										QlTicketDetailActivity.this);
								tv.setWidth(LayoutParams.FILL_PARENT);
								tv.setHeight(1);
								lay_quanlist.addView(holder.getConvertView());
								lay_quanlist.addView(tv);
							}
						} catch (Exception e) {
						}
					}
					// Both times arrive in seconds. A missing value reads as 0 and is then
					// formatted as that instant.
					buy = orderinfo.getLongValue("time") * 1000;
					pay = orderinfo.getLongValue("paytime") * 1000;

					tv_dingdan.setText("订单编号："
							+ orderinfo.getString("orderno"));
					tv_call.setText("购买手机：" + orderinfo.getString("mobile"));
					tv_buytime.setText("下单时间："
							+ date.format(new Date(buy)));
					tv_num.setText("购买数量："+ orderinfo.getString("productnum"));
					// The discount is totalamount minus amount, for example 50 − 42.5 = 7.5, which
					// shows as "7.5元".
					tv_yhmoney.setText("优惠金额："+ decimalFormat.format(orderinfo.getDoubleValue("totalamount") - orderinfo.getDoubleValue("amount")) + "元");
					// These two values are kept for the extras that btn_buy passes to the payment
					// screen.
					num = orderinfo.getString("productnum");
					money = decimalFormat.format(orderinfo.getDoubleValue("amount"));
					// An unpaid order shows only the amount due. A completed order shows the
					// payment method, the payment time and the split between wallet and online
					// payment. Other statuses leave these views unchanged.
					if (orderinfo.getIntValue("status") == 0) {
						tv_paytime.setVisibility(View.GONE);
						tv_yueepay.setText("应付金额："+ money + "元");
						tv_zaixianpay.setVisibility(View.GONE);
						tv_paytypename.setVisibility(View.GONE);
					} else if (orderinfo.getIntValue("status") == 1) {
						tv_paytypename.setText("支付方式："
								+ orderinfo.getString("paytypename"));
						tv_paytime.setText("支付时间："
								+ date.format(new Date(pay)));
						tv_yueepay.setText("余额支付："
								+ decimalFormat.format(orderinfo.getDoubleValue("walletamount"))
								+ "元");
						tv_zaixianpay.setText("在线支付："
								+ decimalFormat.format(orderinfo
										.getDoubleValue("linepayamount"))
								+ "元");
					}

					try {
						JSONArray saveinfo = data.getJSONArray("saveinfo");
						lay_yhxq.removeAllViews();
						// Comparing with "[]" treats an empty array like a missing one. A
						// non-empty list reveals the toggle and the arrow, while the tv_yhdetail
						// click controls whether lay_yhxq itself is visible.
						if (saveinfo == null
								|| saveinfo.toString().equals("[]")) {

						} else {
							tv_yhdetail.setVisibility(View.VISIBLE);
							iv_down.setVisibility(View.VISIBLE);
							for (int i = 0; i < saveinfo.size(); i++) {
								JSONObject info = saveinfo.getJSONObject(i);
								TextView tv = new TextView(
										QlTicketDetailActivity.this);
								tv.setText(info.getString("detail"));
								tv.setTextColor(getResources().getColor(R.color.color_listitem_detail));
								lay_yhxq.addView(tv);
							}
						}
					} catch (Exception e) {
					}
					try {
						JSONObject peison = data.getJSONObject("peison");
						// Any non-null object shows the address block. The address joins
						// disaddress and floor with no separator, and the phone is read from the
						// key "moblie" as spelled.
						if (peison == null || peison.toString().equals("[]")) {

						} else {
							lay_address.setVisibility(View.VISIBLE);
							tv_address.setText("配送地址："
									+ peison.getString("disaddress")
									+ peison.getString("floor"));
							tv_tell.setText("联系电话："+ peison.getString("moblie"));
							tv_username.setText("联系人："+ peison.getString("truename"));
						}
					} catch (Exception e) {
					}
					// Known status codes are 0, 1, 2, 3 and 5. Any other value shows the "无"
					// label.
					switch (orderinfo.getIntValue("status")) {
					case 1:
						tv_stu.setText("订单状态：已完成");
						break;
					case 2:
						tv_stu.setText("订单状态：已退款");
						break;
					case 0:
						tv_stu.setText("订单状态：未付款");
						break;
					case 5:
						tv_stu.setText("订单状态：退款中");
						break;
					case 3:
						tv_stu.setText("订单状态：已取消");
						break;
					default:
						tv_stu.setText("订单状态：无");
						break;
					}
				} catch (Exception e) {
					// An error outside the inner try blocks stops filling at that point and leaves
					// earlier views already set.
					showMsg("暂无数据");
				}
			}
		}
	};
	
	/**
	 * The detail handler sets num and money. All four values go to the payment screen as extras.
	 */
	String num = "";
	String money = "";
	String name = "";
	String pic = "";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ordertype 3 opens OrderPayActivity tagged "tuan", 4 opens OrderPayFavActivity with no
		// tag, and any other value opens OrderPayActivity tagged "quan". The screen then finishes,
		// so back navigation skips it.
		case com.gartelor.platform.R.id.btn_buy:
			Intent i = new Intent();
			i.putExtra("orderid", orderid);
			i.putExtra("pic", pic);
			i.putExtra("num", num);
			i.putExtra("title", name);
			i.putExtra("money", money);
			
			if(ordertype == 3){
				i.putExtra("tag", "tuan");
				i.setClass(this, OrderPayActivity.class);
			}else if (ordertype == 4) {
				i.setClass(this, OrderPayFavActivity.class);
			}else{
				i.putExtra("tag", "quan");
				i.setClass(this, OrderPayActivity.class);
			}
			startActivity(i);
			finish();
			break;
		case com.gartelor.platform.R.id.btn_del:
			// The token is rebuilt here from the current city and user values rather than reused
			// from the last load.
			token = MD5Util
					.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android&ORDERID=" + orderid
							+ "&USER_TOKEN=" + (((GartelorApplication)getApplication()).getUser_token())
							+ "&USERID="
							+ ((GartelorApplication) getApplication()).getUserid() + "&"+HomeActivity.key);
			QDialog dialog = new QDialog(this);
			dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
				@Override
				public void onConfirm(DialogInterface dialog) {
					// 确定
					new NewUserApi().delorder(token, orderid,
							new GartelorJsonHttpResponseHandler() {
								@Override
								public void onSuccess(JSONObject json) {
									showMsg(json.getString("msg"));
									if (json.getIntValue("code") == 100) {
										finish();
									}
								}
							});
					dialog.dismiss();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show("提示", "您确定要取消此订单吗？");
			break;
		case com.gartelor.platform.R.id.tv_yhdetail:
			// tag holds whether the discount detail list is expanded. It starts false, so the
			// first click shows the list.
			if(!tag){
				tag = true;
				lay_yhxq.setVisibility(View.VISIBLE);
			}else{
				tag = false;
				lay_yhxq.setVisibility(View.GONE);
			}
			break;
		// Group-buy orders open the group detail screen with pid parsed as an int. Other order
		// types open the coupon detail screen with couponid.
		case com.gartelor.platform.R.id.lay_list:
			if(ordertype==3){
				Intent mIntent= new Intent(QlTicketDetailActivity.this,GrouponDetailActivity.class);
				mIntent.putExtra("pid", Integer.valueOf(pid));
				startActivity(mIntent);
			}else{
				Intent inte = new Intent(QlTicketDetailActivity.this,
						QuanDetailActivity.class);
				inte.putExtra("couponid", couponid);
				startActivity(inte);
			}
			break;
		case com.gartelor.platform.R.id.btn_tuikuan:
			Intent t = new Intent(QlTicketDetailActivity.this, TuikuanActivity.class);
			// The refund screen receives the order id as a string, while the payment screen
			// receives it as an int.
			t.putExtra("orderid", String.valueOf(orderid));
			startActivity(t);
			break;
		}
	}
	// 全局
	JSONObject info;
	boolean tag = false;
}
