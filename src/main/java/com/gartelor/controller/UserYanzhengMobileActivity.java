/*
 * Lets the user confirm their current phone number or email with a verification code before
 * changing it. The screen shows the account passed in by the caller. Tapping tv_code signs a
 * request and asks the server to send a code by email or SMS; code_handler locks the button and,
 * on success, starts a 60-second TimeCount that unlocks it again. Tapping btn_ok signs the entered
 * code and checks it, and on success moves on to UserXiugaiActivity with the same mtype and tag.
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

public class UserYanzhengMobileActivity extends TitleActivity implements View.OnClickListener{
	@ViewInjector(id=R.id.et_code)
	private EditText et_code;
	@ViewInjector(id=R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInjector(id=R.id.tv_name)
	private TextView tv_name;
	@ViewInjector(id=R.id.tv_code,click=true)
	private TextView tv_code; 
	@ViewInjector(id=R.id.tv_tell,click=true)
	private TextView tv_tell;
	@ViewInjector(id=R.id.btn_ok,click=true)
	private Button btn_ok;
	/**
	 * Holds the latest request signature; it is rebuilt on every click before the request that
	 * uses it.
	 */
	private String token;
	/**
	 * "email" picks the email label and the email code endpoint; any other value takes the SMS
	 * path.
	 */
	private String tag;
	Context context;
	/**
	 * Only created after a code send succeeds, so it stays null until then; onDestroy checks for
	 * that.
	 */
	TimeCount tc;
	/**
	 * Chooses the screen title and is forwarded unchanged to the next screen.
	 */
	private String mtype;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		tag = getIntent().getStringExtra("tag");
		mtype = getIntent().getStringExtra("mtype");
		if(mtype.equals("mobile")){
			initTitle("修改手机号");	
		}else {
			initTitle("修改邮箱号");	
		}
		if(tag.equals("email")){
			tv_name.setText("邮箱号：");
		}else{
			tv_name.setText("手机号：");
		}
		account = getIntent().getStringExtra("account");
		tv_mobile.setText(account);
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown so its callbacks no longer update tv_code after the activity is
		// gone.
		if(tc != null){
			tc.cancel();
		}
		super.onDestroy();
	}
	private String account;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// A code shorter than 4 characters, such as "123", is rejected here without any
			// network call.
			if(et_code.getText().toString().length() < 4){
				showMsg("请输入正确的验证码");
				return;
			}
			// Joins the key=value pairs with "&" in a fixed order and appends HomeActivity.key
			// before hashing, so reordering or renaming any pair changes the signature.
			token= MD5Util.getMD5String("CITY_ID="+ AreaManager.getInstance().getCityId()+"&"+"CLIENT_TYPE=android&"+"CODE="+et_code.getText().toString()+"&"+"NO="+getString(R.string.ver_no)+"&"+"USER_TOKEN="+((GartelorApplication) getApplication()).getUser_token()+"&"+"USERID="+((GartelorApplication) getApplication()).getUserid()+"&"+"VT="+tag+"&"+HomeActivity.key);
			new NewUserApi().check(token, getString(R.string.ver_no), tag,et_code.getText().toString(), new GartelorJsonHttpResponseHandler(){
				@Override public void onSuccess(JSONObject response) {
					Log.i("linky", response.toString());
					// Only code 100 counts as success; any other code shows the server's msg and
					// keeps the user on this screen.
					if(response.getIntValue("code")!=100){
						showMsg(response.getString("msg"));
					}else {
						try {
							Intent intent = new Intent();
							intent.setClass(context, UserXiugaiActivity.class);
							intent.putExtra("mtype", mtype);
							intent.putExtra("tag", tag);
							startActivity(intent);
							// Finishing removes this screen, so Back from the next screen does not
							// return to it.
							finish();
						} catch (Exception e) {}
					}
					
				}
			});
			break;
		case R.id.tv_code:
			// Both branches hash the same signature string and differ only in the endpoint they
			// call.
			if (tag.equals("email")) {
				token= MD5Util.getMD5String("CITY_ID="+ AreaManager.getInstance().getCityId()+"&"+"CLIENT_TYPE=android"+"&"+"USER_TOKEN="+((GartelorApplication) getApplication()).getUser_token()+"&"+"USERID="+((GartelorApplication) getApplication()).getUserid()+"&"+HomeActivity.key);
				new NewUserApi().sendEmailVerifycode(token, code_handler);
			}else {
				token= MD5Util.getMD5String("CITY_ID="+ AreaManager.getInstance().getCityId()+"&"+"CLIENT_TYPE=android"+"&"+"USER_TOKEN="+((GartelorApplication) getApplication()).getUser_token()+"&"+"USERID="+((GartelorApplication) getApplication()).getUserid()+"&"+HomeActivity.key);
				new NewUserApi().smscode(token, code_handler);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Counts down the resend wait on tv_code and re-enables it when the time runs out.
	 */
	class TimeCount extends CountDownTimer{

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
			// Integer division drops the fraction, so 59400 ms left shows as "重新发送(59)".
			tv_code.setText("重新发送("+millisUntilFinished/1000+")");
		}
	}
	private GartelorJsonHttpResponseHandler code_handler = new GartelorJsonHttpResponseHandler(){
		@Override
		public void onStart() {
			// Disabling the button while a send is pending stops repeated taps from sending more
			// requests.
			tv_code.setEnabled(false);
			tv_code.setText("正在发送..");
		}
		@Override
		public void onSuccess(JSONObject response) {
			showMsg(response.getString("msg"));
			if(response.getIntValue("code")!=100){
				tv_code.setEnabled(true);
				tv_code.setText("重新发送");
			}else {
				// Runs for 60000 ms and ticks each 1000 ms; tv_code stays disabled until onFinish.
				tc = new TimeCount(60000,1000);
				tc.start();
			}
		}
		@Override
		public void onFailure(Throwable error,String content) {
			// Any failed request re-enables the button so the user can try again at once.
			showMsg(content);
			tv_code.setEnabled(true);
			tv_code.setText("重新发送");
		}
	};
}
