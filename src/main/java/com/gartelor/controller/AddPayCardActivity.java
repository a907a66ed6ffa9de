/*
 * Payment step of adding a bank card: keeps channel, cardno and truename from the verify step and,
 * on btn_next, opens WebViewActivity at a payment URL with request code 1. onActivityResult turns
 * the page's result into a message. On success, satrtPaySuccess broadcasts "success" and forwards
 * the same three values to AddOverActivity before closing this screen.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.net.http.RequestParams;
import com.gartelor.platform.api.BaseApi;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

/**
 * 
 * 
 * 添加银行卡支付页面
 * 
 */
public class AddPayCardActivity extends TitleActivity implements View.OnClickListener {

	@ViewInjector(id = R.id.btn_next, click = true)
	private Button btn_next;

	private String token;
	private String channel;
	private String cardno;
	private String truename;
	private Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("添加银行卡");
		context = this;
		channel = getIntent().getStringExtra("channel");
		cardno = getIntent().getStringExtra("cardno");
		truename = getIntent().getStringExtra("truename");

	}

	@Override
	public void onClick(View arg0) {
		// "union" builds the payment URL locally. Other channels ask gorecharge for a URL, which
		// is returned in data. Both open WebViewActivity with request code 1.
		if (channel.equals("union")) {
			pay();
		} else {
			// Same signature pattern as pay(): the MD5 of the KEY=value pairs in this fixed order,
			// followed by HomeActivity.key.
			token = MD5Util.getMD5String("CARDNO=" + cardno + "&CHANNEL=" + channel + "&CITY_ID="
					+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&TRUENAME=" + truename
					+ "&USER_TOKEN=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()
					+ "&USERID=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&"
					+ HomeActivity.key);
			new NewUserApi().gorecharge(token, channel, cardno, truename, new GartelorJsonHttpResponseHandler() {

				@Override
				public void onStart() {
					showProgress2("");

				}

				@Override
				public void onFinish() {
					hideProgress2();

				}

				@Override
				public void onSuccess(JSONObject Json) {
					Log.i("linky", Json.toString());

					if (Json.getIntValue("code") != 100) {
						showMsg(Json.getString("msg"));

					} else {
						try {

							Intent intent = new Intent();
							// The data field is used as the URL string itself; because the catch
							// is empty, a failure here shows nothing.
							intent.putExtra("url", Json.getString("data"));
							intent.setClass(context, WebViewActivity.class);
							startActivityForResult(intent, 1);

						} catch (Exception e) {

						}

					}

				}
			});

		}

	}

	/**
	 * Builds the gorecharge URL on the client: the signed parameters are appended, in params'
	 * string form, to the full path, whose trailing ? begins the query, and the web page then
	 * makes the request.
	 */
	void pay() {
		token = MD5Util.getMD5String("CARDNO=" + cardno + "&CHANNEL=" + channel + "&CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&TRUENAME=" + truename + "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&" + HomeActivity.key);
		RequestParams params = new RequestParams();
		params.put("api_token", token);
		params.put("city_id", AreaManager.getInstance().getCityId());
		params.put("client_type", "android");
		params.put("userid", ((GartelorApplication) GartelorApplication.getAppContext()).getUserid());
		params.put("user_token", ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token());
		params.put("channel", channel);
		params.put("cardno", cardno);
		params.put("truename", truename);
		String url = BaseApi.getFullPath(url_gorecharge) + params;

		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.setClass(AddPayCardActivity.this, WebViewActivity.class);
		startActivityForResult(intent, 1);

	}

	private static final String url_gorecharge = "/card/gorecharge?";

	/**
	 * Request code 10 reads a pay_result extra: success or cancel return early, and anything else
	 * falls through. Request code 1, the one this activity starts, returns early on cancel or on
	 * result 1 with ret true. Every other path ends in the payment-failed message; for example,
	 * result 1 with ret false shows the page's msg and then the failure message.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 10 && data != null) {
			String result = data.getExtras().getString("pay_result");
			if (result.equalsIgnoreCase("success")) {
				showMsg("支付成功");
				satrtPaySuccess();
				return;
			} else if (result.equalsIgnoreCase("cancel")) {
				showMsg("取消支付");
				return;
			}
		}
		if (requestCode == 1) {
			switch (resultCode) {
			// RESULT_CANCELED is also what Android returns when the page finishes without setting
			// a result.
			case RESULT_CANCELED:
				showMsg("取消支付");
				return;
			case 1:
				showMsg(data.getStringExtra("msg"));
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
	 * Sends an implicit broadcast with action "success" to any registered receiver, then replaces
	 * this screen with AddOverActivity carrying the same card values.
	 */
	public void satrtPaySuccess() {
		Intent intent = new Intent("success");
		sendBroadcast(intent);

		Intent i = new Intent();
		i.setClass(this, AddOverActivity.class);
		i.putExtra("channel", channel);
		i.putExtra("cardno", cardno);
		i.putExtra("truename", truename);

		startActivity(i);
		finish();
	}

}
