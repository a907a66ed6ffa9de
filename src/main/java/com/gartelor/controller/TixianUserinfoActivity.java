/*
 * Shows the confirmation step of a withdrawal and collects the payment password before submitting
 * it. onCreate parses the JSON string in the "data" extra, which TixianshenqingActivity fills from
 * its cashconfirm response, and shows its values, keeping the amount in money and the "bandid"
 * value in cardid. Tapping btn_tixian opens PayDialog, whose ok button signs money, cardid and the
 * typed password and sends them through pwdconfirm. On code 100 it opens TixianXiangqingActivity
 * with the returned bandid and closes both the dialog and this activity. The dialog reads money
 * and cardid from this activity, so onCreate must have run before it is shown.
 */
package com.gartelor.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

public class TixianUserinfoActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInjector(id = R.id.tv_shouxu)
	private TextView tv_shouxu;

	@ViewInjector(id = R.id.tv_daozhang)
	private TextView tv_daozhang;

	@ViewInjector(id = R.id.tv_name)
	private TextView tv_name;

	@ViewInjector(id = R.id.tv_cardno)
	private TextView tv_cardno;

	@ViewInjector(id = R.id.tv_fangshi)
	private TextView tv_fangshi;

	@ViewInjector(id = R.id.tv_tixian)
	private TextView tv_tixian;

	@ViewInjector(id = R.id.btn_tixian, click = true)
	private Button btn_tixian;

	@ViewInjector(id = R.id.ib_back, click = true)
	private ImageButton ib_back;

	@ViewInjector(id = R.id.tv_jilu, click = true)
	private TextView tv_jilu;

	/**
	 * Set to this in onCreate and passed to PayDialog as its context.
	 */
	private Context context;
	String channel = "";
	/**
	 * Holds the latest signature; each valid ok tap in PayDialog overwrites it.
	 */
	private String token;
	private String money;
	private String cardid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		String data = getIntent().getStringExtra("data");
		// The parsed object drives every label below; for example, an "amount" of "100" is both
		// shown in tv_tixian and kept in money for signing.
		JSONObject json = (JSONObject) JSON.parse(data);
		tv_tixian.setText(json.getString("amount"));

		money = json.getString("amount");
		tv_shouxu.setText(json.getString("feeprice"));
		tv_daozhang.setText(json.getString("realprice"));
		tv_name.setText(json.getString("cardname"));
		tv_cardno.setText(json.getString("cardno"));

		JSONObject bankInfo = json.getJSONObject("bankInfo");
		tv_fangshi.setText(bankInfo.getString("title"));
		// The card id comes from the top-level "bandid" key, not from bankInfo, and PayDialog both
		// signs it and sends it.
		cardid = json.getString("bandid");
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_tixian:
			// A new dialog is built on every tap, so each tap starts with an empty password field.
			PayDialog pd = new PayDialog(context);
			pd.show();
			break;
		case R.id.ib_back:
			finish();
			break;

		case R.id.tv_jilu:
			startActivity(new Intent(TixianUserinfoActivity.this,
					TixianLogListActivity.class));
			// Finishing after starting the log list means Back from that list does not return to
			// this page.
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * A non-static inner class, so it reads money and cardid and writes token on the enclosing
	 * activity, and calls that Dialog lacks, such as startActivity and finish, go to that
	 * activity.
	 */
	class PayDialog extends Dialog implements
			android.view.View.OnClickListener {

		Context context;

		private EditText et_pay;
		private TextView tv_tishi;
		private TextView ok;
		private TextView cancel;

		public PayDialog(Context context) {
			// requestWindowFeature must come before setContentView, because Android rejects window
			// feature requests once content has been set.
			super(context, R.style.QDialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.paydialog);
			this.context = context;
			et_pay = (EditText) findViewById(R.id.et_pay);
			tv_tishi = (TextView) findViewById(R.id.tv_tishi);
			ok = (TextView) findViewById(R.id.ok);
			ok.setOnClickListener(this);
			cancel = (TextView) findViewById(R.id.cancel);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				// Passwords shorter than 6 characters are rejected here without a request; for
				// example, "12345" shows a prompt and leaves the dialog open.
				if (et_pay.getText().toString().length() < 6) {
					showMsg("请输入正确的密码");
					break;
				}
				// request signature: MD5 over the parameters plus the shared key
				token = MD5Util.getMD5String("BANDID=" + cardid + "&CITY_ID="
						+ AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&MONEY=" + money + "&PAYPWD="
						+ et_pay.getText().toString() + "&USER_TOKEN="
						+ ((GartelorApplication) GartelorApplication.getAppContext())
								.getUser_token() + "&USERID="
						+ ((GartelorApplication) GartelorApplication.getAppContext())
								.getUserid() + "&" + HomeActivity.key);
				// The values passed here are the same ones hashed into token, so any change to
				// these parameters must be mirrored in the signed string above.
				new NewUserApi().pwdconfirm(token, cardid, money, et_pay
						.getText().toString(), new GartelorJsonHttpResponseHandler() {

					@Override
					public void onStart() {
						showProgress2("");
					}

					@Override
					public void onFinish() {
						hideProgress2();
					}

					public void onSuccess(com.alibaba.fastjson.JSONObject response) {
						Log.i("linky", response.toString());
						// Code 100 means success; the next page gets the "bandid" from the
						// response data and loads the request details with it.
						if (response.getIntValue("code") == 100) {
							try {
								JSONObject json = response
										.getJSONObject("data");
								Intent intent = new Intent();
								intent.setClass(PayDialog.this.context,
										TixianXiangqingActivity.class);
								intent.putExtra("cardid",
										json.getString("bandid"));
								startActivity(intent);
								finish();
								PayDialog.this.dismiss();
							} catch (Exception e) {
							}
						} else {
							// On any other code, the server message is shown inside the dialog,
							// which stays open for another try.
							tv_tishi.setText(response.getString("msg"));
						}
					}
				});
				break;

			case R.id.cancel:
				dismiss();
				break;

			default:
				break;
			}

		}
	}

}
