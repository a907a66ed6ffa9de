/*
 * Signs a user in with account and password, or hands off to QQ, WeChat or Weibo authorization,
 * SMS-code login, registration or password recovery. Text watchers keep account and passwd in step
 * with the two fields and enable the submit button only while both are non-empty. A submit click
 * hashes the password, builds a signed token and posts both through NewUserApi with the shared
 * handler. On a code of 100 the handler stores user_token and userid in the "data" preferences and
 * in GartelorApplication, sets RESULT_CODE_OK and closes. Each third-party path ends by closing
 * the screen and broadcasting "thirdlogin".
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.thirdlogin.QQLogin;
import com.gartelor.thirdlogin.WeiBoLogin;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.UiError;

/**
 * 普通登录
 */
public class LoginActivity extends TitleActivity implements View.OnClickListener {
	/**
	 * Result code returned to the caller after a successful password login; any other exit leaves
	 * the default result.
	 */
	public static final int RESULT_CODE_OK = 1;
	
	@ViewInjector(id = R.id.login_account)
	EditText accountView;
	@ViewInjector(id = R.id.login_passwd)
	EditText passwdView;
	@ViewInjector(id = R.id.login_forget_passwd)
	TextView forgetPasswdView;
	@ViewInjector(id= R.id.login_submit)
	Button submitView;
	@ViewInjector(id = R.id.tv_register)
	TextView registerView;
	@ViewInjector(click = true, id = R.id.lay_sin)
	LinearLayout lay_sin;//新浪
	@ViewInjector(click = true, id = R.id.lay_qq)
	LinearLayout lay_qq;//qq
	@ViewInjector(click = true, id = R.id.lay_wx)
	LinearLayout lay_wx;//微信
	@ViewInjector(click = true, id = R.id.tv_codelogin)
	TextView tv_codelogin;
	
	/**
	 * Each is true while its field holds at least one character; submit is enabled only while both
	 * are true.
	 */
	boolean is_account_set, is_passwd_set;
	/**
	 * Copies of the two fields, kept current by the text watchers; passwd stays null until the
	 * password field is first edited.
	 */
	String account, passwd;
	private String token;
	
	/**
	 * Both point at the same private "data" file; user_name, user_token and userid are written
	 * through editor.
	 */
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	private QQLogin qqLogin;
	private WeiBoLogin weiboLogin;
	/**
	 * Created as a field with this activity as context, before onCreate runs; the app is
	 * registered with it in onCreate.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);//微信

	/**
	 * Shared by every password login request: it disables the submit button in onStart and
	 * restores it with its label in onFinish.
	 */
	private GartelorJsonHttpResponseHandler handler =new GartelorJsonHttpResponseHandler() {
		
		@Override
		public void onStart() {
			submitView.setEnabled(false);
			submitView.setText("正在登录...");
		}
		
		public void onSuccess(com.alibaba.fastjson.JSONObject response) {
			// Any code other than 100 is treated as a failure; the server's msg is shown and the
			// screen stays open.
			if (response.getIntValue("code") != 100) {	
				showMsg(response.getString("msg"));
			} else {
				JSONObject data = response.getJSONObject("data");
				// Written both to preferences and to the application object, so the values persist
				// after a restart and are also available in memory at once.
				editor.putString("user_token", data.getString("user_token"));
				editor.putString("userid", data.getString("userid"));
				editor.commit();
				((GartelorApplication)getApplication()).setUserid(data.getString("userid"));
				((GartelorApplication)getApplication()).setUser_token(data.getString("user_token"));
				showMsg("登录成功");
				// setResult comes before finish() so the result reaches the caller.
				setResult(RESULT_CODE_OK);
				finish();
				
			}
		};
		
		public void onFinish() {
			submitView.setEnabled(true);
			submitView.setText("登录");
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_passwd:
			startActivity(new Intent(this, ForgetpawActivity.class));
			finish();
			break;
		case R.id.tv_register:
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
			break;
		case R.id.login_submit:
			// Token is the MD5 of a string with keys ACCOUNT, CITY_ID, CLIENT_TYPE and PASSWD,
			// followed by HomeActivity.key; the password in it is MD5(MD5(passwd)), the same value
			// sent as the password argument, so the plain text never reaches the API.
			token = MD5Util.getMD5String(
					"ACCOUNT=" + account + 
					"&CITY_ID=" + AreaManager.getInstance().getCityId() +
					"&CLIENT_TYPE=android" + 
					"&PASSWD=" + MD5Util.getMD5String(MD5Util.getMD5String(passwd)) + 
					"&" + HomeActivity.key);
			new NewUserApi().login(token, account, MD5Util.getMD5String(MD5Util.getMD5String(passwd)), handler);
			break;
		case R.id.tv_codelogin:
			startActivity(new Intent(this, LoginMobileActivity.class));
			finish();
			break;
		case R.id.lay_qq://qq登陆
			showProgress();
			// A still-valid QQ session skips the login dialog and goes straight to authorized();
			// otherwise qqLogin receives the outcome.
			if (!QQLogin.mTencent.isSessionValid()) {
				QQLogin.mTencent.login(LoginActivity.this, "all", qqLogin);
			} else {
				authorized();
			}
			break;
		case R.id.lay_wx://微信登陆
			showProgress();
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			msgApi.sendReq(req);
			// The WeChat path closes and broadcasts right after sending the request, without
			// waiting for a reply in this activity.
			finish();
			sendBroadcast(intent);
			break;
		case R.id.lay_sin://新浪登陆
			showProgress();
			WeiBoLogin.mSsoHandler.authorizeWeb(weiboLogin);
			break;
		}
	}
	
