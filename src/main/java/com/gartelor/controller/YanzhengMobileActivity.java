/*
 * Verifies a code sent to the mobile number or email chosen on the previous screen. Tapping
 * tv_code requests a code through NewUserApi.sendCode. code_handler locks that button while the
 * request is in flight and starts a 60-second TimeCount once the code is sent. Tapping OK checks
 * the entered code. On the "loginpaw" path it calls checkcode keyed by account; otherwise it calls
 * check with the session's user token and id. Both paths open XiugaiActivity with vt, account and
 * title_type when the code is 100. tc is shared by code_handler, TimeCount and onDestroy.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

/***
 * Description: 验证手机或邮箱验证码
 */
public class YanzhengMobileActivity extends TitleActivity implements View.OnClickListener {

	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;
	@ViewInjector(id = R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInjector(id = R.id.tv_code, click = true)
	private TextView tv_code;
	@ViewInjector(id = R.id.et_code)
	private EditText et_code;
	@ViewInjector(id = R.id.btn_ok, click = true)
	private Button btn_ok;
	@ViewInjector(id = R.id.tv_tell, click = true)
	private TextView tv_tell;
	private String token;
	private String account;
	private String tag;
	Context context;
	/**
	 * Stays null until a code has been sent successfully, which is why onDestroy checks it.
	 */
	TimeCount tc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra("title_type").equals("loginpaw")) {
			initTitle("找回登录密码");
		} else if(getIntent().getStringExtra("title_type").equals("paypaw")) {
			initTitle("找回支付密码");
		}else{
			initTitle("设置支付密码");
		}
		
		context = this;
		// Only "email" gets the email label; any other tag is shown as a mobile number.
		tag = getIntent().getStringExtra("tag");
		if (tag.equals("email")) {
			tv_name.setText("邮箱号：");
		} else {
			tv_name.setText("手机号：");
		}
		account = getIntent().getStringExtra("account");
		tv_mobile.setText(account);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its ticks do not touch views after the activity is gone.
		if (tc != null) {
			tc.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Codes shorter than 4 characters are rejected before any request is made.
			if (et_code.getText().toString().length() < 4) {
				showMsg("请输入正确的验证码");
				break;
			}
			// Login recovery identifies the user by ACCOUNT. The other paths instead sign with NO,
			// USER_TOKEN and USERID taken from GartelorApplication.
			if (getIntent().getStringExtra("title_type").equals("loginpaw")) {
				token = MD5Util
						.getMD5String("ACCOUNT="+account + "&CITY_ID="
								+ AreaManager.getInstance().getCityId()
								+ "&CLIENT_TYPE=android&CODE="
								+ et_code.getText().toString() + "&VT=" + tag
								+ "&" + HomeActivity.key);
				new NewUserApi().checkcode(token, account, tag, et_code
						.getText().toString(),
						new GartelorJsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONObject response) {
								Log.i("appdebug", response.toString()) ;
								// On any code other than 100 the user stays here to re-enter the
								// code. On 100, XiugaiActivity receives the tag as "vt".
								if(response.getIntValue("code") != 100){
									YanzhengMobileActivity.this.showMsg(response.getString("msg"));
								}else{
									try {
										Intent intent = new Intent();
										intent.setClass(context,XiugaiActivity.class);
										intent.putExtra("vt", tag);
										intent.putExtra("account", account);
										intent.putExtra("title_type", YanzhengMobileActivity.this.getIntent().getStringExtra("title_type"));
										YanzhengMobileActivity.this.startActivity(intent);
										YanzhengMobileActivity.this.finish();		
									} catch (Exception e) {
									}

								}
							}
						
						});
			} else{
				// Unlike the login path, ACCOUNT is not part of this string.
				token = MD5Util
				.getMD5String("CITY_ID="
						+ AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&CODE="
						+ et_code.getText().toString() + "&NO="
						+ getString(R.string.ver_no) + "&USER_TOKEN="
						+ ((GartelorApplication) getApplication()).getUser_token() + "&USERID="
						+ ((GartelorApplication) getApplication()).getUserid() + "&VT="
						+ tag + "&" + HomeActivity.key);
				new NewUserApi().check(token,getString(R.string.ver_no),tag, et_code
						.getText().toString(),
						new GartelorJsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONObject response) {
								Log.i("appdebug", response.toString()) ;
								if(response.getIntValue("code") != 100){
									YanzhengMobileActivity.this.showMsg(response.getString("msg"));
								}else{
									try {
										Intent intent = new Intent();
										intent.setClass(context,XiugaiActivity.class);
										intent.putExtra("vt", tag);
										intent.putExtra("account", account);
										intent.putExtra("title_type", YanzhengMobileActivity.this.getIntent().getStringExtra("title_type"));
										YanzhengMobileActivity.this.startActivity(intent);
										YanzhengMobileActivity.this.finish();		
									} catch (Exception e) {
									}

								}
							}
						
						});
			} 
			break;
		case R.id.tv_tell:
			try {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:4000000000")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.tv_code:
			// The VT value inside the token matches the channel string passed to sendCode.
			if (tag.equals("email")) {
				token = MD5Util.getMD5String("ACCOUNT="+
						account + "&CITY_ID="
						+ AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&VT=email&"
						+ HomeActivity.key);
				new NewUserApi().sendCode(token, account, "email",
						code_handler);
			} else {
				token = MD5Util.getMD5String("ACCOUNT="+account + "&CITY_ID="
						+ AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&VT=mobile&"
						+ HomeActivity.key);
				new NewUserApi().sendCode(token, account, "mobile", code_handler);
			}
			break;
		}
	}

	/**
	 * Both sendCode calls share this handler, so the button behaves the same for email and mobile.
	 */
	private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler(){
		@Override
		public void onStart() {
			// Disabling the button blocks repeat requests while one is in flight.
			tv_code.setEnabled(false);
			tv_code.setText("正在发送..");
		}

		@Override
		public void onSuccess(JSONObject response) {
				// The server message is shown whether or not the send succeeded.
				YanzhengMobileActivity.this.showMsg(response.getString("msg"));
				if(response.getIntValue("code") != 100){
					tv_code.setEnabled(true);
					tv_code.setText("重新发送");
				}else{
					 // Runs 60000 ms with 1000 ms ticks. Each successful send creates a new timer
					 // and stores it in tc.
					 tc = new TimeCount(60000, 1000);
						tc.start();
				}
		
		}
		
		  @Override
		    public void onFailure(Throwable error, String content) {
			  YanzhengMobileActivity.this.showMsg(content);
			  tv_code.setEnabled(true);
			    tv_code.setText("重新发送");
		    }
	};
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tc.cancel();
			tv_code.setEnabled(true);
			tv_code.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates the seconds. For example, 59500 ms remaining shows
			// "(59)".
			tv_code.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		}
	}

}
