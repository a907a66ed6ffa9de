/*
 * Confirms and pays one order. onCreate reads order and delivery fields from the intent and
 * requests the order's payment details, then shows the amount, channel and card. btn_code asks for
 * an SMS code and starts a 60-second resend countdown. btn_ok submits the payment, and the
 * returned status decides the next step: poll, report success, hand off to UnionPay, WeChat or a
 * web page, or open a card screen. Each request carries a token, which is the MD5 of KEY=value
 * pairs in a fixed order followed by HomeActivity.key. Every success path ends in satrtPaySuccess.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.text.DecimalFormat;

public class OrderNewActivity extends TitleActivity implements
		View.OnClickListener {

	/**
	 * Kept so the response handlers can start activities from inside their callbacks.
	 */
	private Context context;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_price)
	private TextView tv_price;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_cardno)
	private TextView tv_cardno;
	@ViewInjector(id = com.gartelor.platform.R.id.tv_order_no)
	private TextView tv_order_no;
	@ViewInjector(id = com.gartelor.platform.R.id.iv_bark)
	private ImageView iv_bark;
	@ViewInjector(id = com.gartelor.platform.R.id.lay_pag)
	private LinearLayout lay_pag;
	@ViewInjector(id = com.gartelor.platform.R.id.lay_code)
	private LinearLayout lay_code;

	@ViewInjector(id = com.gartelor.platform.R.id.et_psw)
	private EditText et_psw;
	@ViewInjector(id = com.gartelor.platform.R.id.et_code)
	private EditText et_code;

	@ViewInjector(click = true, id = com.gartelor.platform.R.id.btn_ok)
	private Button btn_ok;

	@ViewInjector(click = true, id = com.gartelor.platform.R.id.btn_code)
	private Button btn_code;

	private String token;
	private String orderid;
	private String paytype = "";
	private String wall;
	private String cardid;
	private String password = "";
	private String code = "";

	private DecimalFormat decimalFormat = new DecimalFormat("#.##");

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("支付订单");
		context = this;
		// Passes the network error view to the base class.
		setNetworkErrorView(findViewById(com.gartelor.platform.R.id.network_error));
		orderid = getIntent().getStringExtra("orderid");
		paytype = getIntent().getStringExtra("paytype");
		wall = getIntent().getStringExtra("wall");
		cardid = getIntent().getStringExtra("cardid");

		// These delivery fields are used only in the subpay signature and request.
		distribution = getIntent().getStringExtra("distribution");
		distributionid = getIntent().getStringExtra("distributionid");
		foolr = getIntent().getStringExtra("foolr");
		distruename = getIntent().getStringExtra("distruename");
		dismobile = getIntent().getStringExtra("dismobile");

		// The payment-details request starts before the WeChat API is registered.
		pay();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

	}

	/**
	 * Signs card, city, client type, order, pay type, user token, user id and wall flag, then
	 * sends the same values to confirmPay; the reply goes to handler.
	 */
	void pay() {
		token = MD5Util.getMD5String("CARDID=" + cardid + "&CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android"
				+ "&ORDERID="
				+ orderid
				+ "&PAYTYPE="
				+ paytype
				+ "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid() + "&WALL=" + wall + "&" + HomeActivity.key);
		new OrderApi().confirmPay(token, orderid, paytype, wall, cardid,
				handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Submit reads the password and SMS code and signs the largest set of fields, which adds
		// the delivery fields, PAYPWD and SMSCODE.
		case com.gartelor.platform.R.id.btn_ok:
			password = et_psw.getText().toString();
			code = et_code.getText().toString();
			token = MD5Util
					.getMD5String("CARDID="
							+ cardid
							+ "&CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android"
							+ "&DISMOBILE="
							+ dismobile
							+ "&DISTRIBUTION="
							+ distribution
							+ "&DISTRIBUTIONID="
							+ distributionid
							+ "&DISTRUENAME="
							+ distruename
							+ "&FOOLR="
							+ foolr
							+ "&ORDERID="
							+ orderid
							+ "&PAYPWD="
							+ password
							+ "&PAYTYPE="
							+ paytype
							+ "&SMSCODE="
							+ code
							+ "&USER_TOKEN="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUser_token()
							+ "&USERID="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUserid() + "&WALL="
							+ wall + "&" + HomeActivity.key);
			new OrderApi().subpay(token, orderid, paytype, wall, cardid,
					password, code, distribution, distributionid, foolr,
					distruename, dismobile, subpay_handler);
			break;
		// Sending a code reads only the password; its signed string leaves out PAYTYPE, SMSCODE
		// and the delivery fields.
		case com.gartelor.platform.R.id.btn_code:
			password = et_psw.getText().toString();
			token = MD5Util
					.getMD5String("CARDID="
							+ cardid
							+ "&CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android"
							+ "&ORDERID="
							+ orderid
							+ "&PAYPWD="
							+ password
							+ "&USER_TOKEN="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUser_token()
							+ "&USERID="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUserid() + "&WALL="
							+ wall + "&" + HomeActivity.key);

			new OrderApi().sendBankCode(token, orderid, wall, cardid, password,
					code_handler);
			break;
		}
	}

	/**
	 * Shows progress while the order is confirmed. On code 100 it fills in the order number and
	 * the amount, which is formatted with "#.##", so 12.5 shows as "12.5" and 12.0 as "12".
	 */
	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		public void onStart() {
			showProgress();
		};

		@Override
		public void onFinish() {
			hideProgress();
		}

		@Override
		public void onSuccess(JSONObject jo) {
			Log.i("linky", jo.toString());
			int retCode = jo.getIntValue("code");
			if (retCode != 100) {
				showMsg(jo.getString("msg"));
			} else {

				JSONObject data = jo.getJSONObject("data");

				JSONObject orderinfo = data.getJSONObject("orderinfo");
				tv_order_no.setText("订单编号：" + orderinfo.getString("orderno"));

				tv_price.setText("支付金额：￥"
						+ decimalFormat.format(orderinfo
								.getDoubleValue("amount")));
				// If cardinfo is missing or cannot be read, the catch falls back to the channel
				// name alone.
				try {

					JSONObject cardinfo = data.getJSONObject("cardinfo");
					if (!cardinfo.equals("")) {
						tv_cardno.setText(orderinfo.getString("channelname")
								+ " 尾号" + cardinfo.getString("cardno"));
					} else {
						tv_cardno.setText(orderinfo.getString("channelname"));
					}
				} catch (Exception e) {

					tv_cardno.setText(orderinfo.getString("channelname"));
				}
				// The icon is chosen in this order: wechatapp first; otherwise a wall value of
				// "true" shows the balance icon and lay_pag; otherwise the logo is loaded from
				// channelLogo.
				if (data.getString("paytype").equals("wechatapp"))
					iv_bark.setBackgroundResource(com.gartelor.platform.R.drawable.pay_channel_weixin);
				else if (data.getString("wall").equals("true")) {
					iv_bark.setBackgroundResource(com.gartelor.platform.R.drawable.ql_bag);
					lay_pag.setVisibility(View.VISIBLE);
					tv_cardno.setText("奇龙余额支付");
				} else {
					ImageRender.newrenderMain(
							orderinfo.getString("channelLogo"), iv_bark);
				}
				// The SMS code row is shown only for uniontokensms.
				if (data.getString("paytype").equals("uniontokensms")) {
					lay_code.setVisibility(View.VISIBLE);
				}
				// Wall plus a non-empty paytype means a split payment, and this replaces the price
				// and card text set above. For example, wallPayAmount 10 with linePayAmount 5.5
				// shows "余额支付：￥10 + <channel>支付：￥5.5".
				if (data.getString("wall").equals("true")
						&& !data.getString("paytype").equals("")) {
					tv_price.setText("余额支付：￥"
							+ decimalFormat.format(orderinfo
									.getDoubleValue("wallPayAmount"))
							+ " + "
							+ orderinfo.getString("channelname") + "支付：￥"
							+ decimalFormat.format(orderinfo
									.getDoubleValue("linePayAmount")));
					tv_cardno.setText("余额支付+"
							+ orderinfo.getString("channelname"));
				}
			}
		}

	};

	/**
	 * Disables btn_code while the request is in flight. The server message is shown either way.
	 * Code 100 starts a 60000 ms countdown with 1000 ms ticks; anything else re-enables the button
	 * at once.
	 */
	private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler() {

		public void onStart() {
			btn_code.setEnabled(false);
			btn_code.setText("正在发送..");
		};

		@Override
		public void onSuccess(JSONObject jo) {
			showMsg(jo.getString("msg"));
			int retCode = jo.getIntValue("code");
			if (retCode != 100) {
				btn_code.setEnabled(true);
				btn_code.setText("重新发送");
			} else {
				tc = new TimeCount(60000, 1000);
				tc.start();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
			btn_code.setEnabled(true);
			btn_code.setText("重新发送");
		}

	};
	String distribution;
	String distributionid;
	String foolr;
	String distruename;
	String dismobile;

	/**
	 * Payment statuses: 1 means pending, so polling starts after 3 s; 2 is success; 3 hands off to
	 * an external payment; 4 opens the card screen. Any other status leaves btn_ok disabled.
	 */
	private GartelorJsonHttpResponseHandler subpay_handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onStart() {
			btn_ok.setEnabled(false);
			btn_ok.setText("正在支付..");
		}

		@Override
		public void onFailure(Throwable error, String content) {
			btn_ok.setEnabled(true);
			btn_ok.setText("立即支付");
		}

		@Override
		public void onSuccess(JSONObject jo) {
			Log.i("linky", jo.toString());
			int retCode = jo.getIntValue("code");
			if (retCode != 100) {
				showMsg(jo.getString("msg"));
				btn_ok.setEnabled(true);
				btn_ok.setText("立即支付");
			} else {
				JSONObject data = jo.getJSONObject("data");
				switch (data.getIntValue("status")) {
				case 1:
					handler_time.postDelayed(runnable, 3000);
					break;
				case 2:
					satrtPaySuccess();
					break;
				case 3:
					if (paytype.equals("unionapp")) {
						JSONObject payurl = data.getJSONObject("payurl");
						UPPayAssistEx.startPayByJAR(OrderNewActivity.this,
								PayActivity.class, null, null,
								payurl.getString("tn"), "00");
					} else if (paytype.equals("wechatapp")) {
						JSONObject payurl = data.getJSONObject("payurl");
						PayReq request = new PayReq();
						request.appId = payurl.getString("appid");
						request.partnerId = payurl.getString("mchid");
						request.prepayId = payurl.getString("prepayid");
						request.packageValue = "Sign=WXPay";
						request.nonceStr = payurl.getString("noncestr");
						request.timeStamp = payurl.getString("timestamp");
						request.sign = payurl.getString("sign");
						msgApi.sendReq(request);
						finish();
					} else {
						String url = data.getString("payurl");
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(OrderNewActivity.this,
								WebViewActivity.class);
						startActivityForResult(intent, 1);

					}
					break;
				// Opens BackCardActivity with the order id and the incoming tag, then closes this
				// screen.
				case 4:
					Intent mIntent = new Intent();
					mIntent.setClass(context, BackCardActivity.class);
					mIntent.putExtra("orderid", orderid);
					mIntent.putExtra("tag", getIntent().getStringExtra("tag"));
					context.startActivity(mIntent);
					finish();
					break;
				}
			}
		}
	};

	private Handler handler_time = new Handler();
	/**
	 * Calls update and reposts itself every 3000 ms until it is removed, either in update when a
	 * final status arrives or in onDestroy.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			update();
			handler_time.postDelayed(this, 3000);
		}
	};

	@Override
	protected void onDestroy() {
		// Stops polling so update does not keep running after the screen is gone.
		handler_time.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * Signs city, client type, order, user token and user id for timecheck. A code other than 100
	 * stops polling. Status 2 stops polling and reports success, status 3 stops it with a failure
	 * message, and any other status lets polling continue.
	 */
	void update() {
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android"
				+ "&ORDERID=" + orderid
				+ "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid() + "&" + HomeActivity.key);
		new OrderApi().timecheck(token, orderid,
				new GartelorJsonHttpResponseHandler() {

					public void onStart() {
						btn_ok.setEnabled(false);
						btn_ok.setText("正在支付..");
					};

					@Override
					public void onSuccess(JSONObject jo) {
						Log.i("linky", jo.toString());
						int retCode = jo.getIntValue("code");
						if (retCode != 100) {
							handler_time.removeCallbacks(runnable);
							showMsg(jo.getString("msg"));
							btn_ok.setEnabled(true);
							btn_ok.setText("立即支付");
						} else {
							JSONObject data = jo.getJSONObject("data");

							switch (data.getIntValue("status")) {
							case 2:
								handler_time.removeCallbacks(runnable);
								satrtPaySuccess();
								break;
							case 3:
								showMsg("支付失败");
								handler_time.removeCallbacks(runnable);
								break;
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A network failure only re-enables the button; the posted runnable stays
						// scheduled.
						btn_ok.setEnabled(true);
						btn_ok.setText("立即支付");
					}

				});
	}

	/**
	 * Countdown for resending the SMS code. Each tick shows the remaining whole seconds, so 42500
	 * ms left shows 42.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tc.cancel();
			btn_code.setEnabled(true);
			btn_code.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * The current countdown; a new one replaces it after each successful code send.
	 */
	TimeCount tc;

	/**
	 * Request code 10 with a pay_result of success or cancel returns early. For request code 1,
	 * RESULT_CANCELED reports a cancel, and result code 1 shows msg and succeeds when ret is true.
	 * Every other path, including other pay_result values, falls through to the failure message.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消

		if (requestCode == 10 && data != null) {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				showMsg("支付成功");
				satrtPaySuccess();
				return;
			} else if (str.equalsIgnoreCase("cancel")) {
				showMsg("取消支付");
				return;
			}
		}
		if (requestCode == 1) {
			switch (resultCode) {
			case RESULT_CANCELED:
				showMsg("取消支付");
				return;
			case 1:
				String msg = data.getStringExtra("msg");
				showMsg(msg);
				boolean ret = data.getBooleanExtra("ret", false);
				if (ret) {
					satrtPaySuccess();
					return;
				}

				break;

			default:
				break;
			}
		}
		showMsg("支付失败");

	}

	/**
	 * Created when the activity is constructed, with the activity as context, and registered in
	 * onCreate before sendReq is used.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Broadcasts the "success" action, then opens PayCardSuccess with the order id and tag and
	 * closes this screen.
	 */
	public void satrtPaySuccess() {
		// 发广播
		Intent intent = new Intent("success");
		sendBroadcast(intent);
		Intent i = new Intent();
		i.setClass(OrderNewActivity.this, PayCardSuccess.class);
		i.putExtra("orderid", orderid);
		i.putExtra("tag", getIntent().getStringExtra("tag"));
		startActivity(i);
		finish();
	}
}
