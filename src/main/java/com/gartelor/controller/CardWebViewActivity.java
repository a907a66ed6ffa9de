/*
 * Shows the web page whose address arrives in the url extra, swapping between a loading view, the
 * page, and a not-found view as BaseWebViewClient reports each load. onPageStarted shows only the
 * loading view. onReceivedError flags the load as failed and shows the not-found view.
 * onPageFinished reveals the page and the button bar only if no error was flagged since the last
 * start. Tapping the not-found view reloads. The button asks a signed-out user to log in, and
 * sends anyone else to JiayoukaActivity with a type taken from this activity's type extra.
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
 * WebView展示
 *
 */
public class CardWebViewActivity extends TitleActivity {

	public static final String EXTRA_URL = "url";
	
	@ViewInjector(id=R.id.loding) 
	private View loading;
	@ViewInjector(id=R.id.webview) 
	private WebView webView;
	@ViewInjector(id=R.id.nofound)
	private View nofound;
 	@ViewInjector(id=R.id.nofound_txt)
 	private View nofound_txt;
  	@ViewInjector(id=R.id.btn_chongzhi)
  	private Button btn_chongzhi;
  	@ViewInjector(id=R.id.lay_btn)
  	private LinearLayout lay_btn;
 	
	
 	
	
	/**
	 * Filled from the intent extra keyed EXTRA_URL and handed to loadUrl at the end of setup.
	 */
	@IntentInjector(key=EXTRA_URL)
	private String url;
 
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		String info=getIntent().getStringExtra("title");
 		initTitle(info);
    	// The client is installed before loadUrl so that the very first load's start, error and
    	// finish callbacks already toggle the views.
    	webView.setWebViewClient(new BaseWebViewClient(this));
    	
    	//禁止页面缩放
    	webView.getSettings().setSupportZoom(false);
    	//以概览模式加载页面
    	webView.getSettings().setLoadWithOverviewMode(true);
    	//支持javascript
    	webView.getSettings().setJavaScriptEnabled(true);
    	//使页面获得焦点
    	webView.requestFocus();
    	
    	// Starting the load fires onPageStarted, which hides everything but the loading view until
    	// the page finishes or fails.
    	webView.loadUrl(url);
    	
		// The not-found view is only visible after an error; reload begins a new load, and its
		// onPageStarted clears loadError so a good result can show the page again.
		nofound.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				webView.reload();
 			}
 		});
		btn_chongzhi.setOnClickListener(new View.OnClickListener(){
 			
			@Override
			public void onClick(View arg0) {
				// An empty user id is treated as signed out, so the dialog offers the login screen
				// instead of opening the card screen.
				if(((GartelorApplication) getApplication()).getUserid().equals("")){
					QDialog mQDialog = new QDialog(CardWebViewActivity.this);
					mQDialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
 						@Override
						public void onConfirm(DialogInterface dialog) {
 							startActivity(new Intent(CardWebViewActivity.this,LoginActivity.class));
 							dialog.dismiss();
						}
 						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
	                mQDialog.show("登录提示", "您还没有登录，现在去登录？");
				}else{
					// Only the exact value "zsy" is passed on as "zsy"; any other type string is
					// sent as "zsh".
					if(getIntent().getStringExtra("type").equals("zsy")){
						Intent mIntent = new Intent();
			    		mIntent.setClass(CardWebViewActivity.this, JiayoukaActivity.class);  	
			    		mIntent.putExtra("type", "zsy");
			    		startActivity(mIntent);
					}else{
						Intent mIntent = new Intent();
			    		mIntent.setClass(CardWebViewActivity.this, JiayoukaActivity.class);  	
			    		mIntent.putExtra("type", "zsh");
			    		startActivity(mIntent);
					}
				}
				
			}
		});
	}
	
	/**
     * back 的时候返回网页   
     */
    @Override
    public void onBackPressed() {
 
        // Back steps through the WebView's own history first, e.g. after following two links two
        // presses return to the first page and a third closes the screen.
        if (webView.canGoBack()) {
        	webView.goBack();
        } else {
            finish();
        }
    }
	
	class BaseWebViewClient extends WebViewClient {
		Context context;
		/**
		 * WebView still calls onPageFinished after a failed load, so this flag keeps the finish
		 * callback from hiding the not-found view behind a blank page.
		 */
		boolean loadError;

 		public BaseWebViewClient(Context context){
			this.context = context;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (loadError) {
				return;
			}
 			loading.setVisibility(View.GONE);
			nofound.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			lay_btn.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loadError = false;
			nofound.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			lay_btn.setVisibility(View.GONE);
		}

		//加载出错时显示未找到页面
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Set before anything else so the onPageFinished that follows this same failed load
			// returns early.
			loadError = true;
 			super.onReceivedError(view, errorCode, description, failingUrl);
			webView.setVisibility(View.GONE);
			loading.setVisibility(View.GONE);
			nofound.setVisibility(View.VISIBLE);
			lay_btn.setVisibility(View.GONE);
 
 		}
	}
}
