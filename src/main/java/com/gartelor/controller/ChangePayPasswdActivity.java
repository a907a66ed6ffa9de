/*
 * Changes the payment password, or starts its forgot-password flow, following the same request
 * pattern as ChangePasswdActivity. The change request signs the city, client type, the ver_no
 * string resource as NO, the old, new and repeated pay passwords, and the session's token and user
 * id, followed by HomeActivity.key, using MD5. It sends them through changePaypasswd. The server
 * message is shown on every reply; code 100 closes the screen, and any other code relabels the
 * button. The forgot link runs the same account lookup as the login screen but tags
 * YanzhengActivity with "paypaw".
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * 修改支付密码
 *
 */
public class ChangePayPasswdActivity extends TitleActivity{
	@ViewInjector(id=R.id.et_oldpaw)EditText et_oldpaw;
	@ViewInjector(id=R.id.et_newpaw)EditText et_newpaw;
	@ViewInjector(id=R.id.et_newpaw2)EditText et_newpaw2;
	@ViewInjector(id=R.id.btn_send)Button btn_ok;
	@ViewInjector(id=R.id.tv_forgetpwd)TextView tv_forgetpwd;
	String token;
	
	Context context;
	 
	String account;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("修改支付密码");
		context = this;
		 
		account = getIntent().getStringExtra("account");
 		
		btn_ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				/**
                 * 
                 *PAYPWDAGEIN 	 再输入一次的支付密码
                   OLDPWD		当前支付密码
                   PAYPWD		 修改的支付密码	
		        **/
				
				String NO=ChangePayPasswdActivity.this.getString(R.string.ver_no);
				// Names appear as CITY_ID, CLIENT_TYPE, NO, OLDPWD, PAYPWD, PAYPWDAGEIN,
				// USER_TOKEN, USERID, then the key. Reordering or renaming any of them yields a
				// different digest.
				token= MD5Util.getMD5String("CITY_ID="+
                        AreaManager.getInstance().getCityId()+
                        "&CLIENT_TYPE=android"+
                        "&NO="+NO+
                        "&OLDPWD="+et_oldpaw.getText().toString()+
 			            "&PAYPWD="+et_newpaw.getText().toString()+
 			            "&PAYPWDAGEIN="+et_newpaw2.getText().toString()+
			            "&USER_TOKEN="+((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()+
			            "&USERID="+((GartelorApplication) GartelorApplication.getAppContext()).getUserid()+
	            "&"+HomeActivity.key);			
				
				NewUserApi api=new NewUserApi();
				// NO is both hashed into the token and sent as its own argument, so the two must
				// come from the same string.
				api.changePaypasswd(token, NO,et_newpaw.getText().toString(),et_newpaw2.getText().toString(),et_oldpaw.getText().toString(),passwd_handler);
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
			showMsg(response.getString("msg"));
			// On failure the button text becomes a failure label, and nothing shown here resets
			// it; success instead closes the screen.
			if (response.getIntValue("code")!=100){
 				btn_ok.setText("修改失败");				
			}else{
				finish();
			}
		}
	};
	/**
	 * Unlike the login-password screen, no activity result is set and no stored session value is
	 * touched here.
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
			// On code 100 the data object goes on as a JSON string and this screen closes, so back
			// from the verification screen skips it.
			if (response.getIntValue("code")==100){
 				JSONObject data = response.getJSONObject("data");
				Intent intent = new Intent();
		    	intent.setClass(context, YanzhengActivity.class);
		    	intent.putExtra("data", data.toString());
		    	intent.putExtra("title_type", "paypaw");
		    	context.startActivity(intent);
		    	finish();
	    	}else{
				showMsg(response.getString("msg"));
			}
		}
	};
}
