/*
 * Shows a web page inside a ProgressWebView under a title bar. onCreate sets up the view and then
 * calls initData, which loads the "url" extra from the launching Intent.
 */
package com.gartelor.viewpapager;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.gartelor.platform.R;
import com.gartelor.controller.TitleActivity;

/** 
 * @Description:  WebView的使用
 */
public class BaseWebActivity extends TitleActivity {

	protected ProgressWebView mWebView;
	private ProgressBar web_progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baseweb);
		
		initTitle("活动详情");
		
		mWebView = (ProgressWebView) findViewById(R.id.baseweb_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDisplayZoomControls(false);

		initData();
	}

	protected void initData() {

		Intent intent = getIntent();
		// The launching Intent must carry extras holding a "url" string, because getExtras() is
		// dereferenced directly.
		String url = intent.getExtras().getString("url");

		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new DIYWebViewClient());
	}

	private class DIYWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links clicked in the page load into this same view. Returning true tells WebView the
			// load is already handled, so it is not started a second time.
			view.loadUrl(url);
			return true;
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		mWebView = null;
	}
}
