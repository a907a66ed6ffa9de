/*
 * Shows a web page in an embedded WebView, with a loading view, a not-found view and a recharge
 * button bar. The URL comes from the intent; the title comes from the "title" extra.
 * BaseWebViewClient switches which of these views is visible as each page starts, finishes or
 * fails. The recharge button sends a user who is not logged in to the login screen after a confirm
 * dialog, and anyone else to MobileActivity.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gartelor.injector.IntentInjector;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.widget.QDialog;

/**
 * in-app浏览器
 */
public class MobileWebViewActivity extends TitleActivity {

	@ViewInjector(id = R.id.webview)
	private WebView $webView;
	@ViewInjector(id = R.id.loding)
	private View $loading;
	@ViewInjector(id = R.id.nofound)
	private View $nofound;
	@ViewInjector(id = R.id.btn_chongzhi)
	private Button btn_chongzhi;
	@ViewInjector(id = R.id.lay_btn)
	private LinearLayout lay_btn;
	@ViewInjector(id = R.id.nofound_txt)
	private View $nofound_txt;

	public static final String EXTRA_URL = "url";

	@IntentInjector(key = EXTRA_URL)
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle(getIntent().getStringExtra("title"));
		$webView.setWebViewClient(new BaseWebViewClient(this));
		$webView.getSettings().setSupportZoom(false);
		$webView.getSettings().setLoadWithOverviewMode(true);
		// JavaScript is turned on so that script-driven pages render; zoom is off, and overview
		// mode fits the page width.
		$webView.getSettings().setJavaScriptEnabled(true);
		$webView.requestFocus();
		$webView.loadUrl(url);
		
		// Tapping the not-found view reloads the current page, which restarts the loading, finish
		// and error cycle below.
		$nofound.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				$webView.reload();
			}
		});
		btn_chongzhi.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty user id counts as not logged in.
				if(((GartelorApplication)getApplication()).getUserid().equals("")){
					QDialog dialog = new QDialog(MobileWebViewActivity.this);
					dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
	
					@Override
					public void onConfirm(DialogInterface dialog) {
						Intent intent = new Intent(MobileWebViewActivity.this,
								LoginActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
	
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
					});
					dialog.show("登录提示", "您还没有登录，现在去登录？");
				}else{
					Intent mIntent = new Intent();
					mIntent.setClass(MobileWebViewActivity.this,MobileActivity.class);
					startActivity(mIntent);
				}
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Back steps through the WebView's page history first; the activity closes only when there
		// is nothing left to go back to.
		if ($webView.canGoBack()) {
			$webView.goBack();
		} else {
			finish();
		}
	}

	class BaseWebViewClient extends WebViewClient {
		Context context;
		/**
		 * Set by onReceivedError and cleared by onPageStarted. WebView still calls onPageFinished
		 * after a failed load, so this flag keeps the not-found view from being replaced by the
		 * blank page.
		 */
		boolean loadError;

		public BaseWebViewClient(Context context) {
			this.context = context;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (loadError) {
				return;
			}
			$loading.setVisibility(View.GONE);
			$nofound.setVisibility(View.GONE);
			$webView.setVisibility(View.VISIBLE);
			lay_btn.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each new load resets the error flag and hides everything except the loading view
			// until the load finishes or fails.
			loadError = false;
			$nofound.setVisibility(View.GONE);
			$webView.setVisibility(View.GONE);
			$loading.setVisibility(View.VISIBLE);
			lay_btn.setVisibility(View.GONE);
			
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The not-found view stays visible until the user taps it to reload or another page
			// load starts.
			loadError = true;
			$webView.setVisibility(View.GONE);
			$loading.setVisibility(View.GONE);
			$nofound.setVisibility(View.VISIBLE);
			lay_btn.setVisibility(View.GONE);
		}
	}
}
