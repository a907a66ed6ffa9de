/*
 * Shows the user's withdrawal cards in a plain LinearLayout that is rebuilt each time the screen
 * resumes, with entries that open AddCardActivity and TixianLogListActivity. loadData signs the
 * city, user token and user id and calls cashlist with a shared handler. The handler shows a
 * progress indicator, clears the layout and adds one TixianCardListItem view per card, each
 * followed by a one-pixel line.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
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
import com.gartelor.platform.widget.TixianCardListItem;

public class TixianCardListActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInjector(click = true, id = com.gartelor.platform.R.id.lay_add)
	private LinearLayout lay_add;
	@ViewInjector(click = true, id = R.id.ib_back)
	private ImageButton ib_back;
	private String token;
	@ViewInjector(click = true, id = R.id.tv_jilu)
	private TextView tv_jilu;

	@ViewInjector(id = R.id.lv_cardlist)
	private LinearLayout lv_cardlist;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Kept for the handler, which builds views inside its callbacks.
		context = this;

	}

	private Context context;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a card added in AddCardActivity appears on return.
		loadData(1);
	}

	void loadData(int page) {
		// The digest covers city, client type, user token and user id in that order, followed by
		// HomeActivity.key.
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&USER_TOKEN="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUser_token() + "&USERID="
				+ ((GartelorApplication) GartelorApplication.getAppContext()).getUserid() + "&"
				+ HomeActivity.key);

		NewUserApi userapi = new NewUserApi();
		userapi.cashlist(token, handler);

	}

	/**
	 * Created with the activity and reused by every loadData call.
	 */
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
			// Any code other than 100 shows the message and leaves the current cards in place.
			if (data.getIntValue("code") != 100) {
				showMsg(data.getString("msg"));
			} else {

				try {
					// Cleared first so repeated resumes do not stack duplicate cards.
					lv_cardlist.removeAllViews();

					JSONArray cardlist = data.getJSONArray("data");

					// A missing "data" array leaves the layout empty.
					if (cardlist != null) {
						int l = cardlist.size();
						for (int i = 0; i < l; i++) {

							TixianCardListItem holder = new TixianCardListItem();
							holder.create(context);
							holder.setViews(cardlist.getJSONObject(i));

							// one-pixel separator below each card
							TextView line = new TextView(context);
							line.setWidth(LayoutParams.MATCH_PARENT);
							line.setHeight(1);
							lv_cardlist.addView(holder.getConvertView());
							lv_cardlist.addView(line);
						}
					}
				} catch (Exception ex) {
					// An exception partway through leaves the views added before it in place.
					ex.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_add:
			Intent intent = new Intent(this, AddCardActivity.class);
			startActivity(intent);
			break;
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_jilu:
			startActivity(new Intent(this, TixianLogListActivity.class));
			break;
		}
	}

}
