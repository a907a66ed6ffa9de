/*
 * Lets the user change their account name once. The screen is prefilled with the current name from
 * the "usernane" extra, and OK opens a QDialog that shows the old and new names. Confirming builds
 * a token by passing a parameter string plus HomeActivity.key to MD5Util.getMD5String, then sends
 * the token and new name to NewUserApi.saveuserinfo. The screen closes only when the response code
 * is 100. The ViewInjector fields marked click = true deliver their taps to onClick.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QDialog;

/***
 * Description:修改用户名
 * 
 */
public class XiugaiUsernameActivity extends TitleActivity implements View.OnClickListener {

	@ViewInjector(id = R.id.et_username)
	private EditText et_username;
	@ViewInjector(id = R.id.btn_ok, click = true)
	private Button btn_ok;
	@ViewInjector(id = R.id.btn_del, click = true)
	private Button btn_del;
	@ViewInjector(id = R.id.iv_del, click = true)
	private ImageView iv_del;
	private String token;
	private Context context ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("修改奇龙账号") ;
		context = this ;
		// The same extra is read again when the confirmation dialog is built, so both show the
		// original name.
		et_username.setText(getIntent().getStringExtra("usernane"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Names shorter than 6 characters are rejected before any dialog or request. For
			// example, "abc12" has 5 characters, so only the message appears.
			if (et_username.getText().toString().length() < 6) {
				showMsg("请输入正确的账号");
				break;
			}
			QDialog dialog= new QDialog(context) ;
			dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener(){

				@Override
				public void onConfirm(DialogInterface dialog) {
					// The token is built when the user confirms, so it reflects the text at that
					// moment. GENDER and NICKNAME are left empty in the string.
					token = MD5Util
					.getMD5String("ACCOUNT="+et_username.getText().toString() + "&CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android" +
							"&GENDER=&NICKNAME="+"&NO="+ getString(R.string.ver_no) + "&USER_TOKEN="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUser_token()
							+ "&USERID="
							+ ((GartelorApplication) GartelorApplication
									.getAppContext()).getUserid()
							+ "&" + HomeActivity.key);
					// The version passed here is the same R.string.ver_no value used as NO in the
					// token.
					new NewUserApi().saveuserinfo(token, getString(R.string.ver_no), "", et_username.getText()
							.toString(), "", new GartelorJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject response) {
							Log.i("appdebug", response.toString()) ;
							// 100 is treated as success. Any other code shows the server's msg and
							// leaves the screen open for another try.
							if(response.getIntValue("code") != 100){
								XiugaiUsernameActivity.this.showMsg(response.getString("msg"));
							}else{
								XiugaiUsernameActivity.this.showMsg("修改成功");;
								XiugaiUsernameActivity.this.finish() ;
							}
						}
					
					});
					// The dialog closes as soon as the request is sent, before any response
					// arrives.
					dialog.dismiss() ;
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss() ;
				}} ) ;
			dialog.show("奇龙网账号只能修改一次，请再次确认", "原账号:"+getIntent().getStringExtra("usernane")+"\n新账号:"+ et_username.getText().toString()) ;
			break;
		case R.id.iv_del:
			et_username.setText("");
			break;
		case R.id.btn_del:
			finish();
			break;
		}
	}

}
