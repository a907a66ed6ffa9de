/*
 * Forwards the ad's url to WebViewActivity and finishes at once, so this screen never stays on the
 * back stack; its only work is parsing the EXTRA_DATA JSON string and reading its url key.
 */
package com.gartelor.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 广告页:EXTRA_DATA为广告配置的data(JSON字符串),其中url交给网页浏览界面WebViewActivity打开
 */
public class ADWebViewActivity extends Activity {

	public final static String EXTRA_DATA = "data";

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		String data = getIntent().getStringExtra(EXTRA_DATA);
		// A missing extra becomes an empty object, so the url passed on is null instead of a parse
		// failure.
		JSONObject ad = data == null ? new JSONObject() : JSON.parseObject(data);
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra(WebViewActivity.EXTRA_URL, ad.getString("url"));
		startActivity(i);
		finish();
	}
}
