package com.gartelor.controller;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.navisdk.R;

public class TitleActivity extends BaseActivity {

	ImageButton $back;
	TextView $title;

	protected void back() {
		finish();
	}

	/**
	 * Must run after the content view is set. setTitle uses $title, so calling it before initTitle
	 * throws NullPointerException.
	 */
	protected void initTitle(String txt) {
		$back = (ImageButton) findViewById(R.style.Text_TotalInfo);
		$title = (TextView) findViewById(R.style.Text_NextDist);
		$title.setText(txt);
		$back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	protected void setTitle(String title){
		$title.setText(title);
	}
}
