/*
 * Starts a withdrawal to the bank card passed in the intent. onCreate shows the card's logo,
 * title, number and holder name from the extras, keeps the "id" extra as cardid, and calls data().
 * data() issues the apply request, whose response puts the withdrawable amount into the amount
 * field's hint. Tapping btn_tixian signs and sends the entered amount through cashconfirm. On code
 * 100, the response's data object is passed as a JSON string in the "data" extra to
 * TixianUserinfoActivity, which reads the amount, fees, card fields and bankInfo from it.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class TixianshenqingActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInjector(id = R.id.et_money)
	private EditText et_money;

	@ViewInjector(id = R.id.tv_cardno)
	private TextView tv_cardno;

	@ViewInjector(id = R.id.tv_title)
	private TextView tv_title;

	@ViewInjector(id = R.id.iv_logo)
	private ImageView iv_logo;

	@ViewInjector(id = R.id.btn_tixian, click = true)
	private Button btn_tixian;

	@ViewInjector(id = R.id.ib_back, click = true)
	private ImageButton ib_back;

	@ViewInjector(id = R.id.tv_jilu, click = true)
	private TextView tv_jilu;

	private Context context;
	String channel = "";
	private String token;
	private String cardid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Loads the image named by the "img" extra into iv_logo.
		ImageRender.newrenderMain(getIntent().getStringExtra("img"), iv_logo);
		tv_title.setText(getIntent().getStringExtra("cardtitle"));
		tv_cardno.setText("卡尾号  " + getIntent().getStringExtra("cardno") + " "
				+ getIntent().getStringExtra("truename"));
		cardid = getIntent().getStringExtra("id");
		data();
	};

	/**
	 * Unlike the confirm request, this signature has no MONEY part; the handler overrides neither
	 * onStart nor onFinish, so no progress indicator appears while it loads.
	 */
	void data() {
		// request signature: MD5 over the parameters plus the shared key
		token = MD5Util.getMD5String("BANDID="
				+ cardid
				+ "&CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android"
				+ "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid() + "&" + HomeActivity.key);
		new NewUserApi().apply(token, cardid,
				new GartelorJsonHttpResponseHandler() {

					public void onSuccess(
							com.alibaba.fastjson.JSONObject response) {
						Log.i("linky", response.toString());
						if (response.getIntValue("code") == 100) {
							try {
								JSONObject json = response
										.getJSONObject("data");
								// Only the hint changes, so the field stays empty until the user
								// types; for example, a cashprice of "50.00" puts 50.00 between
								// the hint's prefix and suffix.
								et_money.setHint("可提现金额"
										+ json.getString("cashprice") + "元");
							} catch (Exception e) {
							}
						} else {
							showMsg(response.getString("msg"));
						}
					}
				});
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_tixian:
			// Only an empty field is stopped here; any other text, such as "0" or "abc", is signed
			// and sent exactly as typed.
			if(et_money.getText().toString().equals("")){
				showMsg("请输入提现金额");
				break;
			}
			// The signed string uses the same key order as the other screens, with MONEY placed
			// after CLIENT_TYPE, and its MONEY value must match the amount passed to cashconfirm.
			token = MD5Util.getMD5String("BANDID="
					+ cardid
					+ "&CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android"
					+ "&MONEY="+et_money.getText().toString()+"&USER_TOKEN="
					+ ((GartelorApplication) GartelorApplication.getAppContext())
							.getUser_token() + "&USERID="
					+ ((GartelorApplication) GartelorApplication.getAppContext())
							.getUserid() + "&" + HomeActivity.key);
			new NewUserApi().cashconfirm(token, cardid,
					et_money.getText().toString(),
					new GartelorJsonHttpResponseHandler() {

						@Override
						public void onStart() {
							showProgress2("");
						}

						@Override
						public void onFinish() {
							hideProgress2();
						}

						public void onSuccess(
								com.alibaba.fastjson.JSONObject response) {
							Log.i("linky", response.toString());
							if (response.getIntValue("code") == 100) {
								try {
									JSONObject json = response
											.getJSONObject("data");
									Intent intent = new Intent();
									intent.setClass(context,TixianUserinfoActivity.class);
									// The whole data object travels as text;
									// TixianUserinfoActivity turns it back into an object with
									// JSON.parse.
									intent.putExtra("data", json.toString());
									startActivity(intent);
									// Finishing means Back from the confirmation page skips this
									// form.
									finish();
								} catch (Exception e) {
								}
							} else {
								showMsg(response.getString("msg"));
							}
						}
					});
			break;
		case R.id.ib_back:
			finish();
			break;

		case R.id.tv_jilu:
			startActivity(new Intent(TixianshenqingActivity.this,
					TixianLogListActivity.class));
			finish();
			break;

		default:
			break;
		}

	}

}
