/*
 * Sets a new password for an account, using the account and a value named vt passed in the
 * launching intent. The OK button checks that the first entry has at least 6 characters and that
 * both entries match, then signs the fields with an MD5 token and sends them through
 * NewUserApi.confirmPasswd. send_handler shows the server's msg, closes the screen when the code
 * is 100, and otherwise marks the failure on the button.
 */
package com.gartelor.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

public class ResetpawActivity extends TitleActivity {
	private Context ctx;
	@ViewInjector(id = com.gartelor.platform.R.id.newpassword)
	EditText passwd;
	
	@ViewInjector(id = com.gartelor.platform.R.id.newpassword2)
	EditText passwd2;
	
	@ViewInjector(id = R.id.btn_ok)
	Button btn_ok;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("重置密码");
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first field is length-checked; the equality test covers the second. For
				// example, "12345" is rejected as too short, and "123456" with "123457" is
				// rejected as a mismatch.
				if(passwd.getText().toString().length()<6){
					Toast.makeText(ResetpawActivity.this, "密码不能小于6位", Toast.LENGTH_LONG).show();
				}else if(!passwd.getText().toString().
						equals(passwd2.getText().toString())){
					Toast.makeText(ResetpawActivity.this, "两次密码不一致！", Toast.LENGTH_LONG).show();
				}else{
					NewUserApi api = new NewUserApi();
					String account = getIntent().getStringExtra("account"), vt = getIntent().getStringExtra("vt");
					// Both password entries go into the hashed string in the same order as the
					// other named fields, so the token changes if either value changes.
					String token = MD5Util.getMD5String("ACCOUNT=" + account + "&CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&NEWPASWDAGAIN="
							+ passwd2.getText().toString() + "&PWD=" + passwd.getText().toString() + "&VT=" + vt + "&" + HomeActivity.key);
					api.confirmPasswd(token, account, vt, passwd.getText().toString(), passwd2.getText().toString(), send_handler);
				}
				
				
			}

		});
		
	}
	
	/**
	 * The button's label serves as the status display; it is set to a progress text when the
	 * request starts and to a failure text on any non-100 code or transport failure.
	 */
	private GartelorJsonHttpResponseHandler send_handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onStart() {
			btn_ok.setText("正在修改");
		}

		@Override
		public void onSuccess(JSONObject response) {
			showMsg(response.getString("msg"));
			// Only code 100 closes the screen; any other code keeps it open so the user can try
			// again.
			if(response.getIntValue("code") == 100)
			finish();
			else
			btn_ok.setText("修改失败");
		}

		@Override
		public void onFailure(Throwable error, String content) {
			showMsg(content);
			btn_ok.setText("修改失败");
		}

	};

}
