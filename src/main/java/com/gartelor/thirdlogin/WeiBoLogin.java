/*
 * Sina Weibo sign-in listener: the constructor prepares the SDK's SSO handler and loads any saved
 * access token, and the SDK calls onComplete, onCancel or onWeiboException when authorization
 * ends. A valid result is saved through AccessTokenKeeper and also as openId and accessToken in
 * the "data" preferences that RegOauthActivity reads, then sent to oauthlogin with an MD5
 * signature. The reply handler stores the logged-in user, opens BindActivity, or shows a failure
 * message, depending on the returned code.
 */
package com.gartelor.thirdlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiBoLogin implements WeiboAuthListener{
	private Context context;
	private AuthInfo mAuthInfo;
	private Oauth2AccessToken mAccessToken;
	private SharedPreferences.Editor editor;
	/**
	 * Static, so each new WeiBoLogin replaces the handler that other code sees.
	 */
	public static SsoHandler mSsoHandler;
	String token;

	public WeiBoLogin(Context context) {
		super();
		this.context = context;
		// App key, redirect address and the permission scopes requested from Weibo.
		mAuthInfo = new AuthInfo(this.context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here.
		mSsoHandler = new SsoHandler((Activity) this.context, mAuthInfo);
		mAccessToken = AccessTokenKeeper.readAccessToken(this.context);
	}
	
	@Override
	public void onComplete(Bundle values) {
		// The SDK's Bundle is turned into a token, and isSessionValid decides between logging in
		// and reporting failure.
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		if (mAccessToken.isSessionValid()) {
			AccessTokenKeeper.writeAccessToken((Activity) context, mAccessToken);
			String UID = mAccessToken.getUid();
			String accessToken = mAccessToken.getToken();
			Log.i("thirdlogin", "WeiBoLogin,KEY_UID:" + mAccessToken.getUid());

			// commit writes synchronously, so openId and accessToken are stored before
			// RegOauthActivity can read them.
			editor = context.getSharedPreferences("data", Context.MODE_PRIVATE)
					.edit();
			editor.putString("openId", UID);
			editor.putString("accessToken", accessToken);
			editor.commit();

			// Signature: keys in alphabetical order with oauth name sina and the Weibo uid as
			// openid, then HomeActivity.key, hashed with MD5.
			token = MD5Util.getMD5String(new StringBuilder().append("CITY_ID=").append((AreaManager.getInstance().getCityId())).append("&CLIENT_TYPE=android")
													.append("&OAUTH_ACCESS_TOKEN=").append(accessToken)
													.append("&OAUTH_NAME=").append("sina").append("&OAUTH_OPENID=").append(UID)
													.append("&").append(HomeActivity.key).toString());
			new NewUserApi().oauthlogin(token, "sina",
					accessToken, UID, handler);

		} else {
			// When the token is invalid, the failure text gets the SDK's code appended on a second
			// line if one is present, for example "code: 21327".
			String code = values.getString("code");
			String message = context.getString(R.string.auth_failure);
			if (!TextUtils.isEmpty(code)) {
				message = message + "\ncode: " + code;
			}
			Toast.makeText((Activity) context, message, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onCancel() {
		Toast.makeText((Activity) context, R.string.auth_cancel,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText((Activity) context,
				R.string.auth_failure, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Code 100 stores the user id and token on the application, code 1 opens BindActivity with
	 * oauth_name sina, and any other code shows a failure toast.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			Log.i("thirdlogin", "微博=" + response.getIntValue("code"));
			if (response.getIntValue("code") == 100) {
				Toast.makeText(context, "登录成功！", Toast.LENGTH_LONG).show();
				// 存储userId - token
				JSONObject data = response.getJSONObject("data");
				((GartelorApplication) GartelorApplication.getAppContext()).setUserid(data.getString("userid"));
				((GartelorApplication) GartelorApplication.getAppContext()).setUser_token(data.getString("user_token"));
			} else if (response.getIntValue("code") == 1) {
				Intent intent = new Intent();
				intent.setClass(context, BindActivity.class);
				intent.putExtra("oauth_name", "sina");
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "登录失败！", Toast.LENGTH_LONG).show();
			}
		}
	};

}
