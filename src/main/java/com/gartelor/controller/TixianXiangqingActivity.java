/*
 * Shows the progress of one withdrawal, identified by the "cardid" extra. onCreate stores that id
 * and calls data(), which signs it together with the city, client type, user token and user id,
 * then asks cashinfo for the record. The response fills the amount, fee, received amount, bank
 * title with card suffix, and apply time. The "status" field picks how the later steps are drawn:
 * 1 shows estimated waits, while 2 and 3 mark the later steps in orange and show the handling
 * time, with 2 also showing the server's remark. Back finishes the activity, and tv_jilu opens the
 * log list and then finishes.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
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

public class TixianXiangqingActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInjector(id = R.id.tv_shouxu)
	private TextView tv_shouxu;

	@ViewInjector(id = R.id.tv_daozhang)
	private TextView tv_daozhang;

	@ViewInjector(id = R.id.tv_stu)
	private TextView tv_stu;

	@ViewInjector(id = R.id.tv_wancheng)
	private TextView tv_wancheng;

	@ViewInjector(id = R.id.tv_fangshi)
	private TextView tv_fangshi;

	@ViewInjector(id = R.id.tv_tixian)
	private TextView tv_tixian;

	@ViewInjector(id = R.id.ib_back, click = true)
	private ImageButton ib_back;

	@ViewInjector(id = R.id.tv_gartelor)
	private TextView tv_gartelor;

	@ViewInjector(id = R.id.tv_two)
	private TextView tv_two;

	@ViewInjector(id = R.id.tv_three)
	private TextView tv_three;

	@ViewInjector(id = R.id.tv_time)
	private TextView tv_time;

	@ViewInjector(id = R.id.tv_time2)
	private TextView tv_time2;

	@ViewInjector(id = R.id.tv_time3)
	private TextView tv_time3;

	@ViewInjector(id = R.id.tv_jilu, click = true)
	private TextView tv_jilu;

	String channel = "";
	/**
	 * Formats the server timestamps as year-month-day hour:minute:second text in the device's
	 * default time zone.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Context context;
	private String token;
	private String cardid;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// If the extra is absent, string concatenation puts the text "null" into the signed BANDID
		// value.
		cardid = getIntent().getStringExtra("cardid");
		data();
	};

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
		// The request runs once per activity creation, and nothing here reloads it later.
		new NewUserApi().cashinfo(token, cardid,
				new GartelorJsonHttpResponseHandler() {

					@Override
					public void onStart() {
						showProgress();
					}

					@Override
					public void onFinish() {
						hideProgress();
					}

					public void onSuccess(
							com.alibaba.fastjson.JSONObject response) {
						Log.i("linky", response.toString());
						if (response.getIntValue("code") == 100) {
							try {
								JSONObject data = response
										.getJSONObject("data");

								tv_tixian.setText(data.getString("amount"));
								tv_shouxu.setText(data.getString("feeprice"));
								tv_daozhang.setText(data.getString("realprice"));

								JSONObject bankinfo = data
										.getJSONObject("bankInfo");
								// Joins the bank title with the card's last digits in parentheses;
								// for example, title "X" and cardnoEnd "1234" produce X followed
								// by the suffix label and 1234 in brackets.
								tv_fangshi.setText(bankinfo.getString("title")
										+ "(" + "尾号"
										+ data.getString("cardnoEnd") + ")");

								// server times are in seconds
								long times = data.getLongValue("applytime");
								// Server times are multiplied by 1000 because Date expects
								// milliseconds; an applytime of 86400 becomes 86,400,000 ms, one
								// day past the epoch, and the long arithmetic avoids int overflow.
								tv_time.setText(df.format(new Date(times * 1000)));

								// Any status other than 1, 2 or 3 leaves the step views as the
								// layout defines them.
								switch (data.getIntValue("status")) {
								case 1:
									tv_stu.setText("已申请,预计3个工作日内处理");
									// For status 1, steps two and three show estimate texts
									// instead of times.
									tv_time2.setText("预计1个工作日内");
									tv_time3.setText("预计3个工作日内");
									break;
								case 2:
									tv_stu.setText("提现申请审核不通过，请重新申请");
									tv_gartelor
											.setTextColor(context
													.getResources()
													.getColor(
															R.color.orange));
									tv_wancheng
											.setTextColor(context
													.getResources()
													.getColor(
															R.color.orange));

									// Switching the step numbers to the qlsj_num background marks
									// them as reached, matching the orange text set above.
									tv_two.setBackgroundResource(R.drawable.qlsj_num);
									tv_three.setBackgroundResource(R.drawable.qlsj_num);

									long times2 = data
											.getLongValue("handletime");
									// Both later steps show the same handletime, since the request
									// ended at that moment.
									tv_time2.setText(df.format(new Date(times2 * 1000)));
									tv_time3.setText(df.format(new Date(times2 * 1000)));
									// Only status 2 replaces tv_wancheng's text, putting the
									// server's remark in the final step.
									tv_wancheng
											.setText(data.getString("remark"));
									break;
								// Status 3 draws the same as status 2, except that tv_wancheng
								// keeps its layout text.
								case 3:
									tv_stu.setText("提现成功,请查收");
									tv_gartelor
											.setTextColor(context
													.getResources()
													.getColor(
															R.color.orange));
									tv_wancheng
											.setTextColor(context
													.getResources()
													.getColor(
															R.color.orange));

									tv_two.setBackgroundResource(R.drawable.qlsj_num);
									tv_three.setBackgroundResource(R.drawable.qlsj_num);

									long times3 = data
											.getLongValue("handletime");
									tv_time2.setText(df.format(new Date(times3 * 1000)));
									tv_time3.setText(df.format(new Date(times3 * 1000)));
									break;
								default:
									break;
								}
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
		case R.id.ib_back:
			finish();
			break;

		case R.id.tv_jilu:
			startActivity(new Intent(TixianXiangqingActivity.this,
					TixianLogListActivity.class));
			// Finishing keeps this detail page out of the back stack behind the log list.
			finish();
			break;

		default:
			break;
		}

	}

}
