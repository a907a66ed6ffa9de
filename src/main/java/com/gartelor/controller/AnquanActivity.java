/*
 * Shows the account security screen: whether email and mobile are bound and whether a payment
 * password exists. It routes taps to verification, binding or password-change screens. onCreate
 * starts two requests at once. safe() is answered by handler, which fills the status strings and
 * labels. getinfo() in data() stores the user record in info and the account name. The responses
 * may arrive in either order, so onClick checks mobilestatus for null and treats only the value
 * "3" as a bound phone. The token field is overwritten before each request is sent.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

public class AnquanActivity extends TitleActivity implements View.OnClickListener {

	Context context;
	private String account;
	@ViewInjector(click = true, id = R.id.lay_email)
	LinearLayout lay_email;
	@ViewInjector(click = true, id = R.id.lay_mobile)
	LinearLayout lay_mobile;
	@ViewInjector(click = true, id = R.id.lay_loginpaw)
	LinearLayout lay_loginpaw;
	@ViewInjector(click = true, id = R.id.lay_paypwa)
	LinearLayout lay_paypwa;

	@ViewInjector(id = R.id.tv_loginpaw)
	private TextView tv_loginpaw;
	@ViewInjector(id = R.id.tv_paypwa)
	private TextView tv_paypwa;
	@ViewInjector(id = R.id.tv_email)
	private TextView tv_email;
	@ViewInjector(id = R.id.tv_mobile)
	private TextView tv_mobile;

	@ViewInjector(id = R.id.tv_xgloginpaw)
	private TextView tv_xgloginpaw;
	@ViewInjector(id = R.id.tv_xgpaypwa)
	private TextView tv_xgpaypwa;
	@ViewInjector(id = R.id.tv_xgemail)
	private TextView tv_xgemail;
	@ViewInjector(id = R.id.tv_xgmobile)
	private TextView tv_xgmobile;
	/**
	 * These are filled only by the safe() response and stay null until it arrives, so mobile and
	 * password taps do nothing before then.
	 */
	private String mobilestatus, emailstatus, paypassword;
	/**
	 * Set from the getinfo() response; if it is still null when that request finishes, onFinish
	 * shows the timeout message and closes the screen.
	 */
	JSONObject info;
	private String token;
	/**
	 * Handles the safe() response: code 100 means success, and any other code shows the server's
	 * msg text.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {
			Log.i("linky", data.toString());
			if (data.getIntValue("code") == 100) {
				JSONObject item = data.getJSONObject("data");
				paypassword = item.getString("paypassword");
				// Only the string "true" masks the label; other values leave the layout's default
				// text.
				if (paypassword.equals("true")) {
					tv_paypwa.setText("********");
				}
				// This local variable shadows the info field, so the field keeps the getinfo()
				// record and is not replaced by userInfo.
				JSONObject info = item.getJSONObject("userInfo");
				emailstatus = info.getString("emailstatus");
				mobilestatus = info.getString("mobilestatus");

				// An empty email string counts as unbound and switches the action label to the
				// bind prompt; otherwise the address itself is shown.
				if (info.getString("email").equals("")) {
					tv_email.setText("尚未绑定邮箱");
					tv_xgemail.setText("立即绑定");
				} else {
					tv_email.setText(info.getString("email"));
				}
				if (info.getString("mobile").equals("")) {
					tv_mobile.setText("尚未绑定手机");
					tv_xgmobile.setText("立即绑定");
				} else {
					tv_mobile.setText(info.getString("mobile"));
				}

			} else {
				showMsg(data.getString("msg"));
			}

		};
	};

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("安全中心");
		context = this;

		// The token is the MD5 of a parameter string in fixed order, ending with HomeActivity.key;
		// changing the order or any value gives a different digest.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android" + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		new NewUserApi().safe(token, handler);

		data();

	}

	void data() {

		// Same digest scheme as in onCreate, with the NO version field inserted between
		// CLIENT_TYPE and USER_TOKEN.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId() + "&CLIENT_TYPE="
				+ "android" + "&NO=" + getString(R.string.ver_no)
				+ "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		new NewUserApi().getinfo(token, getString(R.string.ver_no),
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgress();
					}

					@Override
					public void onFinish() {
						hideProgress();
						// onFinish runs whether the request succeeded or not, so a null info here
						// means no usable data arrived and the screen closes.
						if (info == null) {
							showMsg("请求超时，请稍后重试！");
							finish();
						}
					}

					@Override
					public void onSuccess(JSONObject data) {

						Log.i("linky", data.toString());
						if (data.getIntValue("code") == 100) {
							// If reading the data object fails, info stays null, and onFinish then
							// reports the timeout and closes.
							try {

								JSONObject item = data.getJSONObject("data");
								info = item;
								account = info.getString("account");
							} catch (Exception e) {
							}

						} else {
							showMsg(data.getString("msg"));
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_email:
			Intent mIntent = new Intent();
			mIntent.setClass(this, UserYanzhengActivity.class);
			mIntent.putExtra("data", info.toString());
			mIntent.putExtra("mtype", "email");
			startActivity(mIntent);
			break;
		case R.id.lay_mobile:
			// A mobilestatus of "3" sends the user to verification before changing the phone; any
			// other non-null value opens phone binding and closes this screen.
			if ("3".equals(mobilestatus)) {
				Intent i = new Intent();
				i.setClass(this, UserYanzhengActivity.class);
				i.putExtra("data", info.toString());
				i.putExtra("mtype", "mobile");
				startActivity(i);
			} else if (mobilestatus != null) {
				startActivity(new Intent(this, BindingPhoneActivity.class));
				finish();
			}

			break;
		case R.id.lay_loginpaw:
			if ("3".equals(mobilestatus)) {
				Intent i = new Intent();
				i.setClass(this, ChangePasswdActivity.class);
				i.putExtra("account", account);

				startActivity(i);
			} else if (mobilestatus != null) {
				showMsg("请先绑定手机");
			}

			break;

		case R.id.lay_paypwa:
			if ("3".equals(mobilestatus)) {
				// With no payment password set, baseinfo() is requested first and send_handler
				// opens verification; otherwise the change screen opens directly.
				if (paypassword.equals("false")) {
					// The baseinfo token covers ACCOUNT, CITY_ID, CLIENT_TYPE and the key, without
					// the user token or id.
					token = MD5Util.getMD5String("ACCOUNT=" + account
							+ "&CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android" + "&" + HomeActivity.key);

					new NewUserApi().baseinfo(token, account, send_handler);
				} else {
					Intent i = new Intent();
					i.setClass(this, ChangePayPasswdActivity.class);
					i.putExtra("account", account);
					startActivity(i);
				}

			} else if (mobilestatus != null) {
				showMsg("请先绑定手机");
			}

			break;
		}
	}

	/**
	 * On code 100 it passes the returned data to YanzhengActivity, tagged setpaypaw, and closes
	 * this screen.
	 */
	private GartelorJsonHttpResponseHandler send_handler = new GartelorJsonHttpResponseHandler() {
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

			Log.i("linky", "data==" + data);
			if (data.getIntValue("code") == 100) {
				JSONObject item = data.getJSONObject("data");
				Intent intent = new Intent();
				intent.setClass(context, YanzhengActivity.class);
				intent.putExtra("data", item.toString());
				intent.putExtra("title_type", "setpaypaw");
				context.startActivity(intent);
				finish();
			} else {
				showMsg(data.getString("msg"));
			}
		};
	};

}
