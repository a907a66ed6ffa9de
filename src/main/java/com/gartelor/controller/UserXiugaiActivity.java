/*
 * Changes the user's phone number or email after identity has been verified, with the mtype extra
 * choosing the mode and the tag extra sent as VT. Tapping the code text signs and sends a code
 * request to the entered address. On a code-100 reply a 60-second countdown relabels it each
 * second before re-enabling it. Tapping OK signs the new address, code and tag and submits them.
 * On code 100 it opens the completion screen with the same mtype and closes itself.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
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

public class UserXiugaiActivity extends TitleActivity implements View.OnClickListener {
	@ViewInjector(click=true,id=R.id.btn_ok)
	private Button btn_ok;
	@ViewInjector(click=true,id=R.id.tv_code)
	private TextView tv_code;
	@ViewInjector(id=R.id.tv_name)
	private TextView tv_name;
	@ViewInjector(id=R.id.et_mobile)
	private EditText et_mobile;
	@ViewInjector(id=R.id.et_code)
	private EditText et_code;
	@ViewInjector(click=true,id=R.id.tv_tell)
	private TextView tv_tell;
	private String tag;
	private Context context;
	private String mtype;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		mtype = getIntent().getStringExtra("mtype");
		tag = getIntent().getStringExtra("tag");
		// The labels test for mobile, while onClick tests for email; mtype must be present or
		// these calls throw.
		if (mtype.equals("mobile")) {
			initTitle("修改手机号");
		}else {
			initTitle("修改邮箱号");
		}
		
		if (mtype.equals("mobile")) {
			tv_name.setText("手机号：");
			et_mobile.setHint("请输入新的手机号");
		}else {
			tv_name.setText("邮箱号：");
			et_mobile.setHint("请输入新的邮箱号");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (mtype.equals("email")) {
				// Keys are signed in this fixed order: CITY_ID, CLIENT_TYPE, CODE, NEWEMAIL,
				// USER_TOKEN, USERID and VT, then the shared key. The same code, address and tag
				// are also passed as plain arguments.
				token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android" + "&CODE="+et_code.getText().toString()+"&NEWEMAIL="+et_mobile.getText().toString()+"&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUserid()+"&VT="+tag+"&" + HomeActivity.key);
				new NewUserApi().changEmail(token,et_mobile.getText().toString(), et_code.getText().toString(), tag, new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						Log.i("linky", response.toString());
						if (response.getIntValue("code") != 100) {
							showMsg(response.getString("msg"));
						}else {
							try {
								Intent mIntent = new Intent();
								mIntent.setClass(context,UserWanchengActivity.class);
								// Forwarding mtype lets the completion screen pick the matching
								// title and message.
								mIntent.putExtra("mtype",mtype);
								context.startActivity(mIntent);
								finish();
							} catch (Exception e) {}
						}
					}
				});
			}else {
				// The phone change signs NO=2 and passes the literal 2 to mobilesuccess, so the
				// two values must stay equal.
				token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&MOBILECODE="+et_code.getText().toString()+"&NEWMOBILE="+et_mobile.getText().toString()+"&NO=2&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() +"&VT="+tag+ "&" + HomeActivity.key);
				new NewUserApi().mobilesuccess(token,et_mobile.getText().toString(),et_code.getText().toString(),tag,2, new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						Log.i("linky", response.toString());
						if (response.getIntValue("code") != 100) {
							showMsg(response.getString("msg"));
						}else {
							try {
								Intent mIntent = new Intent();
								mIntent.setClass(context,UserWanchengActivity.class);
								mIntent.putExtra("mtype",mtype);
								context.startActivity(mIntent);
								finish();
							} catch (Exception e) {}
						}
					}
				});
			}
			break;
		case R.id.tv_code:
			if (mtype.equals("email")) {
				token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android" + "&EMAIL="+et_mobile.getText().toString()+"&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
				new NewUserApi().sendEmailcode(token,et_mobile.getText().toString(),code_handler);
			}else {
				token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android" + "&MOBILE="+et_mobile.getText().toString()+"&USER_TOKEN=" + ((GartelorApplication) getApplication()).getUser_token() + "&USERID=" + ((GartelorApplication) getApplication()).getUserid() + "&" + HomeActivity.key);
				new NewUserApi().smsbingingcode(token, et_mobile.getText().toString(),code_handler);
			}
			break;
		}
	}
	
	
	private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			// Disabling the button when the request starts blocks repeated taps while a code
			// request is in flight.
			tv_code.setEnabled(false);
			tv_code.setText("正在发送..");
		}
		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
			tv_code.setEnabled(true);
			tv_code.setText("重新发送");
		}
		@Override
		public void onSuccess(JSONObject response) {
			// The server message is shown on success and on failure alike.
			showMsg(response.getString("msg"));
			if (response.getIntValue("code") != 100) {
				tv_code.setEnabled(true);
				tv_code.setText("重新发送");
			} else {
				// A 60000 ms countdown in 1000 ms steps, which keeps the button disabled until
				// onFinish re-enables it.
				tc = new TimeCount(60000, 1000);
				tc.start();
			}
		}
	};
	/**
	 * Kept in a field so onDestroy can cancel a running countdown before the activity goes away.
	 */
	TimeCount tc;
	@Override
	protected void onDestroy() {
		if (tc != null) {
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
			tv_code.setEnabled(true);
			tv_code.setText("重新发送");
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 42500 ms left shows as 42 seconds.
			tv_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
	}
}
