/*
 * Response handler that treats a JSON "code" of 10000 as a missing or expired login: it sets a
 * logout flag, shows a toast and starts the login screen for a result with REQUEST_CODE_UNAUTH.
 * Any other code does nothing here.
 */
package com.gartelor.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.LoginActivity;

public class AuthJsonHandler extends GartelorJsonHttpResponseHandler {

	public static final int REQUEST_CODE_UNAUTH = 9999;
	boolean is_logout = false;

	Context ctx = null;

	public AuthJsonHandler(Context ctx) {
		super();
		this.ctx = ctx;
	}

	@Override
	public void onSuccess(JSONObject response) {
		int status_code = response.getIntValue("code");
		if (status_code == 10000) {
			is_logout = true;
			onUnauthorized();
		}
	}

	/**
	 * 判断是否已经处理了登出
	 */
	protected boolean isLogout() {
		// Read and clear, so only the first call after a logout returns true.
		boolean t = is_logout;
		is_logout = false;
		return t;
	}

	/**
	 * 处理需要认证的情况, 如果尚未登陆则提示需要重新登陆
	 */
	public void onUnauthorized() {
		Toast.makeText(ctx, "您尚未登录或登录超过有效期，请重新登录", Toast.LENGTH_LONG)
				.show();

		// The cast below needs ctx to be an Activity, or it throws ClassCastException.
		Intent i = new Intent();
		i.setClass(ctx, LoginActivity.class);
		((Activity) ctx).startActivityForResult(i, REQUEST_CODE_UNAUTH);
	}

}
