/*
 * Lists the user's bank cards and links to adding one. The list reloads in onResume, so it is
 * fetched on first display and again after returning from AddCardActivity or any other screen. The
 * handler rebuilds the container from the card array returned by getCardlist().
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.BankCardListItem;

public class BankCardListActivity extends TitleActivity implements
		View.OnClickListener {
	private Context context;

	@ViewInjector(id = R.id.lv_cardlist)
	private LinearLayout lv_cardlist;

	@ViewInjector(click = true, id = R.id.lay_add)
	private LinearLayout lay_add;
	private String token;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("银行卡管理");
		context = this;

	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData(1);
	}

	void loadData(final int type) {
		// Same digest scheme as the other screens: city, client type, user token and user id, then
		// HomeActivity.key.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android" + "&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext())
						.getUserid() + "&" + HomeActivity.key);
		new NewUserApi().getCardlist(token, handler);
	}

	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onStart() {
			showProgress2("");
		}

		@Override
		public void onFinish() {
			hideProgress2();
		}

		@Override
		public void onSuccess(JSONObject data) {
			if (data.getIntValue("code") == 100) {
				try {
					// Clearing first stops repeated onResume loads from stacking duplicate rows.
					lv_cardlist.removeAllViews();
					JSONArray cardlist = data.getJSONArray("data");
					// A missing array leaves the list empty; an exception partway through keeps
					// the rows already added.
					if (cardlist != null) {
						int l = cardlist.size();
						for (int i = 0; i < l; i++) {
							BankCardListItem holder = new BankCardListItem();
							holder.create(context);
							holder.setViews(cardlist.getJSONObject(i));
							// A one-pixel-high TextView follows each card row as a divider.
							TextView line=new TextView(context);
							line.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
							line.setHeight(1);
							lv_cardlist.addView(holder.getConvertView());
							lv_cardlist.addView(line);
							
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			} else {
				showMsg(data.getString("msg"));
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Every click that reaches this listener opens AddCardActivity, whichever view was tapped.
		startActivity(new Intent(this, AddCardActivity.class));
	}
}
