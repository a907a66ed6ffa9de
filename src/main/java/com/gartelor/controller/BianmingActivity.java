/*
 * Service menu screen with two entries. The lay_jyk row opens JiayoukaActivity with the extra type
 * set to all, and the lay_mobile row opens MobileActivity with no extras. Both targets are started
 * as new activities on top of this one.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;

/**
 * 便民服务
 */
public class BianmingActivity extends TitleActivity {
	@ViewInjector(id = R.id.lay_jyk,click =true)
	private LinearLayout lay_jyk;
	@ViewInjector(id = R.id.lay_mobile,click =true)
	private LinearLayout lay_mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("便民服务");
		lay_jyk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(BianmingActivity.this, JiayoukaActivity.class);
				mIntent.putExtra("type", "all");
				startActivity(mIntent);
			}
		});
		lay_mobile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(BianmingActivity.this, MobileActivity.class);
				startActivity(mIntent);
			}
		});
	}

}
