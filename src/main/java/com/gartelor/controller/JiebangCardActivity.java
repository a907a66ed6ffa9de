/*
 * Unbinds a bank card. The image, title, tail number and id come from intent extras set by the
 * caller and are shown when the screen opens. Tapping the unbind button checks the length of the
 * entered payment password and signs a request over the card id and that password. It then calls
 * unbandcard, and on code 100 shows the server message and closes.
 */
package com.gartelor.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.task.ImageRender;

public class JiebangCardActivity extends TitleActivity implements View.OnClickListener {

	@ViewInjector(id = R.id.iv_logo)
	private ImageView iv_logo;
	@ViewInjector(id = R.id.tv_cardno)
	private TextView tv_cardno;
	@ViewInjector(id = R.id.et_paw)
	private EditText et_paw;
	@ViewInjector(id = R.id.tv_title)
	private TextView tv_title;
	@ViewInjector(id = R.id.btn_jiebang, click = true)
	private Button btn_jiebang;
	/**
	 * Taken from the "id" string extra. It is used both in the signature and as the request
	 * argument.
	 */
	private String cardid;
	private String token;
	String channel = "";
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("银行卡管理");
		context = this;
		ImageRender.newrenderMain(getIntent().getStringExtra("img"), iv_logo);
		tv_title.setText(getIntent().getStringExtra("cardtitle"));
		tv_cardno.setText("卡尾号  " + getIntent().getStringExtra("cardno"));
		cardid = getIntent().getStringExtra("id");
	}

	@Override
	public void onClick(View v) {

		// Only the length is checked: "12345" is rejected, while any six or more characters are
		// sent.
		if (et_paw.getText().toString().length() < 6) {
			showMsg("请输入正确的支付密码");
		} else {
			// request signature: MD5 over the request parameters followed by the app key
			token = MD5Util.getMD5String("BANDID=" + cardid + "&CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&PAYPWD="
					+ et_paw.getText().toString() + "&USER_TOKEN=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID="
					+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&" + HomeActivity.key);
			new NewUserApi().unbandcard(token, cardid, et_paw.getText().toString(), new GartelorJsonHttpResponseHandler() {
				@Override
				public void onStart() {
					showProgress2("");
				}

				@Override
				public void onFinish() {
					hideProgress2();
				}

				@Override
				public void onSuccess(JSONObject json) {
					Log.i("linky", json.toString());
					// A failure shows the server message and keeps the screen open, so the user
					// can enter the password again.
					if (json.getIntValue("code") != 100) {
						showMsg(json.getString("msg"));
					} else {
						try {
							showMsg(json.getString("msg"));
							finish();
						} catch (Exception e) {
						}
					}
				}
			});
		}

	}

}
