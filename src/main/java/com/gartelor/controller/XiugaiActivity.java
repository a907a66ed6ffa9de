/*
 * Resets the login password, or sets or resets the payment password, depending on the "title_type"
 * extra. "loginpaw" shows the login-password fields, "paypaw" selects the reset code rpp, and any
 * other value selects spp. On confirm, onClick checks the two entries, builds an MD5 token from
 * the parameters in sorted key order plus HomeActivity.key, and calls NewUserApi. A code 100 reply
 * opens WanchengActivity with the same title_type and closes this screen. The other button opens
 * the phone dialer.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

public class XiugaiActivity extends TitleActivity implements View.OnClickListener {
	/**
	 * vt and account come from the intent and are used only in the login branch; pay_vt stays null
	 * for "loginpaw" and is used only in the payment branch.
	 */
	private String token,vt,pay_vt,account;
	@ViewInjector(click = true, id = R.id.btn_ok)
	private Button btn_ok;
	@ViewInjector(id = R.id.et_paw)
	private EditText et_paw;
	@ViewInjector(id = R.id.et_paw2)
	private EditText et_paw2;
	@ViewInjector(id = R.id.et_paypaw)
	private EditText et_paypaw;
	@ViewInjector(id = R.id.et_paypaw2)
	private EditText et_paypaw2;
	@ViewInjector(click = true, id = R.id.tv_tell)
	private TextView tv_tell;
	@ViewInjector(id = R.id.lay_loginpaw)
	private LinearLayout lay_loginpaw;
	@ViewInjector(id = R.id.lay_paypaw)
	private LinearLayout lay_paypaw;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the "title_type" extra must be non-null, since equals is called on it here
		// and again in onClick.
		if (getIntent().getStringExtra("title_type").equals("loginpaw")) {
			initTitle("找回登录密码");
			lay_loginpaw.setVisibility(View.VISIBLE);
			lay_paypaw.setVisibility(View.GONE);
		} else if(getIntent().getStringExtra("title_type").equals("paypaw")){
			pay_vt="rpp";
			initTitle("找回支付密码");
		}else{
			pay_vt="spp";
			initTitle("设置支付密码");
		}
		context=this;
		vt=getIntent().getStringExtra("vt");
		account=getIntent().getStringExtra("account");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (getIntent().getStringExtra("title_type").equals("loginpaw")) {
				// Both login entries must have at least six characters, e.g. "abc12" is rejected;
				// the match check comes after the length check.
				if(et_paw.getText().toString().length()<6||et_paw2.getText().toString().length()<6){
					showMsg("请输入6-12位的密码");
					return;
				}
				if(!et_paw.getText().toString().equals(et_paw2.getText().toString())){
					showMsg("密码不一致");
					return;
				}
				// The signed keys run ACCOUNT, CITY_ID, CLIENT_TYPE, NEWPASWDAGAIN, PWD, VT in
				// alphabetical order; the hash covers this exact text, so the spellings and order
				// must match the values passed to confirmPasswd.
				token = MD5Util.getMD5String("ACCOUNT=" + account+ "&CITY_ID=" + AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&NEWPASWDAGAIN="
						+et_paw2.getText().toString() + "&PWD=" + et_paw.getText().toString()+ "&VT=" +vt
						+"&" + HomeActivity.key);
				new NewUserApi().confirmPasswd(token, account,vt,et_paw.getText().toString(),et_paw2.getText().toString(), new GartelorJsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
					     Log.i("qlog", response.toString());
					     // On a non-100 code the screen stays open with the server's message, so
					     // the user can edit and retry.
					     if(response.getIntValue("code")!=100){
					    	 showMsg(response.getString("msg"));
					     }else{
							try {
								Intent intent=new Intent();
								intent.setClass(context, WanchengActivity.class);
                                // title_type is passed on so the completion screen knows which
                                // flow it is ending.
                                intent.putExtra("title_type", getIntent().getStringExtra("title_type"));
								startActivity(intent);
							    finish();
							} catch (Exception e) {}}}
				});
			}else{//支付密码
			            // The payment password must be exactly six characters long; a 5- or
			            // 7-character entry is rejected before the two fields are compared.
			            if(et_paypaw.getText().toString().length()!=6){
			                showMsg("请输入6位数字密码");	
			                return;
			            }
						if(!et_paypaw.getText().toString().equals(et_paypaw2.getText().toString())){
							showMsg("密码不一致");
							return;
						}
			                //获取token设置支付密码
							token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()+"&CLIENT_TYPE=android&NO="
									+ getString(R.string.ver_no) +"&PAYPWD="+et_paypaw.getText().toString()+"&PAYPWDAGEIN="+et_paypaw2.getText().toString()+"&USER_TOKEN="+((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()+"&USERID="+((GartelorApplication)GartelorApplication.getAppContext()).getUserid()+"&VT="+pay_vt+"&" + HomeActivity.key);
						    new NewUserApi().bingPayspasswd(token,getString(R.string.ver_no),pay_vt,et_paypaw.getText().toString(),et_paypaw2.getText().toString(), new GartelorJsonHttpResponseHandler() {

									@Override
									public void onSuccess(JSONObject response) {
									     Log.i("qlog", response.toString());
									     if(response.getIntValue("code")!=100){
									    	 showMsg(response.getString("msg"));
									     }else{
											try {
												Intent intent=new Intent();
												intent.setClass(context, WanchengActivity.class);
								                intent.putExtra("title_type", getIntent().getStringExtra("title_type"));
												startActivity(intent);
											    finish();
											} catch (Exception e) {}}}
								});
			}
			
			break;
		case R.id.tv_tell:
			try {  
                  // ACTION_DIAL only fills the dialer and places no call; the catch covers devices
                  // with no app to handle it.
                  Intent callIntent = new Intent(Intent.ACTION_DIAL,  
                    Uri.parse("tel:4001234567"));  
                  startActivity(callIntent);  
                } catch (Exception ex) {
                  ex.printStackTrace();  
                }  
			break;
		default:
			break;
		}

	}

}
