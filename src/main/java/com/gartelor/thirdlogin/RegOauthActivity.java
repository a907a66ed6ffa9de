/*
 * Second step of a third-party sign-in: registers a new account by mobile number, SMS code and
 * password and binds it to the QQ, Sina or WeChat identity whose openId and accessToken were saved
 * in the "data" preferences. onCreate reads that identity, fixes or fetches the nick and sex, and
 * wires text watchers that keep three validity flags current and enable the buttons from them. The
 * resend button asks for an SMS code through code_handler, which starts a 60-second TimeCount on
 * success. Submit sends every field through submit_handler, which stores the returned user id and
 * token on the application and finishes with result 1. Both NewUserApi requests carry an MD5
 * signature over their parameters and HomeActivity.key.
 */
package com.gartelor.thirdlogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.gartelor.controller.BaseActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.WebViewActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.InputChecker;

import org.apache.http.Header;
import org.json.JSONException;

public class RegOauthActivity extends BaseActivity implements View.OnClickListener {

	@ViewInjector(id = R.id.et_mobile)
	EditText mobileEdit;

	@ViewInjector(id = R.id.et_auth_code)
	EditText authCodeEdit;

	@ViewInjector(id = R.id.et_passwd)
	EditText passwdEdit;

	@ViewInjector(id = R.id.tv_protocol)
	TextView protocolView;

	@ViewInjector(click = true, id = R.id.head_back)
	ImageButton title_back;

	@ViewInjector(id = R.id.btn_auth_resend)
	Button authResendButton;

	@ViewInjector(id = R.id.btn_submit)
	Button submitButton;

	/**
	 * Countdown that keeps the resend button locked after a code is sent; it stays null until the
	 * first successful send, which is why onDestroy checks it.
	 */
	TimeCount tc;

	/**
	 * Validity flags updated by the watchers; submit is enabled only when all three are true, and
	 * resend only when is_mobile_set is.
	 */
	boolean is_mobile_set;
	boolean is_code_set;
	boolean is_passwd_set;

	/**
	 * Latest text of the three fields, copied on every change so the click handlers read them
	 * without touching the views.
	 */
	String mobile;
	String code;
	String passwd;

	/**
	 * MD5 signature of the most recent request, overwritten on each resend or submit click.
	 */
	String token;

	private SharedPreferences preferences;

	/**
	 * Identity of the third-party account being bound; these values, with nick and sex, go into
	 * both the registration request and its signature.
	 */
	private String openId;
	private String accessToken;
	private String oauth_name;
	private String nick;
	private String sex;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		// Written by WeiBoLogin or WeiXinLogin before this screen opens; null if nothing was saved
		// under these keys.
		openId = preferences.getString("openId", null);
		accessToken = preferences.getString("accessToken", null);
		oauth_name = getIntent().getStringExtra("oauth_name");

		// The caller must pass oauth_name. qq and sina get a fixed nick and sex "1", while wechat
		// fills both later from the WeChat user-info reply; any other value leaves nick and sex
		// null.
		if (oauth_name.equals("qq")) {
			nick = "奇龙网用户";
			sex = "1";
		} else if (oauth_name.equals("sina")) {
			nick = "奇龙网用户";
			sex = "1";
		} else if (oauth_name.equals("wechat")) {
			getWXuserinfo();
		}

		mobileEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mobile = s.toString();
				// Resend depends only on the number being valid; the submit check is repeated in
				// every watcher because a change to any field can flip the combined state.
				is_mobile_set = InputChecker.isMobile(mobile);
				authResendButton.setEnabled(is_mobile_set);
				submitButton.setEnabled(is_mobile_set && is_code_set
						&& is_passwd_set);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		authCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				code = s.toString();
				// A code counts as entered at four or more characters: "123" keeps submit
				// disabled, "1234" allows it.
				is_code_set = code.length() > 3;
				submitButton.setEnabled(is_mobile_set && is_code_set
						&& is_passwd_set);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		passwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passwd = s.toString();
				// Passwords need at least six characters: "abcde" fails, "abcdef" passes.
				is_passwd_set = passwd.length() > 5;
				submitButton.setEnabled(is_mobile_set && is_code_set
						&& is_passwd_set);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		authResendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Signs the SMS request: keys in alphabetical order joined with &,
				// HomeActivity.key appended, the whole string hashed by MD5Util. For mobile
				// 13800000000 the input is
				// CITY_ID=<city>&CLIENT_TYPE=android&MOBILE=13800000000&<key>; any change in order
				// or value gives a different digest.
				token = MD5Util.getMD5String(new StringBuilder().append("CITY_ID=").append((AreaManager.getInstance().getCityId())).append("&CLIENT_TYPE=android")
				.append("&MOBILE=").append(mobile).append("&")
				.append(HomeActivity.key).toString());
				new NewUserApi().sendsmwcode(token,
						mobile, code_handler);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same signing scheme over ten keys, again in alphabetical order; every value is
				// read from the fields at click time.
				token = MD5Util.getMD5String(new StringBuilder().append("CITY_ID=").append((AreaManager.getInstance().getCityId()))
				.append("&CLIENT_TYPE=android")
				.append("&MOBILE=").append(mobile).append("&NICK=").append(nick)
				.append("&OAUTH_ACCESS_TOKEN=").append(accessToken)
				.append("&OAUTH_NAME=").append(oauth_name)
				.append("&OAUTH_OPENID=").append(openId).append("&PASSWORD=")
				.append(passwd).append("&SEX=").append(sex)
				.append("&VERIFYCODE=").append(code).append("&")
				.append(HomeActivity.key).toString());
		// Sends exactly the values that were just signed; submit_handler receives the reply.
		new NewUserApi().regbingOauth(
				token, mobile, code, nick, sex, passwd,
				oauth_name, accessToken, openId, submit_handler);
			}
		});

		protocolView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// WebViewActivity receives the page address through the url extra.
				Intent i = new Intent();
				// The portal's address comes from the setting gartelor.portal; the given address is its default.
				i.putExtra("url", System.getProperty("gartelor.portal", "http://m.portal.example") + "/news/list/57");
				i.setClass(RegOauthActivity.this, WebViewActivity.class);
				startActivity(i);
			}
		});

	}

	/**
	 * Handles clicks routed to the activity itself: ends any valid QQ session, then closes.
	 * Exceptions from the QQ check or logout are swallowed so that finish still runs.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (QQLogin.mTencent.isSessionValid()) {
				QQLogin.mTencent.logout(this);
			}
		} catch (Exception e) {
		}
		finish();

	}

	/**
	 * 获取微信用户信息
	 */
	public void getWXuserinfo() {
		// WeChat's API address comes from the setting gartelor.wechat.api; the given address is its default.
		String getWXuserinfoUrl = System.getProperty("gartelor.wechat.api", "https://api.weixin.qq.com") + "/sns/userinfo?access_token="
				+ accessToken + "&openid=" + openId;
		// Asynchronous GET with the stored token and openId; the reply arrives later on this
		// handler, so nick and sex stay unset until then.
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(getWXuserinfoUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A malformed reply or a missing sex or nickname key throws JSONException, which
				// is only printed and leaves both fields as they were.
				String result = new String(responseBody);
				try {
					org.json.JSONObject object = new org.json.JSONObject(result);

					sex = object.getString("sex");
					nick = object.getString("nickname");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});

	}

	/**
	 * Handles the registration reply: the inputs are locked while it runs, code 100 means success,
	 * and any other code or a transport failure unlocks them and restores the button label.
	 */
	private GartelorJsonHttpResponseHandler submit_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			mobileEdit.setEnabled(false);
			authCodeEdit.setEnabled(false);
			passwdEdit.setEnabled(false);
			submitButton.setText("正在注册..");
		}

		@Override
		public void onSuccess(JSONObject response) {
			Log.i("thirdlogin", "注册=" + response.getIntValue("code"));
			RegOauthActivity.this.showMsg(response.getString("msg"));

			// On code 100 the user id and token from data are stored on the application, and
			// result 1 is set for the caller before the screen closes.
			if (response.getIntValue("code") == 100) {
				JSONObject data = response.getJSONObject("data");
				((GartelorApplication) GartelorApplication.getAppContext()).setUserid(data.getString("userid"));
				((GartelorApplication) GartelorApplication.getAppContext()).setUser_token(data.getString("user_token"));
				setResult(1);
				RegOauthActivity.this.finish();
			} else {
				mobileEdit.setEnabled(true);
				authCodeEdit.setEnabled(true);
				passwdEdit.setEnabled(true);
				submitButton.setText("创建新账户");
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			RegOauthActivity.this.showMsg(content);
			mobileEdit.setEnabled(true);
			authCodeEdit.setEnabled(true);
			passwdEdit.setEnabled(true);
			submitButton.setText("创建新账户");

		}
	};

	/**
	 * Handles the SMS-code reply; the number field and resend button are locked while sending, so
	 * the number cannot change under a pending request.
	 */
	private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			mobileEdit.setEnabled(false);
			authResendButton.setEnabled(false);
			authResendButton.setText("正在发送..");

		}

		@Override
		public void onSuccess(JSONObject response) {
			RegOauthActivity.this.showMsg(response.getString("msg"));
			if (response.getIntValue("code") == 100) {
				// On code 100 the inputs stay locked for 60 seconds with a tick each second;
				// TimeCount.onFinish unlocks them.
				RegOauthActivity.this.tc = new TimeCount(60000L, 1000L);
				RegOauthActivity.this.tc.start();
			} else {
				mobileEdit.setEnabled(true);
				authResendButton.setEnabled(true);
				authResendButton.setText("重新发送");
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			RegOauthActivity.this.showMsg(content);
			mobileEdit.setEnabled(true);
			authResendButton.setEnabled(true);
			authResendButton.setText("重新发送");
		}
	};

	@Override
	protected void onDestroy() {
		// Stops the countdown so no tick or finish callback reaches the views of a destroyed
		// activity.
		if (tc != null) {
			tc.cancel();
		}
		super.onDestroy();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Both values are in milliseconds and go straight to CountDownTimer.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Unlocks the number field and resend button once the wait ends.
			RegOauthActivity.this.tc.cancel();
			mobileEdit.setEnabled(true);
			authResendButton.setEnabled(true);
			authResendButton.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left by integer division: with 42700 ms left the label shows 42.
			RegOauthActivity.this.authResendButton.setText("重新发送(" + millisUntilFinished
					/ 1000 + ")");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not key repeats; it logs out of QQ as onClick does
		// and returns true so the default back handling does not also run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			try {
				if (QQLogin.mTencent.isSessionValid()) {
					QQLogin.mTencent.logout(this);
				}
			} catch (Exception e) {
			}
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
