/*
 * A WebView that overlays a full-width, 3 px horizontal ProgressBar at its top left and drives it
 * from its own WebChromeClient, hiding the bar once progress reaches 100.
 */
package com.gartelor.viewpapager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top, shown while a page loads.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView
{
	private ProgressBar progressbar;

	public ProgressWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// AbsoluteLayout parameters because WebView positions its children that way: width matches
		// the parent, height is 3 px, placed at x 0, y 0.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
		addView(progressbar);
		// If a caller later sets its own WebChromeClient, it replaces this one and the bar stops
		// updating.
		setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progressbar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
