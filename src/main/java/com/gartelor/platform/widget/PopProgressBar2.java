/*
 * Centered progress dialog using its own style that, unlike PopProgressBar, back press can
 * dismiss.
 */
package com.gartelor.platform.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartelor.platform.R;

public class PopProgressBar2 extends Dialog {
	private TextView textView;

	public PopProgressBar2(Context context) {
		super(context, R.style.PopProgressDialog2);
		setContentView(R.layout.w_pop_progress_bar);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.gravity = Gravity.CENTER;
		this.setCancelable(true);// 默认可以后退
		textView = (TextView) this.findViewById(R.id.text);
	}

	/**
	 * Returns this so the call can be chained with creation or show().
	 */
	public PopProgressBar2 setMessage(String strMessage) {
		textView.setText(strMessage);
		return this;
	}
}
