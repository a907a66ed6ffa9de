/*
 * Shows a web page in a WebView, taking its address from the "url" intent extra. BaseWebViewClient
 * switches between the loading view, the error view and the page as each load starts, fails or
 * finishes. Tapping the error view reloads the page. Back steps through the WebView history before
 * it closes the activity.
 */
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

public class WebViewActivity extends TitleActivity {
	
	public final static String EXTRA_URL = "url";
	
	@ViewInjector(id=R.id.loding)
	private View $loading;

	@ViewInjector(id=R.id.nofound)
	private View $nofound;
	
	@ViewInjector(id=R.id.nofound_txt)
	private View $nofound_txt;

	@ViewInjector(id=R.id.webview)
	private WebView $webView;
	
	@IntentInjector(key=EXTRA_URL)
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
			public void onClick(View arg0) {
				// Reloading starts a new load, so onPageStarted hides the error view and shows the
				// loading view again.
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
		/**
		 * Set by onReceivedError and cleared in onPageStarted. If onPageFinished follows an error,
		 * it returns early and the error view stays visible.
		 */
		boolean failed;

		public BaseWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Replaces the fixed title set in onCreate with the page's own title once it loads.
			setTitle(view.getTitle());
			$loading.setVisibility(View.GONE);
			if (failed) {
				return;
			}
			$nofound.setVisibility(View.GONE);
			$webView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			failed = false;
			$nofound.setVisibility(View.GONE);
			$webView.setVisibility(View.GONE);
			$loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			failed = true;
			$webView.setVisibility(View.GONE);
			$loading.setVisibility(View.GONE);
			$nofound.setVisibility(View.VISIBLE);
		}
	}
}
