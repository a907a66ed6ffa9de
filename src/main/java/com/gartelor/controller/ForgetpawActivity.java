/*
 * First step of login-password recovery. The entered account is signed with the city id, the
 * client type and HomeActivity.key, then looked up through NewUserApi.baseinfo. On code 100,
 * send_handler opens YanzhengActivity with the returned user info and title_type "loginpaw" and
 * closes this screen. Other codes and network failures re-enable the button. The phone label opens
 * the dialer with a fixed number.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.platform.R;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

public class ForgetpawActivity extends TitleActivity {

	/** 编辑输入我的电话号码 **/
	@ViewInjector(id = com.gartelor.platform.R.id.et_username)
	EditText et_username;
	
	/** 提交 **/
	@ViewInjector(id = R.id.btn_next)
	Button btn_next;

	@ViewInjector(id = com.gartelor.platform.R.id.tv_tell)
	TextView tv_tell;

	Context context;

	String token;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("找回登录密码");
		context = this;

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Only an empty field is rejected, so whitespace or any other text is sent as
				// entered.
				if (et_username.getText().toString().length() < 1) {
					showMsg("请输入正确的账号");
				} else {
					// Keys are joined alphabetically with the account text, then the key is
					// appended and the string is hashed. The same text is passed to baseinfo.
					token = MD5Util
							.getMD5String("ACCOUNT="
									+ et_username.getText().toString()
									+ "&CITY_ID="
									+ AreaManager.getInstance().getCityId()
									+ "&CLIENT_TYPE=android&"
									+ HomeActivity.key);
					
					new NewUserApi().baseinfo(token, et_username.getText()
							.toString(), send_handler);
				}
			}
		});

		tv_tell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// ACTION_DIAL only fills the dialer and does not place the call. The catch
					// covers the case where no app handles the intent.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + "4000000000"));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/** 获取验证码返回数据 **/
	private GartelorJsonHttpResponseHandler send_handler = new GartelorJsonHttpResponseHandler() {

		// The button is disabled while the lookup runs and re-enabled only on a failure code or a
		// network failure.
		@Override
		public void onStart() {
			btn_next.setEnabled(false);
			btn_next.setText("正在验证..");
		}

		@Override
		public void onSuccess(JSONObject data) {
			// The server message is shown for every response, success or not.
			showMsg(data.getString("msg"));
			Log.i("linky", "data==" + data);
			int code = data.getIntValue("code");
			if (code != 100) {
				// A non-100 code re-enables the button and labels it as failed so the user can
				// retry.
				btn_next.setEnabled(true);
				btn_next.setText("验证失败");
			} else {
				JSONObject userInfo = data.getJSONObject("data");
				Intent intent = new Intent();
				intent.setClass(context, YanzhengActivity.class);
				
				intent.putExtra("data", userInfo.toString());
				intent.putExtra("title_type", "loginpaw");				
				context.startActivity(intent);
				// Finishing removes this screen from the back stack once verification has started.
				ForgetpawActivity.this.finish();
			}
		}

		@Override
		public void onFailure(Throwable arg0, String arg1) {
			// A network or parse failure shows the handler's message string and restores the
			// button as on a failure code.
			showMsg(arg1);
			btn_next.setEnabled(true);
			btn_next.setText("验证失败");
		}
	};

}
