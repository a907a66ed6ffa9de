/*
 * Changes the user's nickname. After a minimum-length check, onClick signs a saveuserinfo request
 * whose token covers the empty ACCOUNT and GENDER fields, the nickname, the version number, the
 * user token and id plus HomeActivity.key, and closes the screen on a code 100 reply. The delete
 * icon clears the field.
 */
package com.gartelor.controller;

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

public class XiugaiNicknameActivity extends TitleActivity implements View.OnClickListener  {
	private String token;
	@ViewInjector(click = true, id = R.id.btn_ok)
	private Button btn_ok;
	@ViewInjector(click = true, id = R.id.iv_del)
	private ImageView iv_del;
	@ViewInjector(id = R.id.et_nickname)
	private EditText et_nickname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("设置昵称");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Fewer than two characters is rejected, e.g. "A"; this screen sets no upper limit.
			if(et_nickname.getText().toString().length()<2){
				showMsg("请输入正确的账号");
				return;
			}
			// ACCOUNT and GENDER are signed as empty, matching the two empty string arguments to
			// saveuserinfo; the hash covers the exact text, so the token and the call must carry
			// the same values.
			token = MD5Util.getMD5String("ACCOUNT=&CITY_ID=" + AreaManager.getInstance().getCityId()
					+"&CLIENT_TYPE=android&GENDER=&NICKNAME="
					+et_nickname.getText().toString()+"&NO="+getString(R.string.ver_no) +"&USER_TOKEN="+((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()+"&USERID="+((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+ "&"
					+ HomeActivity.key);
			new NewUserApi().saveuserinfo(token,getString(R.string.ver_no),et_nickname.getText().toString(),"","",new GartelorJsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject response) {
				     Log.i("qlog", response.toString());
				     // On a non-100 code the server's message is shown and the screen stays open
				     // for another try.
				     if(response.getIntValue("code")!=100){
				    	 showMsg(response.getString("msg"));
				     }else{
				    	 showMsg("修改成功");
						 finish();}}
						
			});
			break;
		case R.id.iv_del:
			// Clearing the field changes nothing on the server; only the confirm button sends a
			// request.
			et_nickname.setText("");
			break;
		default:
			break;
		}

	}


}
