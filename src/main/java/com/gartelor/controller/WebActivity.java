package com.gartelor.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;

/**
 * 打开EXTRA_URL的网页(协议、银行卡支付页等)。返回时不带结果,调用方按取消处理。
 */
public class WebActivity extends TitleActivity {

	public final static String EXTRA_URL = "url";

	@ViewInjector(id = R.id.loding)
	private View $loading;

	@ViewInjector(id = R.id.nofound)
	private View $nofound;

	@ViewInjector(id = R.id.webview)
	private WebView $webView;

	@IntentInjector(key = EXTRA_URL)
	private String url;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("奇龙网");
		$webView.setWebViewClient(new BaseWebViewClient(this));
		$webView.getSettings().setSupportZoom(false);
		$webView.getSettings().setLoadWithOverviewMode(true);
		$webView.getSettings().setJavaScriptEnabled(true);
		$webView.requestFocus();
		$webView.loadUrl(url);
		$nofound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				$webView.reload();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if ($webView.canGoBack()) {
			$webView.goBack();
		} else {
			finish();
		}
	}

	class BaseWebViewClient extends WebViewClient {
		Context context;

		public BaseWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (view.getTitle() != null) {
				setTitle(view.getTitle());
			}
			$loading.setVisibility(View.GONE);
			$nofound.setVisibility(View.GONE);
			$webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			$nofound.setVisibility(View.GONE);
			$webView.setVisibility(View.GONE);
			$loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			$webView.setVisibility(View.GONE);
			$loading.setVisibility(View.GONE);
			$nofound.setVisibility(View.VISIBLE);
		}
	}
}
