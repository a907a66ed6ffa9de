/*
 * Fetches the signing key from HomeApi.getkey and stores it as gartelor_key in the private data
 * preferences, but only when the response has code 100 and a data object. MainActivity is opened
 * afterwards, and this screen finishes.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.HomeApi;

/**
 * 启动页：获取签名密钥存入 data 偏好（gartelor_key），然后进入主页
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new HomeApi().getkey(new GartelorJsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				JSONObject data = response.getJSONObject("data");
				if (response.getIntValue("code") == 100 && data != null) {
					getSharedPreferences("data", MODE_PRIVATE).edit()
							.putString("gartelor_key", data.getString("key")).commit();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Toast.makeText(SplashActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			// Navigation sits in onFinish rather than onSuccess, so moving on does not depend on
			// the key having been stored.
			@Override
			public void onFinish() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