	/**
	 * 第三方登录广播
	 */
	Intent intent= new Intent("thirdlogin"); 

	/** QQ or Weibo answered the authorization: this screen closes once that answer is handled. */
	private void authorized() {
		// finish() only schedules the close, so the broadcast on the next line is still sent.
		finish();
		sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("用户登录");
		preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		
		try {
			// The watcher is attached only after this, so setText does not reach it; account and
			// is_account_set are therefore filled by hand from the same saved value. An empty
			// saved name leaves is_account_set false.
			accountView.setText(preferences.getString("user_name", ""));
			account=preferences.getString("user_name", "");
			is_account_set = account.length() > 0 ? true : false;
		} catch (Exception e) {
		}
		
		accountView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				account = s.toString();
				
				// The account is saved on every change, so the last typed name is prefilled next
				// time even if login never succeeds.
				editor.putString("user_name", account);
				editor.commit();
				is_account_set = account.length() > 0 ? true : false;
				submitView.setEnabled(is_account_set && is_passwd_set);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		passwdView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The password is kept only in memory; it is not written to preferences.
				passwd = s.toString();
				is_passwd_set = passwd.length() > 0 ? true : false;
				submitView.setEnabled(is_account_set && is_passwd_set);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Only these three views are registered here; the others handled in onClick carry click =
		// true in their ViewInjector annotations.
		submitView.setOnClickListener(this);
		forgetPasswdView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");//微信
		// Every QQ outcome, including error and cancel, runs the base handling and then
		// authorized(), so this screen closes whatever the result.
		qqLogin=new QQLogin(LoginActivity.this) {
			@Override
			public void onComplete(Object response) {
				super.onComplete(response);
				authorized();
			}

			@Override
			public void onError(UiError e) {
				super.onError(e);
				authorized();
			}

			@Override
			public void onCancel() {
				super.onCancel();
				authorized();
			}
		};
		// Weibo callbacks follow the same rule: complete, cancel and exception all end in
		// authorized().
		weiboLogin=new WeiBoLogin(LoginActivity.this) {
			@Override
			public void onComplete(Bundle values) {
				super.onComplete(values);
				authorized();
			}

			@Override
			public void onCancel() {
				super.onCancel();
				authorized();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				super.onWeiboException(e);
				authorized();
			}
		};
	}
}
