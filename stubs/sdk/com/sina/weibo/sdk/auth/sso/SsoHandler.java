// Stand-in for the Weibo SDK's SsoHandler: Weibo sign-in that succeeds with an account id from a setting.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * authorizeWeb() completes on the main looper with a Bundle holding uid (system property
 * gartelor.oauth.openid, default "stub-openid-1"), access_token (gartelor.oauth.token, default
 * "token-" + uid) and expires_in "157679999" seconds.
 */
public class SsoHandler {
	private static final String EXPIRES_IN = "157679999";

	private final Activity activity;
	private final AuthInfo authInfo;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	public void authorizeWeb(final WeiboAuthListener listener) {
		String uid = System.getProperty("gartelor.oauth.openid", "stub-openid-1");
		final Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", System.getProperty("gartelor.oauth.token", "token-" + uid));
		values.putString("expires_in", EXPIRES_IN);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
