/*
 * Asks the server for the card-binding channels with an MD5-signed token and shows each channel's
 * title as a tappable row; tapping a row opens AddCardTowActivity with that row's channel and
 * finishes this screen. The progress indicator spans the request, shown in onStart and hidden in
 * onFinish.
 */
package com.gartelor.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.task.AreaManager;

/**
 * 添加银行卡第一步：选择绑定渠道（bangway），所选渠道交给 AddCardTowActivity。
 */
public class AddCardActivity extends TitleActivity {

	@ViewInjector(id = R.id.lv_cardlist)
	private LinearLayout lv_cardlist;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("添加银行卡");
		// The token is the MD5 of city id, client type, user token and user id as key=value pairs
		// joined by &, followed by HomeActivity.key.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token()
				+ "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid()
				+ "&" + HomeActivity.key);
		new NewUserApi().bangway(token, new GartelorJsonHttpResponseHandler() {

			@Override
			public void onStart() {
				showProgress2("");
			}

			@Override
			public void onFinish() {
				hideProgress2();
			}

			@Override
			public void onSuccess(JSONObject Json) {
				// Any code other than 100 shows the server's msg and leaves the current rows as
				// they were.
				if (Json.getIntValue("code") != 100) {
					showMsg(Json.getString("msg"));
					return;
				}
				JSONArray list = Json.getJSONArray("data");
				if (list == null) {
					return;
				}
				// Old rows are cleared first, so a second response replaces the channels rather
				// than appending to them.
				lv_cardlist.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					// The final local gives each row's listener its own channel object.
					final JSONObject way = list.getJSONObject(i);
					TextView tv = new TextView(AddCardActivity.this);
					tv.setText(way.getString("title"));
					tv.setPadding(20, 30, 20, 30);
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AddCardActivity.this, AddCardTowActivity.class);
							intent.putExtra("channel", way.getString("channel"));
							startActivity(intent);
							finish();
						}
					});
					lv_cardlist.addView(tv);
				}
			}
		});
	}
}
