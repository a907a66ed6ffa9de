/*
 * Shows the last screen of the add-card flow. onCreate sets the title and keeps the channel,
 * cardno and truename extras it was started with, and a click on btn_next closes the screen.
 */
package com.gartelor.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.gartelor.platform.R;
import com.gartelor.injector.ViewInjector;

public class AddOverActivity extends TitleActivity implements android.view.View.OnClickListener {
	
	@ViewInjector(id = R.id.btn_next, click = true)
	private Button btn_next;
	private String token;
	private String channel;
	private String cardno;
	private String truename;
	private Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("添加银行卡");
		context = this;
		channel = getIntent().getStringExtra("channel");
		cardno = getIntent().getStringExtra("cardno");
		truename = getIntent().getStringExtra("truename");
	}

	/**
	 * Any click delivered to this listener closes the screen, whatever view sent it.
	 */
	@Override
	public void onClick(View arg0) {
		finish();
	}
}
