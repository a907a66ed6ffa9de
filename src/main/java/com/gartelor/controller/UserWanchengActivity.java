/*
 * Confirms a finished change of phone number or email. An mtype of mobile picks the phone title
 * and message, any other value the email ones, and the OK button just closes the screen.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;

public class UserWanchengActivity extends TitleActivity implements View.OnClickListener {
	@ViewInjector(id=R.id.tv_wancheng)
	private TextView tv_wancheng;
	@ViewInjector(click=true,id=R.id.btn_ok)
	private Button btn_ok;
	private String mtype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mtype = getIntent().getStringExtra("mtype");
		// The mtype extra is required; equals on a missing extra throws here.
		if (mtype.equals("mobile")) {
			initTitle("修改手机号");
			tv_wancheng.setText("修改手机号成功！");
		}else {
			tv_wancheng.setText("修改邮箱号成功！");
			initTitle("修改邮箱号");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			finish();
			break;
		}
	}
}
