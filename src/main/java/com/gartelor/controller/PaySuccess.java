/*
 * Shows the outcome of a paid order: it reads the order id from the launching intent, signs a
 * request with an MD5 token and asks OrderApi for the order's success data. success_handler fills
 * in the order number, amount, date and the first ticket's serial and password, then makes the
 * scroll view visible. The field info records whether parsing worked, and onFinish closes the
 * screen when it is still null. The two buttons either open TicketActivity or just close.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.AuthJsonHandler;
import com.gartelor.platform.api.OrderApi;
import com.gartelor.platform.task.AreaManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PaySuccess extends BaseActivity implements View.OnClickListener{
	@ViewInjector(id=R.id.tv_nos)
	private TextView tv_nos;
	@ViewInjector(id=R.id.tv_money)
	private TextView tv_money;
	@ViewInjector(id=R.id.tv_time)
	private TextView tv_time;
	@ViewInjector(id=R.id.tv_no)
	private TextView tv_no;
	@ViewInjector(id=R.id.sv)
	private ScrollView sv;
	@ViewInjector(id=R.id.tv_paw)
	private TextView tv_paw;
	@ViewInjector(id=R.id.btn_ql,click=true)
	private Button btn_ql;
	@ViewInjector(id=R.id.btn_del,click=true)
	private Button btn_del;
	private DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
	private int orderId;
	JSONObject info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing or non-numeric "orderid" extra makes Integer.valueOf throw, which ends
		// onCreate before any request is sent.
		orderId = Integer.valueOf(this.getIntent().getStringExtra("orderid"));
		// The string is hashed exactly as it is built, so changing a field's name, order or
		// separator changes the token.
		String token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&ORDERID=" + orderId + "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&" + HomeActivity.key);
		new OrderApi().success(token, orderId, success_handler);
	}
	
	private AuthJsonHandler success_handler = new AuthJsonHandler(this){

		@Override
		public void onStart() {
			showProgress();
		}

		@Override
		public void onFinish() {
			hideProgress();
			// This relies on onSuccess having run first: a failed request, or a response that
			// onSuccess could not parse, leaves info null, so a message is shown and the activity
			// closes.
			if(info == null){
				PaySuccess.this.showMsg("暂无数据");
				finish();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			// Any exception, such as a missing orderInfo or an empty ticketList, resets info to
			// null; fields already filled keep their text, but sv stays hidden because it is only
			// shown on the last step.
			try{
				info = response;
			JSONObject json = response.getJSONObject("orderInfo");
			tv_nos.setText(json.getString("orderno"));
			tv_money.setText(json.getString("totalamount")+"元");
			// The server value is in seconds and Calendar wants milliseconds: 2 becomes 2000.
			long time = json.getLongValue("time")*1000;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			tv_time.setText(formatter.format(calendar.getTime()));
			JSONArray ticketList = response.getJSONArray("ticketList");
			// Only the first ticket is shown; an empty list throws here and falls into the catch.
			JSONObject tic = ticketList.getJSONObject(0);
			tv_no.setText(tic.getString("sn"));
			tv_paw.setText(tic.getString("password"));
			sv.setVisibility(View.VISIBLE);
			}catch(Exception e){ info = null; }
			
		}
		
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_ql:
			Intent intent1 = new Intent(this,TicketActivity.class);
			startActivity(intent1);
			// Finishing after starting TicketActivity means Back does not return to this screen.
			finish();
			break;
		case R.id.btn_del:
			finish();
			break;
		}
		
	}
}
