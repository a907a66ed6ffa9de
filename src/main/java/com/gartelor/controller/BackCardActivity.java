/*
 * Takes a bank card number for quick payment of an order and shows the bank's logo and name once
 * six characters are typed. It then checks whether the card is already bound and, if not, opens
 * the binding and payment page in WebViewActivity. The order id comes from the launching intent
 * and is passed to the web page and to the success screen. The outcome returns through
 * onActivityResult. On success a "success" broadcast is sent, PayCardSuccess opens and this screen
 * closes.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.R;
import com.gartelor.platform.api.BaseApi;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;

public class BackCardActivity extends TitleActivity implements View.OnClickListener {
	@ViewInjector(id = R.id.et_no)
	private EditText et_no;
	@ViewInjector(click = true, id = R.id.btn_ok)
	private Button btn_ok;
	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;
	@ViewInjector(id = R.id.iv_bark)
	private ImageView iv_bark;
	private String orderid;
	/**
	 * The path ends with '?' because pay() appends the parameters directly after it.
	 */
	private static final String url_toBindUnionpayFastCard = "/pay/toBindUnionpayFastCard?";
	private String token;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("快捷支付");
		setNetworkErrorView(findViewById(R.id.network_error));
		orderid = this.getIntent().getStringExtra("orderid");
		et_no.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This fires whenever the length is exactly 6, so typing the sixth character, or
				// deleting back from seven to six, each sends a new card-type lookup.
				if (s.toString().length() == 6) {
					getcardtype();
				}
				// Under six characters, the logo and name from an earlier lookup are hidden; at
				// seven or more they stay as they were.
				if(s.toString().length()<6){
					iv_bark.setVisibility(View.INVISIBLE);
					tv_name.setVisibility(View.INVISIBLE);
				}
				// The confirm button needs at least 14 characters: a 13-character entry keeps it
				// disabled, and the 14th enables it.
				btn_ok.setEnabled(s.toString().length()>13);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	void getcardtype() {
		// MD5 of the card number, city, client type, user token and user id, in this order,
		// followed by HomeActivity.key.
		token = MD5Util.getMD5String("ACCNO=" + et_no.getText().toString()
				+ "&CITY_ID=" + AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android" + "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid() + "&" + HomeActivity.key);
		new OrderApi().getcardtype(token, et_no.getText().toString(),
				getcard_handler);
	}
	/**
	 * Builds a URL that carries the digest and the same values as parameters, then opens it in
	 * WebViewActivity with request code 1, which onActivityResult handles.
	 */
	void pay() {
		token = MD5Util.getMD5String("CARDNUMBER="
				+ et_no.getText().toString() + "&CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android" + "&ORDERID=" + orderid
				+ "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid() + "&" + HomeActivity.key);
		RequestParams params = new RequestParams();
		params.put("api_token", token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("user_token",
				((GartelorApplication) GartelorApplication.getAppContext())
						.getUser_token());
		params.put("userid",
				((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid());
		params.put("orderid", orderid);
		params.put("cardNumber", et_no.getText().toString());
		String url = BaseApi.getFullPath(url_toBindUnionpayFastCard) + params;
		Log.i("linky", "url=" + BaseApi.getFullPath(url_toBindUnionpayFastCard));
		Intent i1 = new Intent();
		i1.putExtra("url", url);
		i1.setClass(this, WebViewActivity.class);
		startActivityForResult(i1, 1);
	}
	void checkcard(){
		// In this digest the card number is signed under the name PARAM.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android"+"&PARAM="+
				et_no.getText().toString()+ "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid() + "&" + HomeActivity.key);
		new OrderApi().checkcard(token, et_no.getText().toString(), checkcard_handler);
	}
	private GartelorJsonHttpResponseHandler getcard_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {
			Log.i("linky", data.toString());
			if (data.getIntValue("code") == 100) {
				JSONObject item = data.getJSONObject("data");
				JSONObject cardInfo=item.getJSONObject("cardInfo");
				iv_bark.setVisibility(View.VISIBLE);
				tv_name.setVisibility(View.VISIBLE);
				ImageRender.newrenderMain(cardInfo.getString("cardlogo"), iv_bark);
				tv_name.setText(cardInfo.getString("title"));
			} else {
				showMsg(data.getString("msg"));
			}
		}
	};
	
	private GartelorJsonHttpResponseHandler checkcard_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {
			Log.i("linky", data.toString());
			if (data.getIntValue("code") == 100) {
				JSONObject item = data.getJSONObject("data");
				// Status 0 means the card is already bound, so the user is told to pay with it
				// directly and the screen closes; any other status continues to pay().
				if (item.getIntValue("status") == 0) {
					showMsg("此卡已绑定，请直接选择付款！");
					finish();
				}else {
					pay();
				}
			} else {
				showMsg(data.getString("msg"));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			checkcard();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 10, a pay_result of success or cancel is handled here; other values
		// drop through to the failure branch below.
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
		// Code 1 is the WebViewActivity started by pay(); a result code of 1 carries the msg and
		// ret extras.
		if (requestCode == 1) {
			switch (resultCode) {
			case RESULT_CANCELED:
				showMsg("取消支付");
				break;
			case 1:
				showMsg(data.getStringExtra("msg"));
				boolean ret = data.getBooleanExtra("ret", false);
				// When ret is false, the case falls through to default, so the server message is
				// followed by the generic failure message.
				if (ret) {
					satrtPaySuccess();
					break;
				}
			default:
				showMsg("支付失败");
				break;
			}
		} else {
			showMsg("支付失败");
		}

	}

	public void satrtPaySuccess() {
		// Sends a broadcast with the action "success", then opens PayCardSuccess with the order id
		// and the tag extra from the launching intent.
		Intent intent = new Intent("success");
		sendBroadcast(intent);
		Intent i = new Intent();
		i.setClass(this, PayCardSuccess.class);
		i.putExtra("orderid", orderid);
		i.putExtra("tag", this.getIntent().getStringExtra("tag"));
		startActivity(i);
		finish();
	}
}
