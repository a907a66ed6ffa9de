/*
 * Shows the details of one fuel-card top-up order, picked by the orderid intent extra. onCreate
 * builds a signed request for that order, and the shared handler fills the card, product, time and
 * amount views from the reply. It also chooses which payment rows to show from the order status.
 * Status 0 reveals the pay/cancel bar. The click handler either confirms and sends a delete
 * request, hands the order id to OrderPayActivity, or expands and collapses the list of discount
 * details. The token field is rebuilt before each request from the same parameter string.
 */
package com.gartelor.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JiayoukaDetailActivity extends TitleActivity implements View.OnClickListener {
	/**
	 * Key of the int extra that IntentInjector copies into orderid. Callers must put an int under
	 * this key.
	 */
	public static final String ORDERID_ID = "orderid";
	@ViewInjector(id = com.gartelor.platform.R.id.tv_cardno)
	public TextView tv_cardno;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_username)
	public TextView tv_username;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_title)
	public TextView tv_title;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_dingdan)
	public TextView tv_dingdan;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_call)
	public TextView tv_call;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_buytime)
	public TextView tv_buytime;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_paytime)
	public TextView tv_paytime;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_num)
	public TextView tv_num;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_stu)
	public TextView tv_stu;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_yueepay)
	public TextView tv_yueepay;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_zaixianpay)
	public TextView tv_zaixianpay;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_paytypename)
	public TextView tv_paytypename;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_yhmoney)
	public TextView tv_yhmoney;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_yhdetail, click = true)
	public TextView tv_yhdetail;
	@ViewInjector(id = com.gartelor.platform.R.id.lay_yhxq)
	public LinearLayout lay_yhxq;
	@ViewInjector(id = com.gartelor.platform.R.id.btn_del, click = true)
	public Button btn_del;
	@ViewInjector(id = com.gartelor.platform.R.id.btn_buy, click = true)
	public Button btn_buy;
	@ViewInjector(id = com.gartelor.platform.R.id.lay_buy)
	public LinearLayout lay_buy;
	@ViewInjector(id = com.gartelor.platform.R.id.iv_down)
	public ImageView iv_down;
	/**
	 * The same id goes into the signed string and into the request itself, so both always carry
	 * the same value.
	 */
	@IntentInjector(key = ORDERID_ID)
	private int orderid;
	private String token, pid;
	int ordertype;
	String couponid;

	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Formats server timestamps. They arrive in seconds and are multiplied by 1000 before being
	 * wrapped in a Date.
	 */
	private static final DateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Keeps at most two decimals and drops trailing zeros: 12.0 gives "12", 4.5 gives "4.5", 3.456
	 * gives "3.46".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("订单详情");
		loadData();
	}

	/**
	 * The MD5 depends on the exact text, so renaming, reordering or changing the case of any
	 * parameter here produces a different token.
	 */
	private void loadData() {
		// request signature: MD5 over the request parameters followed by the app key
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&ORDERID=" + orderid + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
		new NewUserApi().userorderdetail(token, orderid, handler);
	}

	/**
	 * Null until the first onSuccess. onFinish reads it to decide whether the screen has anything
	 * to show.
	 */
	JSONObject info;

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
			// Closes the screen only when no JSON reply was parsed at all. A reply with a code
			// other than 100 still sets info, so the screen stays open showing just the server
			// message.
			if (info == null) {
				showMsg("暂无数据");
				finish();
			}
		}

		@Override
		public void onSuccess(JSONObject json) {
			info = json;
			// Code 100 is the success code. Any other code shows the server's msg and fills no
			// views.
			if (json.getIntValue("code") != 100) {
				showMsg(json.getString("msg"));
			} else {
				Log.i("linky", json.toString());
				JSONObject data = json.getJSONObject("data");
				JSONObject orderinfo = data.getJSONObject("orderInfo");
				ordertype = orderinfo.getIntValue("ordertype");
				// Status 0 means unpaid. Only then is the bar with the buy and cancel buttons made
				// visible.
				if (orderinfo.getIntValue("status") == 0) {
					lay_buy.setVisibility(View.VISIBLE);
				}
				JSONArray orderDetail = data.getJSONArray("orderDetail");
				// Only the first entry of orderDetail is shown. An empty array here throws inside
				// the handler.
				JSONObject detail = orderDetail.getJSONObject(0);

				tv_cardno.setText("充值卡号：" + detail.getString("cardno"));
				tv_username.setText("持卡姓名：" + detail.getString("cardname"));
				tv_title.setText("充值产品：" + detail.getString("title"));
				// Seconds to milliseconds, for example 1700 becomes 1700000.
				long buy = orderinfo.getLongValue("time") * 1000;
				long pay = orderinfo.getLongValue("paytime") * 1000;
				tv_dingdan.setText("订单编号：" + orderinfo.getString("orderno"));
				tv_call.setText("购买手机：" + orderinfo.getString("mobile"));
				tv_buytime.setText("下单时间：" + date.format(new Date(buy)));

				tv_num.setText("购买数量：" + orderinfo.getString("productnum"));
				// The discount is the list price minus the charged amount: totalamount 100 and
				// amount 95.5 show "4.5".
				tv_yhmoney.setText("优惠金额：" + decimalFormat.format(orderinfo.getDoubleValue("totalamount") - orderinfo.getDoubleValue("amount")) + "元");

				num = orderinfo.getString("productnum");
				money = decimalFormat.format(orderinfo.getDoubleValue("amount"));
				// Unpaid orders show only the amount due. Completed orders show payment method,
				// time and the split between wallet and online payment. Other statuses keep the
				// layout defaults for these rows until the switch below.
				if (orderinfo.getIntValue("status") == 0) {
					tv_paytime.setVisibility(View.GONE);
					tv_yueepay.setText("应付金额：" + money + "元");
					tv_zaixianpay.setVisibility(View.GONE);
					tv_paytypename.setVisibility(View.GONE);
				} else if (orderinfo.getIntValue("status") == 1) {
					tv_paytypename.setText("支付方式：" + orderinfo.getString("paytypename"));
					tv_paytime.setText("支付时间：" + date.format(new Date(pay)));
					tv_yueepay.setText("余额支付：" + decimalFormat.format(orderinfo.getDoubleValue("walletamount")) + "元");
					tv_zaixianpay.setText("在线支付：" + decimalFormat.format(orderinfo.getDoubleValue("linepayamount")) + "元");
				}
				// A missing or malformed saveinfo throws into the empty catch. This skips the
				// discount list without touching the rest of the screen, but any rows already
				// added stay.
				try {
					JSONArray saveinfo = data.getJSONArray("saveinfo");
					// An empty array also leaves the detail toggle and arrow hidden.
					if (saveinfo != null && !saveinfo.toString().equals("[]")) {
						tv_yhdetail.setVisibility(View.VISIBLE);
						iv_down.setVisibility(View.VISIBLE);
						for (int i = 0; i < saveinfo.size(); i++) {
							JSONObject item = saveinfo.getJSONObject(i);
							// Each discount line becomes an orange TextView appended to lay_yhxq.
							// That container's visibility is switched by the tv_yhdetail click.
							TextView text = new TextView(JiayoukaDetailActivity.this);
							text.setText(item.getString("detail"));
							text.setTextColor(getResources().getColor(R.color.orange));
							lay_yhxq.addView(text);
						}
					}
				} catch (Exception e) {
				}
				// Status 2 also hides every payment row. Codes other than 0, 1, 2, 3 and 5 fall to
				// the default label.
				switch (orderinfo.getIntValue("status")) {
				case 0:
					tv_stu.setText("订单状态：未付款");
					break;
				case 1:
					tv_stu.setText("订单状态：已完成");
					break;
				case 2:
					tv_stu.setText("订单状态：已退款");
					tv_paytime.setVisibility(View.GONE);
					tv_yueepay.setVisibility(View.GONE);
					tv_zaixianpay.setVisibility(View.GONE);
					tv_paytypename.setVisibility(View.GONE);
					break;
				case 3:
					tv_stu.setText("订单状态：已取消");
					break;
				case 5:
					tv_stu.setText("订单状态：退款中");
					break;
				default:
					tv_stu.setText("订单状态：无");
					break;
				}
			}
		}
	};
	String num = "", money = "", name = "", pic = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.gartelor.platform.R.id.btn_del:
			// Rebuilt from the same string as in loadData, because the delete request is signed
			// over the same parameters.
			token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&ORDERID=" + orderid + "&USER_TOKEN="
					+ ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
			QDialog dialog = new QDialog(this);
			dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {
					// The delete call is made only after the user confirms. Its msg is always
					// shown, and the screen closes only on code 100.
					new NewUserApi().delorder(token, orderid, new GartelorJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject json) {
							showMsg(json.getString("msg"));
							if (json.getIntValue("code") == 100) {
								finish();
							}
						}
					});
					// The dialog is dismissed right away, without waiting for the server reply.
					dialog.dismiss();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show("提示", "您确定要取消此订单吗？");
			break;
		case com.gartelor.platform.R.id.btn_buy:
			// Passes the order id with tag "card" to the payment screen, then finishes so that
			// Back does not return to this unpaid view.
			Intent i = new Intent();
			i.putExtra("orderid", orderid);
			i.putExtra("tag", "card");
			i.setClass(this, OrderPayActivity.class);
			startActivity(i);
			finish();
			break;
		case com.gartelor.platform.R.id.tv_yhdetail:
			// tag records whether the discount list is expanded. Each click flips it together with
			// the visibility of lay_yhxq.
			if (!tag) {
				tag = true;
				lay_yhxq.setVisibility(View.VISIBLE);
			} else {
				tag = false;
				lay_yhxq.setVisibility(View.GONE);
			}

		default:
			break;
		}

	}

	/**
	 * Starts false, matching a collapsed discount list.
	 */
	boolean tag = false;
}
