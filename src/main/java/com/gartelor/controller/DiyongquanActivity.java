/*
 * Shows the logged-in user's vouchers in a paged, pull-to-refresh list. loadData signs the city,
 * page, user token and user id with HomeActivity.key and calls NewUserApi.userVouchers, whose
 * shared handler posts each page into lv_dyq. The add button opens addDialog, which sends a
 * voucher password and reloads the list when the reply has code 100. The explanation link fetches
 * a URL and opens it in NewWebViewActivity, and the history link opens LishiDiyongquanActivity.
 */
package com.gartelor.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.DiyongquanListItem;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.widget.JSONArrayAdapter;

public class DiyongquanActivity extends TitleActivity implements
		View.OnClickListener,  ReflashPagerListView.ReflashPagerListener{
	@ViewInjector(click = true, id = R.id.ib_back)
	private ImageButton ib_back;
	@ViewInjector(click = true, id = R.id.tv_add)
	private TextView tv_add;
	@ViewInjector(click = true, id = R.id.tv_shuoming)
	private TextView tv_shuoming;
	@ViewInjector(id = R.id.lv_dyq)
	private ReflashPagerListView lv_dyq;
	@ViewInjector(click = true, id = R.id.tv_old)
	private TextView tv_old;
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		lv_dyq.setAdapter(new JSONArrayAdapter(this, DiyongquanListItem.class));
		lv_dyq.setOnReflashPagerListener(this, this);
		loadData(1);
	}
	/**
	 * LIMIT=15 is fixed in the digest while only the page index is passed to userVouchers; reload
	 * and refresh both ask for page 1.
	 */
	void loadData(int index){
		token = MD5Util.getMD5String("CITY_ID="
				+ AreaManager.getInstance().getCityId()
				+ "&CLIENT_TYPE=android&LIMIT=15&PAGE=" + index + "&USER_TOKEN="
				+ ((GartelorApplication) getApplication()).getUser_token()
				+ "&USERID=" + ((GartelorApplication) getApplication()).getUserid()
				+ "&" + HomeActivity.key);
		NewUserApi s = new NewUserApi();
		s.userVouchers(token,index, handler);
	}
	/**
	 * A single handler serves every page request, so each reply is posted to the same list
	 * whatever page it answers.
	 */
	GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		public void onSuccess(JSONObject data) {
			JSONObject response = data.getJSONObject("data");
			// If data is missing or malformed, the exception is printed and no page is posted.
			try {
				GartelorPage page = new GartelorPage(response, "limit", "page", "list", "total");
				lv_dyq.postBack(page);
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		};
	};
	@Override
	public void onReload() {
		loadData(1);
		
	}

	@Override
	public void onRefresh() {
		loadData(1);
		
	}

	@Override
	public void onPageing(int pageIndex) {
		loadData(pageIndex);
	}
	/**
	 * Inner dialog that uses the activity's token field, showMsg and lv_dyq directly.
	 */
	class addDialog extends Dialog implements View.OnClickListener {
		Context context;
		private EditText et_paw;
		private TextView ok;
		private TextView cancel;

		public addDialog(Context context) {
			super(context, R.style.QDialog);
			// The title feature has to be requested before setContentView; Android rejects feature
			// requests once content has been added.
			requestWindowFeature(getWindow().FEATURE_NO_TITLE);
			setContentView(R.layout.adddyqdialog);
			this.context = context;
			et_paw = (EditText) findViewById(R.id.et_paw);
			ok = (TextView) findViewById(R.id.ok);
			ok.setOnClickListener(this);
			cancel = (TextView) findViewById(R.id.cancel);
			cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				dismiss();
				break;
			case R.id.ok:
				// An empty password shows a prompt and sends nothing.
				if (et_paw.getText().toString().equals("")) {
					showMsg("请输入抵用券密码");
				} else {
					// The same password text goes into the digest and into the request, so both
					// must be read from the field unchanged.
					token = MD5Util.getMD5String("CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android&PWD="
							+ et_paw.getText().toString() + "&USER_TOKEN="
							+ ((GartelorApplication) getApplication())
									.getUser_token() + "&USERID="
							+ ((GartelorApplication) getApplication()).getUserid()
							+ "&" + HomeActivity.key);
					NewUserApi k = new NewUserApi();
					k.adduservouchers(token, et_paw.getText().toString(),
							new GartelorJsonHttpResponseHandler() {
								@Override
								public void onSuccess(JSONObject response) {
									Log.i("linky", response.toString());
									if (response.getIntValue("code") == 100) {
										showMsg(response.getString("msg"));
										// On success the list reloads from page 1 and the dialog
										// closes; on failure it stays open so the user can correct
										// the password.
										lv_dyq.fireReload();
										dismiss();
									} else {
										showMsg(response.getString("msg"));
									}
								}
							});

				}
				break;

			default:
				break;
			}

		}

	}
 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_add:
			addDialog dialog = new addDialog(this);
			dialog.show();
			break;
		case R.id.tv_shuoming:
			// This overwrites the shared token field that loadData and the dialog also write.
			token = MD5Util.getMD5String("CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android&USER_TOKEN="
					+ ((GartelorApplication) getApplication()).getUser_token()
					+ "&USERID="
					+ ((GartelorApplication) getApplication()).getUserid()
					+ "&" + HomeActivity.key);
			NewUserApi n = new NewUserApi();
			n.vouexplain(token, new GartelorJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					Log.i("linky", response.toString());
					// The explain field of data is used as the page URL; any other code only shows
					// the server's message.
					if (response.getIntValue("code") == 100) {
						JSONObject data = response.getJSONObject("data");
						Intent intent = new Intent();
						intent.setClass(DiyongquanActivity.this,
								NewWebViewActivity.class);
						intent.putExtra("url", data.getString("explain"));
						intent.putExtra("title", "抵用券说明");
						startActivity(intent);
					} else {
						showMsg(response.getString("msg"));
					}
				}
			});
			break;
		case R.id.tv_old:// 历史抵用券
			startActivity(new Intent(DiyongquanActivity.this,
					LishiDiyongquanActivity.class));
			break;
		default:
			break;
		}
	}

}
