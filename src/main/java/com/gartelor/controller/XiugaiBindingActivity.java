/*
 * Checks the user's currently bound mobile number before moving on to BindingPhoneActivity. It
 * shows the stored number and fetches a picture captcha keyed by a random token. The send-code
 * button is enabled only once four captcha characters are typed and no countdown is running. A
 * successful SMS send starts a sixty-second TimeCount that shows the seconds left and clears tc
 * when done. A code longer than three characters enables the submit button, whose signed request
 * opens the next screen on success and finishes this one. Both handlers lock inputs in onStart and
 * unlock them on rejection or failure.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.platform.R;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.api.BaseApi;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;

import java.util.UUID;

public class XiugaiBindingActivity extends TitleActivity implements
		View.OnClickListener {

	@ViewInjector(click = true, id = R.id.binding)
	private Button binding;
	@ViewInjector(click = true, id = R.id.auth_resend)
	private Button auth_resend;
	@ViewInjector(click = true, id = R.id.iv_pic)
	ImageView iv_pic;

	@ViewInjector(id = R.id.et_code)
	EditText et_piccode;
	@ViewInjector(id = R.id.iv_code)
	ImageView iv_code;

	@ViewInjector(id = R.id.auth_code)
	private EditText auth_code;
	@ViewInjector(id = R.id.phone_number)
	private TextView phone_number;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("修改绑定手机");
		token = UUID.randomUUID().toString(); 
		// Stripping the dashes from the random UUID leaves 32 hex characters, and that string keys
		// the captcha image request.
		token2 = token.replaceAll("-", "");
		preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
		phone_number.setText(preferences.getString("mobile", null));
		auth_code.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				code = s.toString();
				// Four or more characters enable the submit button; for example, 1234 enables it
				// and 123 does not.
				is_code_set = code.length() > 3;
				binding.setEnabled(is_code_set);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		et_piccode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Exactly four captcha characters are needed, and the button also stays off while
				// a countdown runs, because tc is non-null during it.
				pic_code = et_piccode.length() == 4;
				auth_resend.setEnabled(pic_code && tc == null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		if (!token2.equals("")) {
			url = BaseApi.getFullPath("/verifyapi/getVerifyImage?token=")
					+ token2;
			ImageRender.renderThumbNail(url, iv_pic);
		}
	}

	private String code;
	String url, token, token2;
	boolean pic_code;
	private boolean is_code_set;
	String token3, token4;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_resend:
			// sign("") hashes only city, client type, user token and user id, with no
			// request-specific field between them.
			new NewUserApi().smscode(sign(""), code_handler);
			break;
		case R.id.binding:
			// The MOBILECODE field is placed before USER_TOKEN, with its trailing ampersand, so
			// the hashed keys stay in alphabetical order.
			new NewUserApi().checkmobile(sign("MOBILECODE=" + code + "&"), code, submit_handler);
			break;
		case R.id.iv_pic:
			// Tapping the picture fetches a new captcha under a fresh token and clears the typed
			// text, which through the watcher disables the send button again.
			token3 = UUID.randomUUID().toString();
			token4 = token3.replaceAll("-", "");
			String url = BaseApi
					.getFullPath("/verifyapi/getVerifyImage?token=") + token4;
			ImageRender.renderThumbNail(url, iv_pic);
			et_piccode.setText("");
			break;
		}
	}

	// Signs the request's fields in the order of their names, as the other security screens do.
	private String sign(String fields) {
		return MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&" + fields + "USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token() + "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
	}

	private GartelorJsonHttpResponseHandler submit_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			phone_number.setEnabled(false);
			auth_code.setEnabled(false);
			// The inputs stay locked until the reply arrives; both the rejection branch and
			// onFailure restore them and the button label.
			binding.setText("正在验证..");
		}

		@Override
		public void onSuccess(JSONObject response) {
			showMsg(response.getString("msg"));
			// ret false means the server rejected the code; the server's message is shown in
			// either case.
			if (!response.getBooleanValue("ret")) {
				phone_number.setEnabled(true);
				auth_code.setEnabled(true);
				binding.setText("下一步");
			} else {
				startActivity(new Intent(XiugaiBindingActivity.this,
						BindingPhoneActivity.class));
				// finish removes this screen, so Back from the next screen does not return here.
				finish();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
			phone_number.setEnabled(true);
			auth_code.setEnabled(true);
			binding.setText("下一步");
		}
	};

	private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			phone_number.setEnabled(false);
			auth_resend.setEnabled(false);
			auth_resend.setText("正在发送..");
		}

		@Override
		public void onSuccess(JSONObject response) {
			showMsg(response.getString("msg"));
			if (!response.getBooleanValue("ret")) {
				phone_number.setEnabled(true);
				auth_resend.setEnabled(true);
				auth_resend.setText("重新发送");
			} else {
				// Counts 60000 ms in 1000 ms ticks; the send button stays disabled from onStart
				// until onFinish re-enables it.
				tc = new TimeCount(60000, 1000);
				tc.start();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
			phone_number.setEnabled(true);
			auth_resend.setEnabled(true);
			auth_resend.setText("重新发送");
		}
	};

	TimeCount tc;

	@Override
	protected void onDestroy() {
		if (tc != null) {
			// Cancelling stops further ticks from touching the views after the activity is
			// destroyed.
			tc.cancel();
		}
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			tc.cancel();
			// Setting tc to null lets the captcha watcher enable the send button again on later
			// edits.
			tc = null;
			phone_number.setEnabled(true);
			auth_resend.setEnabled(true);
			auth_resend.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59500 ms left shows as 59.
			auth_resend.setText("重新发送" + "(" + millisUntilFinished / 1000 + ")");
		}
	}
}
