/*
 * Shows the detail of one phone top-up order and lets the user pay for it or cancel it. onCreate
 * sets the title and calls loadData, which signs the request and asks NewUserApi for the order;
 * the shared handler then fills every view from the response. The status value decides which
 * payment rows are shown and whether the buy bar appears. The click handler toggles the discount
 * list, opens OrderPayActivity, or confirms cancellation through delorder. The token field is
 * rebuilt before each request from the same fields, so load and cancel send the same signature.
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

/**
 * 话费订单详情
 */
public class MobileDetailActivity extends TitleActivity implements
		View.OnClickListener {
	@ViewInjector(id = com.gartelor.platform.R.id.tv_title)
	public TextView tv_title;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_cardno)
	public TextView tv_cardno;
	@ViewInjector(id = com.gartelor.platform.R.id.btn_buy, click = true)
	public Button btn_buy;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_num)
	public TextView tv_num;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_yhmoney)
	public TextView tv_yhmoney;
	@ViewInjector(id = com.gartelor.platform.R.id.lay_buy)
	public LinearLayout lay_buy;

	@ViewInjector(id = com.gartelor.platform.R.id.tv_stu)
	public TextView tv_stu;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_dingdan)
	public TextView tv_dingdan;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_call)
	public TextView tv_call;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_buytime)
	public TextView tv_buytime;

	@ViewInjector(id = com.gartelor.platform.R.id.tv_paytypename)
	public TextView tv_paytypename;

	@ViewInjector(id = com.gartelor.platform.R.id.tv_paytime)
	public TextView tv_paytime;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_zaixianpay)
	public TextView tv_zaixianpay;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_yueepay)
	public TextView tv_yueepay;
	@ViewInjector(id = com.gartelor.platform.R.id.btn_del, click = true)
	public Button btn_del;
	
	@ViewInjector(id = com.gartelor.platform.R.id.tv_yhdetail, click = true)
	public TextView tv_yhdetail;
	@ViewInjector(id = com.gartelor.platform.R.id.iv_down)
	public ImageView iv_down;
	@ViewInjector(id = com.gartelor.platform.R.id.lay_yhxq)
	public LinearLayout lay_yhxq;
	
	/**
	 * Filled from the launching intent under ORDERID_ID; it goes into both the signature and the
	 * API calls.
	 */
	@IntentInjector(key = ORDERID_ID)
	private int orderid;
	public static final String ORDERID_ID = "orderid";
	private String pid;
	private String token;
	/**
	 * Static and shared by all instances; SimpleDateFormat is not thread-safe, so use it only on
	 * the UI thread, as the handler callbacks here do.
	 */
	private static final DateFormat date = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initTitle("订单详情");
		loadData();

	}

	private void loadData() {
		// The signature is the MD5 of the request parameters, with keys in alphabetical order
		// joined by &, followed by HomeActivity.key. Changing the order or the spelling of any key
		// gives a different hash.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android" + "&ORDERID=" + orderid + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		new NewUserApi().mobileorderdetail(this.token, orderid, handler);
	}

	/**
	 * Shared response handler for loadData: progress is shown on start and hidden on finish,
	 * whatever the outcome.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
			// info is set only in onSuccess, so a request that never reached onSuccess closes the
			// screen with a notice. A reply whose code is not 100 still sets info, so the screen
			// stays open with the server message.
			if (info == null) {
				showMsg("暂无数据");
				finish();
			}
		}

		@Override
		public void onSuccess(JSONObject json) {

			MobileDetailActivity.this.info = json;
			// A code of 100 means success; any other code shows the server's msg and leaves the
			// views empty.
			if (json.getIntValue("code") != 100) {
				showMsg(json.getString("msg"));
			} else {
				Log.i("linky", json.toString());
				JSONObject data = json.getJSONObject("data");
				JSONObject orderinfo = data.getJSONObject("orderInfo");
				ordertype = orderinfo.getIntValue("ordertype");
				if (orderinfo.getIntValue("status") == 0) {
					lay_buy.setVisibility(View.VISIBLE);
				}
				JSONArray orderDetail = data.getJSONArray("orderDetail");
				// Only the first detail entry is read; an empty orderDetail array makes this call
				// fail.
				JSONObject detail = orderDetail.getJSONObject(0);
				tv_cardno.setText("充值号码：" + detail.getString("remobile"));
				tv_title.setText("充值产品：" + detail.getString("title"));

				// The server sends times in seconds, while Date expects milliseconds; for example,
				// time 1000 becomes 1,000,000 ms.
				long buy = orderinfo.getLongValue("time") * 1000L;
				long pay = orderinfo.getLongValue("paytime") * 1000L;
				tv_dingdan.setText("订单编号：" + orderinfo.getString("orderno"));
				tv_call.setText("购买手机：" + orderinfo.getString("mobile"));
				tv_buytime.setText("下单时间：" + date.format(new Date(buy)));
				tv_num.setText("购买数量：" + orderinfo.getString("productnum"));
				// The discount is totalamount minus amount, formatted with at most two decimals;
				// for example, 50.0 − 49.9 = 0.10000000000000142 prints as "0.1", and an equal
				// pair prints "0".
				tv_yhmoney.setText("优惠金额："
						+ decimalFormat.format(orderinfo
								.getDoubleValue("totalamount")
								- orderinfo.getDoubleValue("amount")) + "元");
				
				
				num = orderinfo.getString("productnum");
				money = decimalFormat.format(orderinfo.getDoubleValue("amount"));
				// Status 0 (unpaid) shows only the amount due. Status 1 fills the payment method,
				// payment time and the wallet and online parts. Other statuses keep these rows as
				// laid out, except where the switch below hides them.
				if (orderinfo.getIntValue("status") == 0) {
					tv_paytime.setVisibility(View.GONE);
					tv_yueepay.setText("应付金额：" + money + "元");
					tv_zaixianpay.setVisibility(View.GONE);
					tv_paytypename.setVisibility(View.GONE);
				} else if (orderinfo.getIntValue("status") == 1) {
					tv_paytypename.setText("支付方式："
							+ orderinfo.getString("paytypename"));
					tv_paytime.setText("支付时间：" + date.format(new Date(pay)));
					tv_yueepay.setText("余额支付："
							+ decimalFormat.format(orderinfo
									.getDoubleValue("walletamount")) + "元");
					tv_zaixianpay.setText("在线支付："
							+ decimalFormat.format(orderinfo
									.getDoubleValue("linepayamount")) + "元");
				}
				// A missing saveinfo makes the loop throw, and the empty catch then leaves the
				// discount section hidden and unfilled. An array serialised as "[]" counts as
				// empty.
				try {
					JSONArray saveinfo = data.getJSONArray("saveinfo");
					if(saveinfo!=null&&!saveinfo.toString().equals("[]")){
						tv_yhdetail.setVisibility(View.VISIBLE);
						iv_down.setVisibility(View.VISIBLE);
					}
					for (int i = 0; i < saveinfo.size(); i++) {
						JSONObject onesave = saveinfo.getJSONObject(i);
						// Each discount entry becomes one orange TextView appended to lay_yhxq.
						// That list stays hidden until tv_yhdetail is tapped.
						TextView tv_one=new TextView(MobileDetailActivity.this);
						tv_one.setText(onesave.getString("detail"));
						tv_one.setTextColor(getResources().getColor(R.color.orange));
						lay_yhxq.addView(tv_one);
					}
					
				} catch (Exception e) {
				}
				switch (orderinfo.getIntValue("status")) {
				case 0:
					tv_stu.setText("订单状态：未付款");
					break;
				case 1:
					tv_stu.setText("订单状态：已完成");
					break;
				// Refunded (2) and processing (4) orders hide all payment rows, including ones
				// filled by the status-1 branch above.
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
				case 4:
					tv_stu.setText("订单状态：订单处理中");
					tv_paytime.setVisibility(View.GONE);
					tv_yueepay.setVisibility(View.GONE);
					tv_zaixianpay.setVisibility(View.GONE);
					tv_paytypename.setVisibility(View.GONE);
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
	String num="";
	String money="";
	String name="";
	String pic="";
	/**
	 * The last response body, whatever its code; onFinish uses it to tell whether any reply
	 * arrived.
	 */
	JSONObject info;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.gartelor.platform.R.id.tv_yhdetail:
			// tag records whether the discount list is expanded, and each tap flips it.
			if(!tag){
				tag=true;
				lay_yhxq.setVisibility(View.VISIBLE);
			}else{
				tag=false;
				lay_yhxq.setVisibility(View.GONE);
			}
			
			break;
		// Opens the payment screen with this order id and the "mobile" tag, then closes this
		// screen, so Back from payment does not return to this stale detail.
		case com.gartelor.platform.R.id.btn_buy:
			Intent i = new Intent();
			i.putExtra("orderid", orderid);
			i.putExtra("tag", "mobile");
			i.setClass(MobileDetailActivity.this, OrderPayActivity.class);
			startActivity(i);
			finish();
			break;

		case com.gartelor.platform.R.id.btn_del:
			// Rebuilt here so the cancel request carries a signature for this order, with the same
			// key order as in loadData.
			token = MD5Util.getMD5String("CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android" + "&ORDERID=" + orderid
					+ "&USER_TOKEN="
					+ ((GartelorApplication) getApplication()).getUser_token()
					+ "&USERID="
					+ ((GartelorApplication) getApplication()).getUserid() + "&"
					+ HomeActivity.key);
			QDialog dialog = new QDialog(MobileDetailActivity.this);
			dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {
					// The dialog is dismissed right after the request is sent, without waiting for
					// the reply. The screen closes only when the reply code is 100, and the
					// message is shown in either case.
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
		default:
			break;
		}
	}

	/**
	 * False while the discount list is collapsed; it starts collapsed.
	 */
	boolean tag=false;

	private DateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd");
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");
	int ordertype;
	
	String couponid;
	
}
