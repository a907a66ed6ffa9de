/*
 * Reads the data extra as JSON and shows the phone and email options only when the matching field
 * is not the string false, keeping those addresses. Tapping an option opens
 * UserYanzhengMobileActivity with the chosen address as account, tag naming the channel, and mtype
 * passed through. The phone text opens the dialer with a fixed number.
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

/**
 * 修改手机号/邮箱号前选择验证方式，验证后跳转页面
 */
public class UserYanzhengActivity extends TitleActivity implements
		View.OnClickListener {
	@ViewInjector(click = true, id = R.id.lay_mobile)
	private LinearLayout lay_mobile;
	@ViewInjector(click = true, id = R.id.lay_email)
	private LinearLayout lay_email;
	@ViewInjector(click = true, id = R.id.tv_tell)
	private TextView tv_tell;

	private String mtype;
	private String token;
	/**
	 * Both default to empty, so an option whose address never arrived still sends a non-null
	 * account.
	 */
	private String mobile = "";
	private String email = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first exception (unparseable data, a missing field, or a missing mtype) skips every
		// later step, including setting the title.
		try {
			String dataString = getIntent().getStringExtra("data");
			JSONObject data = (JSONObject) JSON.parse(dataString);
			// Only a value other than the string false makes the option visible and stores it.
			if (!data.getString("email").equals("false")) {
				lay_email.setVisibility(View.VISIBLE);
				email = data.getString("email");
			}
			if (!data.getString("mobile").equals("false")) {
				lay_mobile.setVisibility(View.VISIBLE);
				mobile = data.getString("mobile");
			}
			mtype = getIntent().getStringExtra("mtype");
			if (mtype.equals("mobile")) {
				initTitle("修改手机号");
			} else {
				initTitle("修改邮箱号");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.lay_mobile:
			intent = new Intent();
			intent.setClass(this, UserYanzhengMobileActivity.class);
			intent.putExtra("account", mobile);
			intent.putExtra("tag", "mobile");
			intent.putExtra("mtype", mtype);
			startActivity(intent);
			// The phone path finishes this screen; the email path leaves it on the back stack.
			finish();
			break;
		case R.id.lay_email:
			intent = new Intent();
			intent.setClass(this, UserYanzhengMobileActivity.class);
			intent.putExtra("account", email);
			intent.putExtra("tag", "email");
			intent.putExtra("mtype", mtype);
			startActivity(intent);
			break;
		case R.id.tv_tell:
			try {
				// ACTION_DIAL only fills in the dialer, so no call permission is needed; any
				// failure to start it is logged.
				Intent intents = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:"
								+ "4000000000"));
				startActivity(intents);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
