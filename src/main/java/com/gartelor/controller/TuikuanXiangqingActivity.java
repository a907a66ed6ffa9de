/*
 * Shows the refund details for one order ticket and lets the user cancel the refund. onCreate
 * reads the order and ticket ids from the intent, and loadData sends a signed refunddetail
 * request. The shared handler fills the amount, the times and the audit and completion steps, and
 * stores refundid from the response. onClick uses refundid to send a signed cancelrefund request
 * and closes the screen when the server reports code 100.
 */
package com.gartelor.controller;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TuikuanXiangqingActivity extends TitleActivity implements
		View.OnClickListener {
	/**
	 * The signature from the latest request is kept in token; loadData and onClick each overwrite
	 * it before their call.
	 */
	private Context context;
	private String token;
	int orderid;
	private String ticketid = "";
	private String refundid = "";
	@ViewInjector(id = R.id.tv_allmoney)
	private TextView tv_allmoney;
	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;
	@ViewInjector(id = R.id.tv_addtime)
	private TextView tv_addtime;
	@ViewInjector(id = R.id.tv_chuli)
	private TextView tv_chuli;
	@ViewInjector(id = R.id.tv_chulitime)
	private TextView tv_chulitime;
	@ViewInjector(id = R.id.tv_endtime)
	private TextView tv_endtime;
	@ViewInjector(id = R.id.tv_chenggong)
	private TextView tv_chenggong;
	@ViewInjector(id = R.id.tv_1)
	private TextView tv_1;
	@ViewInjector(id = R.id.tv_2)
	private TextView tv_2;
	@ViewInjector(id = R.id.tv_3)
	private TextView tv_3;
	@ViewInjector(id = R.id.tv_tijiao)
	private TextView tv_tijiao;
	@ViewInjector(click = true, id = R.id.btn_ok)
	private Button btn_ok;

	/**
	 * Server timestamps are in seconds, so each one is multiplied by 1000 before it is formatted
	 * with this pattern.
	 */
	private static final DateFormat date = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("退款详情");
		context = this;
		// If the orderid extra is missing or not numeric, Integer.valueOf throws, the catch
		// swallows it and loadData never runs, so the screen stays unfilled.
		try {
			orderid = Integer.valueOf(getIntent().getStringExtra("orderid"));
			ticketid = getIntent().getStringExtra("ticketid");
			loadData(1);
		} catch (Exception e) {
		}

	}

	void loadData(int index) {

		// Request signature: sorted parameters followed by the shared key
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&ORDERID=" + orderid + "&TICKETID="
				+ ticketid + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		// The response goes to the handler field, whose onStart and onFinish show and hide the
		// progress indicator around the request.
		new NewUserApi().refunddetail(token, orderid, ticketid, handler);

	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		public void onStart() {
			showProgress();
		}

		public void onFinish() {
			hideProgress();
		}

		@Override
		public void onSuccess(JSONObject json) {
			Log.i("linky", json.toString());
			// Code 100 means success; any other code only shows the server's msg, and no view is
			// changed.
			if (json.getIntValue("code") != 100)
				showMsg(json.getString("msg"));
			else {
				try {
					JSONObject data = json.getJSONObject("data");
					JSONObject refund = data.getJSONObject("refund");

					// refundid stays "" until this succeeds, so onClick before then sends no
					// request.
					refundid = refund.getString("id");
					tv_allmoney.setText(refund.getString("amount") + "元");

					tv_time.setText("到帐时间:" + refund.getString("accounttime"));
					// For example, an addtime of 1700 becomes 1,700,000 ms before it is formatted.
					long etime = refund.getLongValue("addtime") * 1000;
					tv_addtime.setText(date.format(new Date(etime)));
					// Status 5 means a cancellation is already in progress, so the button is
					// disabled to stop a second cancel request.
					if (refund.getIntValue("status") == 5) {

						tv_time.setText("退款取消中");
						btn_ok.setEnabled(false);
					}

					// Each step sits in its own try, so a malformed audit field does not stop the
					// completion step from being filled.
					try {
						String ref = refund.getString("audittime");
						// With no audittime and a refundtime of 3, the processing line reads as an
						// estimate of within 3 working days.
						if (ref == null && data.getIntValue("refundtime") > 0) {

							tv_chulitime.setText("预计在"
									+ data.getIntValue("refundtime") + "个工作日内");
						} else {
							// A positive audittime marks step 2 as reached: tv_2 and its label
							// turn orange and the cancel button is hidden.
							if (refund.getLongValue("audittime") > 0) {
								long audittime = refund
										.getLongValue("audittime") * 1000;
								tv_chulitime
										.setText(date.format(new Date(audittime)));
								tv_2.setBackgroundResource(R.drawable.qlsj_num);
								tv_chuli.setTextColor(getResources().getColor(
										R.color.orange));
								btn_ok.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
					}
					try {
						String comp = refund.getString("completettime");
						if (comp == null && data.getIntValue("refundtime") > 0) {
							tv_endtime.setText("预计在"
									+ data.getIntValue("refundtime") + "个工作日内");
						} else {
							// The completion step follows the audit step's rules, highlighting
							// step 3 and hiding the cancel button once completettime is positive.
							if (refund.getLongValue("completettime") > 0) {
								long completettime = refund
										.getLongValue("completettime") * 1000;
								tv_endtime
										.setText(date.format(new Date(completettime)));
								tv_3.setBackgroundResource(R.drawable.qlsj_num);
								tv_chenggong.setTextColor(getResources()
										.getColor(R.color.orange));

								btn_ok.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
					}
				} catch (Exception e) {
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		if (refundid == null || refundid.length() == 0)
			return;
		// The cancel signature keeps the same alphabetical key order, with REFUNDID in place of
		// ORDERID and TICKETID.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&REFUNDID=" + refundid + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) getApplication()).getUserid() + "&"
				+ HomeActivity.key);
		new NewUserApi().cancelrefund(token, refundid,
				new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject json) {
						Log.i("linky", json.toString());
						showMsg(json.getString("msg"));
						// The server message is shown in every case, but the screen closes only on
						// success.
						if (json.getIntValue("code") == 100)
							finish();
					};
				});
	}
}
