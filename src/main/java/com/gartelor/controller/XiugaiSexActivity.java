/*
 * Lets the user choose a gender and save it. The two rows set gender to "1" or "0" and swap the
 * check icons; confirm signs and sends a saveuserinfo request with an empty account and nickname,
 * and closes the screen on a code 100 reply.
 */
package com.gartelor.controller;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

public class XiugaiSexActivity extends TitleActivity implements View.OnClickListener{
	/**
	 * gender starts as "1", so confirming without tapping either row saves "1".
	 */
	private String token,gender="1";
	@ViewInjector(click = true, id = R.id.btn_ok)
	private Button btn_ok;
	@ViewInjector(click = true, id = R.id.lay_man)
	private LinearLayout lay_man;
	@ViewInjector(click = true, id = R.id.lay_wan)
	private LinearLayout lay_won;
	@ViewInjector(id = R.id.iv_man)
	private ImageView iv_man;
	@ViewInjector(id = R.id.iv_won)
	private ImageView iv_won;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("设置性别");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_man:
			// Each row sets both icons, so exactly one of them shows as checked after any tap.
			gender="1";
			iv_man.setBackgroundResource(R.drawable.check_on);
			iv_won.setBackgroundResource(R.drawable.check_off);
			break;
		case R.id.lay_wan:
			gender="0";
			iv_man.setBackgroundResource(R.drawable.check_off);
			iv_won.setBackgroundResource(R.drawable.check_on);
			break;
		case R.id.btn_ok:
			// The signed keys run ACCOUNT, CITY_ID, CLIENT_TYPE, GENDER, NICKNAME, NO, USER_TOKEN,
			// USERID in alphabetical order. gender goes both into this text and into the last
			// argument of saveuserinfo, so the two must always hold the same value.
			token = MD5Util.getMD5String("ACCOUNT=&CITY_ID=" + AreaManager.getInstance().getCityId()
					+"&CLIENT_TYPE=android&GENDER="
					+gender+"&NICKNAME=&NO="+getString(R.string.ver_no) +"&USER_TOKEN="+((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()+"&USERID="+((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+ "&"
					+ HomeActivity.key);
			new NewUserApi().saveuserinfo(token,getString(R.string.ver_no),"","",gender,new GartelorJsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject response) {
				     Log.i("qlog", response.toString());
				     // On a non-100 code the server's message is shown and the screen stays open,
				     // keeping the current choice.
				     if(response.getIntValue("code")!=100){
				    	 showMsg(response.getString("msg"));
				     }else{
				    	 showMsg("修改成功");
						 finish();}}
						
			});
			break;
		default:
			break;
		}
		
	}

}
