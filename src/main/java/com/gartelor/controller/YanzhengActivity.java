/*
 * Lets the user choose whether to verify by mobile or by email before recovering or setting a
 * password. onCreate reads a JSON object from the "data" extra. It titles the screen from
 * "title_type" and reveals only the contact options the data marks as available. Tapping an option
 * passes the account, a channel tag and the same title_type to YanzhengMobileActivity, then closes
 * this screen.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;

public class YanzhengActivity extends TitleActivity implements View.OnClickListener {

	@ViewInjector(id = R.id.tv_tell, click = true)
	private TextView tv_tell;
	@ViewInjector(id = R.id.lay_mobile, click = true)
	private LinearLayout lay_mobile;
	@ViewInjector(id = R.id.lay_email, click = true)
	private LinearLayout lay_email;
	private String token;
	private String mobile = "";
	private String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	  // If "data" cannot be parsed or "title_type" is absent, the exception is dropped. The screen
	  // then keeps its layout defaults.
	  try {
			String str_data = getIntent().getStringExtra("data");
			JSONObject data = (JSONObject) JSON.parse(str_data);
			// "loginpaw" means recover the login password and "paypaw" means recover the payment
			// password. Any other value falls through to setting a payment password.
			if (getIntent().getStringExtra("title_type").equals("loginpaw")) {
				initTitle("找回登录密码");
				// Email is offered only on the login-password path.
				if (data.getBooleanValue("isemail")) {
					lay_email.setVisibility(View.VISIBLE);
					email = data.getString("email");
				}
			} else if (getIntent().getStringExtra("title_type").equals("paypaw")) {
				initTitle("找回支付密码");
			}else{
				initTitle("设置支付密码");
			}
			// Mobile is offered on all three paths whenever ismobile is true.
			if (data.getBooleanValue("ismobile")) {
				lay_mobile.setVisibility(View.VISIBLE);
				mobile = data.getString("mobile");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_mobile:
			// The "tag" extra decides the label and the code channel on the next screen. finish()
			// keeps Back from returning here.
			Intent intent = new Intent();
			intent.setClass(this, YanzhengMobileActivity.class);
			intent.putExtra("account", mobile);
			intent.putExtra("tag", "mobile");
			intent.putExtra("title_type", getIntent().getStringExtra("title_type"));
			startActivity(intent);
			finish();
			break;
		case R.id.lay_email:
			Intent intent2 = new Intent();
			intent2.setClass(this, YanzhengMobileActivity.class);
			intent2.putExtra("account", email);
			intent2.putExtra("tag", "email");
			intent2.putExtra("title_type", getIntent().getStringExtra("title_type"));
			startActivity(intent2);
			finish();
			break;
		case R.id.tv_tell:
			try {
				// ACTION_DIAL only fills in the dialer. The catch covers devices with no app that
				// handles it.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:4000000000")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
