/*
 * Base for screens with the standard header. initTitle binds the back button and title and routes
 * back clicks to back(), which finishes the screen and can be overridden. setTitle needs initTitle
 * to have run first.
 */
package com.gartelor.controller;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartelor.platform.R;

public class TitleActivity extends BaseActivity {

	ImageButton $back;
	TextView $title;

	protected void back() {
		finish();
	}

	protected void initTitle(String txt) {
		$back = (ImageButton) findViewById(R.id.head_back);
		$title = (TextView) findViewById(R.id.head_title);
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
