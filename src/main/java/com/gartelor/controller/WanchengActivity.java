/*
 * Shows the final screen of a password flow. The "title_type" extra sets the title and decides
 * where the OK button leads.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;

public class WanchengActivity extends TitleActivity implements
		View.OnClickListener {
	@ViewInjector(id = R.id.btn_ok, click = true)
	private Button btn_ok;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title_type=getIntent().getStringExtra("title_type");
		if(title_type.equals("loginpaw")){
			initTitle("找回登录密码");
		}else if(title_type.equals("paypaw")){
			initTitle("找回支付密码");
		}else{
			initTitle("设置支付密码");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			String type = getIntent().getStringExtra("title_type");
			// Only "loginpaw" opens the login screen before closing; every other type just closes.
			if (type.equals("loginpaw")) {
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			} else {
				finish();
			}
			break;
		}
	}

}
