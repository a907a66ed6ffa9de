// Stand-in for the QQ connect SDK's Tencent: QQ sign-in that succeeds with an account id from a setting.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * login() completes on the main looper with a JSONObject holding ret 0, openid (system property
 * gartelor.oauth.openid, default "stub-openid-1"), access_token (gartelor.oauth.token, default
 * "token-" + openid) and expires_in 7776000 seconds. The session is then valid until logout().
 */
public class Tencent {
	private static final long EXPIRES_IN = 7776000L;

	private final String appId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openid = System.getProperty("gartelor.oauth.openid", "stub-openid-1");
		final String token = System.getProperty("gartelor.oauth.token", "token-" + openid);
		handler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", openid);
					response.put("access_token", token);
					response.put("expires_in", EXPIRES_IN);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
					return;
				}
				openId = openid;
				accessToken = token;
				expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresAt = 0L;
	}
}
