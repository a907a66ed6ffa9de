/*
 * Lets a signed-in user change the login password, or start the forgot-password flow for the
 * account passed in the intent. Each request first builds a token: an MD5 digest of its parameters
 * as name=value pairs joined by "&" with HomeActivity.key appended. The request is then sent
 * through NewUserApi with that token and the raw field values. When the password change succeeds
 * with code 100, the stored user_token and userid are blanked and the main and login screens are
 * opened. When the account lookup succeeds, its data object goes to YanzhengActivity tagged
 * "loginpaw". Any other code shows the server's message.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
 * 修改登录密码
 *
 */
public class ChangePasswdActivity extends TitleActivity{
	@ViewInjector(id=R.id.et_oldpaw)EditText et_oldpaw;
	@ViewInjector(id=R.id.et_newpaw)EditText et_newpaw;
	@ViewInjector(id=R.id.et_newpaw2)EditText et_newpaw2;
	@ViewInjector(id=R.id.btn_send)Button btn_ok;
	@ViewInjector(id=R.id.tv_forgetpwd)TextView tv_forgetpwd;
	/**
	 * Rebuilt on every click and shared by both requests, so it always holds the digest of the
	 * most recent one.
	 */
	String token;
	/**
	 * Editor on the "data" preferences, used only when a password change succeeds.
	 */
	SharedPreferences.Editor editor;
	Context context;
	String account;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("修改登录密码");
		context = this;
		account = getIntent().getStringExtra("account");
		editor = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// APASSWD carries the confirmation box and PASSWD the new-password box. Any change
				// to a name, its position, a separator or the trailing key changes the digest.
				token= MD5Util.getMD5String("APASSWD=" +  
						et_newpaw2.getText().toString()+
                        "&CITY_ID="+AreaManager.getInstance().getCityId()+
                        "&CLIENT_TYPE=android"+
                        "&OLDPASSWD="+et_oldpaw.getText().toString()+
                        "&PASSWD="+ et_newpaw.getText().toString()+
			            "&USER_TOKEN="+((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()+
			            "&USERID="+((GartelorApplication) GartelorApplication.getAppContext()).getUserid()+
			            "&"+HomeActivity.key);			
				
				NewUserApi api=new NewUserApi();
				// All three passwords are sent exactly as typed, in the order new, confirmation,
				// old.
				api.changePassword(token, et_newpaw.getText().toString(),et_newpaw2.getText().toString(),et_oldpaw.getText().toString(),passwd_handler);
			}
		});
		
		tv_forgetpwd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				token= MD5Util.getMD5String("ACCOUNT=" +  
						account+
                        "&CITY_ID="+AreaManager.getInstance().getCityId()+
                        "&CLIENT_TYPE=android"+
                        "&"+HomeActivity.key);				
				
				NewUserApi api=new NewUserApi();
				api.baseinfo(token, account,send_handler);
			}
		});
	}
	
	private GartelorJsonHttpResponseHandler passwd_handler= new GartelorJsonHttpResponseHandler() {
		       
 		@Override
		public void onSuccess(JSONObject response) {
			if (response.getIntValue("code")==100){		
				showMsg(response.getString("msg")+",请重新登录！");
				//关闭已经用着的activity
				setResult(1);
				finish();
				//修改密码成功后，需要执行注销登录功能，并去掉登录标识，即userid
				editor.putString("user_token","");
	        	editor.putString("userid", "");
	        	editor.commit();
				//显示主界面
				startActivity(new Intent(ChangePasswdActivity.this,MainActivity.class));
				//显示登录界面
				startActivity(new Intent(ChangePasswdActivity.this,LoginActivity.class));
			}else{
				showMsg(response.getString("msg"));
			}
		}
	};
	
	/**
	 * Drives the forgot-password lookup; the progress indicator covers the whole request from
	 * onStart to onFinish.
	 */
	private GartelorJsonHttpResponseHandler send_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			showProgress2("");
 		}
		
		@Override
		public void onFinish() {
			hideProgress2();
 		}

		@Override
		public void onSuccess(JSONObject response) {
			
			Log.i("linky","data=="+response);
			
			if (response.getIntValue("code")==100){
 				JSONObject data = response.getJSONObject("data");
				Intent intent = new Intent();
		    	intent.setClass(context, YanzhengActivity.class);
		    	// The data object travels as a JSON string, and "loginpaw" marks this as the
		    	// login-password case, unlike the "paypaw" tag sent from ChangePayPasswdActivity.
		    	intent.putExtra("data", data.toString());
		    	intent.putExtra("title_type", "loginpaw");
		    	context.startActivity(intent);
		    	finish();
	    	}else{
				showMsg(response.getString("msg"));
			}
		}
	};

}
