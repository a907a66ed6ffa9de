/*
 * Signs a user in with a mobile number and an SMS code. Tapping tv_code sends a signed quickCode
 * request for the number; on a code of 100, code_handler starts a 60-second TimeCount that keeps
 * the number field and the code button disabled and shows the seconds left. btn_ok signs and sends
 * quickLogin with number and code, and on success stores user_token and userid, found under
 * data.data, in the "data" preferences and in GartelorApplication before closing.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

/**
 * 短信快捷登录
 * 
 */
public class LoginMobileActivity extends TitleActivity implements
		View.OnClickListener {

	@ViewInjector(id = R.id.et_mobile)
	private EditText et_mobile;
	@ViewInjector(id = R.id.et_code)
	private EditText et_code;
	@ViewInjector(click = true, id = R.id.tv_code)
	private TextView tv_code;
	@ViewInjector(click = true, id = R.id.tv_login)
	private TextView tv_login;
	@ViewInjector(click = true, id = R.id.btn_ok)
	private Button btn_ok;
	private String token;
	/**
	 * Countdown for the resend button; null until a code request succeeds, and replaced by a new
	 * timer on each later success.
	 */
	TimeCount tc;
	SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("短信快捷登录");

		editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from updating views of a destroyed screen.
		if (tc != null) {
			tc.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code:// 验证码
			// Only a lower bound: any text of 11 or more characters passes.
			if (et_mobile.getText().toString().length() < 11) {
				showMsg("请输入11位手机号");
				return;
			}
			// The signed string has keys CITY_ID, CLIENT_TYPE and MOBILE plus HomeActivity.key;
			// the login token below adds CODE between CLIENT_TYPE and MOBILE.
			token = MD5Util.getMD5String("CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android" + "&MOBILE="
					+ et_mobile.getText().toString() + "&" + HomeActivity.key);
			new NewUserApi().quickCode(token, et_mobile.getText().toString(),
					code_handler);
			break;
		case R.id.tv_login:// 普通登录
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.btn_ok:
			// Same kind of check: four or more characters pass, with no format test.
			if (et_code.getText().toString().length() < 4) {
				showMsg("请输入正确的验证码");
				return;
			}
			token = MD5Util.getMD5String("CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android" + "&CODE="
					+ et_code.getText().toString() + "&MOBILE="
					+ et_mobile.getText().toString() + "&" + HomeActivity.key);
			new NewUserApi().quickLogin(token, et_mobile.getText().toString(),
					et_code.getText().toString(),
					new GartelorJsonHttpResponseHandler() {
						@Override
						public void onSuccess(com.alibaba.fastjson.JSONObject response) {
							Log.i("linky", "code=" + response.getIntValue("code"));
							if (response.getIntValue("code") != 100) {
								LoginMobileActivity.this.showMsg(response.getString("msg"));
								
							} else {
								try {
									JSONObject data = response.getJSONObject("data");
									// The login payload sits one level deeper than in the password
									// login, under data.data. Any parse failure is swallowed,
									// leaving the screen open with no message.
									JSONObject data2 = data.getJSONObject("data");
									editor.putString("user_token", data2.getString("user_token"));
									editor.putString("userid", data2.getString("userid"));
									editor.commit();
									((GartelorApplication)getApplication()).setUserid(data2.getString("userid"));
									((GartelorApplication)getApplication()).setUser_token(data2.getString("user_token"));
									
									showMsg("登录成功");
									// No result code is set here, unlike the RESULT_CODE_OK of the
									// password login.
									finish();
								} catch (Exception e) {
								}
							
							}
						};
					});
			break;

		}
	}

	/** 获取验证码 */
	private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			// Number and button stay locked until a non-100 code, a failure or the end of the
			// countdown unlocks them.
			et_mobile.setEnabled(false);
			tv_code.setEnabled(false);
			tv_code.setText("正在发送..");
		};

		@Override
		public void onSuccess(
				com.alibaba.fastjson.JSONObject response) {
			// msg is shown for both outcomes.
			showMsg(response.getString("msg"));
			if (response.getIntValue("code") != 100) {
				et_mobile.setEnabled(true);
				tv_code.setEnabled(true);
				tv_code.setText("重新发送");
			} else {
				tc = new TimeCount(60 * 1000, 1000);
				tc.start();
			}
		};

		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
			et_mobile.setEnabled(true);
			tv_code.setEnabled(true);
			tv_code.setText("重新发送");
		};

	};

	/**
	 * 定义一个倒计时的内部类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Re-enabling here is what allows a new code to be requested after the 60 seconds.
			tc.cancel();
			et_mobile.setEnabled(true);
			tv_code.setEnabled(true);
			tv_code.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division of the remaining milliseconds, e.g. 42,700 ms shows 42.
			tv_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}

	}
}
