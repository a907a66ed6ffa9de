/*
 * WeChat sign-in, second step: getWeiXinInfo exchanges an authorization code for an openid and
 * access token at WeChat's OAuth endpoint, saves them in the "data" preferences that
 * RegOauthActivity reads later, and then calls oauthlogin with an MD5 signature. The reply handler
 * stores the user on code 100, opens BindActivity with oauth_name wechat on code 1, and shows a
 * failure toast otherwise.
 */
package com.gartelor.thirdlogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

import org.apache.http.Header;
import org.json.JSONException;

public class WeiXinLogin {
	private Context context;
	/**
	 * Editor and signature of the last exchange; both are overwritten on each successful reply.
	 */
	SharedPreferences.Editor editor;
	String token;

	public WeiXinLogin(Context context) {
		super();
		this.context = context;
	}

	/**
	 * code is the authorization code given by the caller and is put into the request unchanged.
	 */
	public void getWeiXinInfo(String code) {
		// WeChat's API address comes from the setting gartelor.wechat.api; the given address is its default.
		String getWeiXinOpenIdUrl = System.getProperty("gartelor.wechat.api", "https://api.weixin.qq.com") + "/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&"
				+ "secret=YOUR_WECHAT_APP_SECRET&code="
				+ code
				+ "&grant_type=authorization_code";
		AsyncHttpClient client = new AsyncHttpClient();
		// Asynchronous request: everything below runs in the callback, so this method returns
		// before login starts.
		client.get(getWeiXinOpenIdUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				try {
					// A reply without openid or access_token throws JSONException before anything
					// is saved, and ends in the failure toast.
					org.json.JSONObject object = new org.json.JSONObject(result);

					String openId = object.getString("openid");
					String accessToken = object.getString("access_token");


					// Saved with commit before the login call, so RegOauthActivity finds them if
					// the server answers with code 1.
					editor = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
					editor.putString("openId", openId);
					editor.putString("accessToken", accessToken);
					editor.commit();

					
					// Same signing scheme as the Weibo path, with oauth name wechat.
					token = MD5Util.getMD5String(new StringBuilder().append("CITY_ID=").append((AreaManager.getInstance().getCityId())).append("&CLIENT_TYPE=android")
					.append("&OAUTH_ACCESS_TOKEN=").append(accessToken)
					.append("&OAUTH_NAME=").append("wechat").append("&OAUTH_OPENID=").append(openId)
					.append("&").append(HomeActivity.key).toString());
			
					new NewUserApi().oauthlogin(token,
							"wechat", accessToken, openId, handler);

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "登录失败！", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});

	}

	/**
	 * Reply to oauthlogin; the code values are handled exactly as in WeiBoLogin, except that
	 * BindActivity gets oauth_name wechat.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			Log.i("thirdlogin", "微信=" + response.getIntValue("code"));
			if (response.getIntValue("code") == 100) {
				Toast.makeText(context, "登录成功！", Toast.LENGTH_LONG).show();
				// 存储userId - token
				JSONObject data = response.getJSONObject("data");
				((GartelorApplication) GartelorApplication.getAppContext()).setUserid(data.getString("userid"));
				((GartelorApplication) GartelorApplication.getAppContext()).setUser_token(data.getString("user_token"));
			} else if (response.getIntValue("code") == 1) {
				Intent intent = new Intent();
				intent.setClass(context, BindActivity.class);
				intent.putExtra("oauth_name", "wechat");
				context.startActivity(intent);
			} else {
				Toast.makeText(context, "登录失败！", Toast.LENGTH_LONG).show();
			}
		}

	};

}
