/*
 * Shows the user's wallet: each resume requests the wallet summary, fills the balance and
 * frozen-amount texts, and keeps the returned payment password field in passwd. The bank-card and
 * withdrawal entries depend on passwd. While it is null the tap is ignored. An empty string opens
 * a prompt to set a payment password. Any other value opens the matching list screen. Confirming
 * the prompt fetches base info for the account from the launching intent, hands it to the
 * verification screen and closes this one.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QDialog;

public class UserWallectActivity extends TitleActivity implements View.OnClickListener {
	@ViewInjector(id = R.id.tv_dongjie)
	TextView tv_dongjie;
	@ViewInjector(id = R.id.tv_zengsong)
	TextView tv_zengsong;
	@ViewInjector(id = R.id.balance)
	TextView $balance;
	@ViewInjector(click = true, id = R.id.lay_cards)
	LinearLayout lay_cards;
	@ViewInjector(click = true, id = R.id.lay_tixian)
	LinearLayout lay_tixian;
	@ViewInjector(click = true, id = R.id.lay_mingxi)
	LinearLayout lay_mingxi;
	/**
	 * Stays null until a wallet request succeeds, so the click handler can tell "no data yet"
	 * apart from "no password set" (empty string).
	 */
	private String passwd;
	private String account;
	private String token;
	Context context;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("我的余额");
		// Read only when building the base-info request in the payment password prompt.
		account = getIntent().getStringExtra("account");
		context = this;
	}

	// Loaded on every resume, so a withdrawal made from here shows in the balance on return.
	@Override
	protected void onResume() {
		super.onResume();
		loadData(1);
	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject data) {
			Log.i("linky", data.toString());
			// Any reply code other than 100 shows the server message and closes the screen instead
			// of leaving empty amounts.
			if (data.getIntValue("code") != 100) {
				showMsg(data.getString("msg"));
				finish();
			} else {
				JSONObject response = data.getJSONObject("data");
				try {
					$balance.setText(response.getString("balance") + "元");
					tv_zengsong.setText(response.getString("balance") + "元");
					tv_dongjie.setText(response.getString("frozen") + "元");
					passwd = response.getString("passwd");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	void loadData(int index) {
		// The signature is the MD5 of a query-style string in exactly this key order with
		// HomeActivity.key appended last. For example, city 5, token t and user 9 give
		// CITY_ID=5&CLIENT_TYPE=android&USER_TOKEN=t&USERID=9& followed by the key.
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&USER_TOKEN=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID=" + ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&" + HomeActivity.key);
		new NewUserApi().mywallet(token, handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_mingxi:
			 startActivity(new Intent(UserWallectActivity.this,UserWallectListActivity.class));
			break;
		case R.id.lay_cards:
			// A null passwd means the summary has not arrived, so the tap does nothing rather than
			// guessing.
			if (passwd == null) {
				break;
			}
			if (passwd.equals("")) {
				showPayPasswordDialog();
			} else {
				 startActivity(new Intent(this,BankCardListActivity.class));
			}
			break;
		case R.id.lay_tixian:
			if (passwd == null) {
				break;
			}
			if (passwd.equals("")) {
				showPayPasswordDialog();
			} else {
				startActivity(new Intent(this,TixianCardListActivity.class));
			}
			break;
		}
	}
	void showPayPasswordDialog() {
		QDialog dialog = new QDialog(this);
		dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
			@Override
			public void onConfirm(DialogInterface dialog) {
				// Unlike the wallet request, this signature covers ACCOUNT and the city instead of
				// the user token and id.
				token = MD5Util.getMD5String("ACCOUNT="+account+"&CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE=android&" + HomeActivity.key);
				new NewUserApi().baseinfo(token,account,send_handler);
				dialog.dismiss();
			}
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		dialog.show("提示", "您还没有设置支付密码，现在去设置支付密码？");
	}
	private GartelorJsonHttpResponseHandler send_handler = new GartelorJsonHttpResponseHandler() {
		@Override public void onStart() {showProgress2("");}
		@Override public void onFinish() { hideProgress2();}
		@Override
		public void onSuccess(JSONObject response) {
			Log.i("linky", "data==" + response);
			if (response.getIntValue("code") != 100) {
				showMsg(response.getString("msg"));
			}else {
				JSONObject data = response.getJSONObject("data");
				Intent intent = new Intent();
				intent.setClass(context, YanzhengActivity.class);
				// The base info travels as JSON text, and the title_type value setpaypaw tells the
				// verification screen which flow it serves.
				intent.putExtra("data",data.toString());
				intent.putExtra("title_type","setpaypaw");
				context.startActivity(intent);
				finish();
			}
		}
	};
}
