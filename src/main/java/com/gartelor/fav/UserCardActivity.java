/*
 * Lets a signed-in user claim a membership card for the merchant id passed as the "mid" extra.
 * Each onResume fetches the user's profile through NewUserApi.index and fills in the name and
 * phone. The profile's "mobilestatus" decides the path. Any value other than "3" hides the phone,
 * shows the bind-phone link and disables the claim button. "3" shows the phone and calls initEdit,
 * which ties the button to the agreement checkbox. Tapping the claim button signs mid, phone and
 * name into a token and calls obtaincard. Its handler locks the button during the request and
 * closes the screen with result 1 when the code is 100.
 */
package com.gartelor.fav;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.BaseActivity;
import com.gartelor.controller.BindingPhoneActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.WebViewActivity;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QDialog;

/**
 * 会员卡页面
 */
public class UserCardActivity extends BaseActivity implements View.OnClickListener {

	@ViewInjector(click = true, id = R.id.head_back)
	private View $head_back;

	@ViewInjector(id = R.id.head_title)
	private TextView $head_title;

	@ViewInjector(id = R.id.username)
	private EditText username;
	@ViewInjector(click = true, id = R.id.button_getcard)
	private Button button_getcard;
	@ViewInjector(id = R.id.user_phone)
	private TextView user_phone;

	@ViewInjector(click = true, id = R.id.tv_bangding)
	private TextView tv_bangding;
	@ViewInjector(id=R.id.register_protocol)
	TextView $protocol;
	
	/**
	 * Holds the value from the latest profile load; "3" is the only value that lets the user
	 * claim.
	 */
	String mobilestatus;
	@ViewInjector(id = R.id.checkbox)
	private CheckBox checkBox;

	String token;
	int mid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setNetworkErrorView(this.findViewById(R.id.w_network_error));
		$head_title.setText("领取会员卡");
		// The "mid" extra must be integer text. It is parsed once here and reused in every claim
		// request.
		mid = Integer.valueOf(getIntent().getStringExtra("mid"));
		// The agreement text opens its page in WebViewActivity.
		$protocol.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("url", "http://m.shop.example/news/list/57");
				i.setClass(UserCardActivity.this, WebViewActivity.class);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The token is rebuilt and the profile reloaded on every resume, so returning from
		// BindingPhoneActivity refreshes mobilestatus and can switch the screen into the claim
		// path.
		token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE="
				+ "android&USER_TOKEN=" + ((GartelorApplication) this.getApplication()).getUser_token() + "&USERID="
				+ ((GartelorApplication) this.getApplication()).getUserid() + "&" + HomeActivity.key);
		new NewUserApi().index(token, ((GartelorApplication) this.getApplication()).getUserid(),
				((GartelorApplication) this.getApplication()).getUser_token(), new GartelorJsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject result) {

						JSONObject data = result.getJSONObject("data");
						user_phone.setText(data.getString("mobile"));
						username.setText(data.getString("truename"));
						mobilestatus = data.getString("mobilestatus");
						if (!mobilestatus.equals("3")) {
							user_phone.setVisibility(View.INVISIBLE);
							tv_bangding.setVisibility(View.VISIBLE);
							// The checkbox listener set in initEdit and card_handler's onFinish
							// are the only places shown that enable the button again.
							button_getcard.setEnabled(false);
						} else {
							user_phone.setVisibility(View.VISIBLE);
							tv_bangding.setVisibility(View.GONE);
							// initEdit can run on every resume. setOnCheckedChangeListener
							// replaces any earlier listener, so listeners do not pile up.
							initEdit();
						}
					};
				});
	}

	private void initEdit() {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			// Reads the checkbox directly; this is the same value as isChecked.
			if (checkBox.isChecked() == true) {
				button_getcard.setEnabled(true);
				button_getcard.setBackgroundResource(R.drawable.btn_orange);
			}else {
				button_getcard.setEnabled(false);
				button_getcard.setBackgroundResource(R.drawable.review_btn_selector);
			}
			}
		});
		// A box that was already ticked never fires the listener, so the enabled state is applied
		// here once. Only the ticked case is handled.
		if (checkBox.isChecked()) {
			button_getcard.setEnabled(true);
			button_getcard.setBackgroundResource(R.drawable.btn_orange);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_getcard:
			// The token covers MID, MOBILE, a fixed PROMKEY=0, TRUENAME and the user's
			// credentials, in this order. For mid 7 it begins
			// "CITY_ID=…&CLIENT_TYPE=android&MID=7&MOBILE=". Phone and name are read from the
			// views at tap time, so edits to the name field are signed and sent.
			token = MD5Util.getMD5String("CITY_ID=" + AreaManager.getInstance().getCityId() + "&CLIENT_TYPE="
					+ "android&" + "MID=" + mid + "&MOBILE=" + user_phone.getText().toString() + "&PROMKEY=0" + "&"
					+ "TRUENAME=" + username.getText().toString() + "&USER_TOKEN="
					+ ((GartelorApplication) this.getApplication()).getUser_token() + "&USERID="
					+ ((GartelorApplication) this.getApplication()).getUserid() + "&" + HomeActivity.key);
			// The phone and name sent here are read in the same pass as the ones in the token, so
			// the two stay in step.
			new NewUserApi().obtaincard(token, mid, user_phone.getText().toString(), username.getText().toString(),
					card_handler);
			break;
		case R.id.head_back:
			this.finish();
			break;
		case R.id.tv_bangding:
			// Confirming the dialog opens BindingPhoneActivity with tag "1"; both buttons dismiss
			// it.
			QDialog dialog = new QDialog(this);
			dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {
				@Override
				public void onConfirm(DialogInterface dialog) {
					Intent intent = new Intent();
					intent.setClass(UserCardActivity.this, BindingPhoneActivity.class);
					intent.putExtra("tag", "1");
					startActivity(intent);
					dialog.dismiss();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			dialog.show("绑定手机提示", "您还没有绑定手机，不能领取会员卡，是否现在去绑定手机？");
			break;
		default:
			break;
		}
	}

	private GartelorJsonHttpResponseHandler card_handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject result) {

			// The server's message is shown on every success, including failure codes; code 100
			// then adds a success message.
			showMsg(result.getString("msg"));
			// 100 表示领取成功
			if (result.getIntValue("code") == 100) {
				showMsg("领取成功");
				// Result code 1 tells the calling screen that a card was claimed.
				setResult(1);
				finish();
			}
		};

		@Override
		public void onStart() {
			// onStart and onFinish wrap each request: the button is disabled and relabelled so it
			// can't be tapped twice, then restored when the request ends.
			button_getcard.setEnabled(false);
			button_getcard.setText("正在领取...");
		}

		@Override
		public void onFinish() {
			button_getcard.setEnabled(true);
			button_getcard.setText("立即领取");
		}
	};

}
