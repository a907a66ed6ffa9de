/*
 * Personal settings screen: it shows the installed version and, for mobile status "3", the bound
 * phone number. Tapping a row opens screens to change the phone, password or pay password, or
 * shows a dialog leading to phone binding when the status is not "3". It can also open the review
 * screen or ask NewUserApi for update data. The update response goes to handler, which builds a
 * VersionInfo, stores it both in the static field and in preferences, then compares it with the
 * installed version code. When the code is older, an update dialog is shown, and accepting it
 * calls isWifi, which either downloads at once or asks first on non-WiFi networks.
 */
package com.gartelor.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.core.QApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.io.SerializeHelper;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.platform.widget.QDialog.OnAlertDialogListener;
import com.gartelor.version.VersionManager;
import com.gartelor.version.VersionManager.VersionInfo;

public class SettingActivity extends TitleActivity implements View.OnClickListener {
	private String userid;
	@ViewInjector(click=true,id=R.id.lay_password)
	LinearLayout lay_password;
	@ViewInjector(click=true,id=R.id.lay_pay_password)
	LinearLayout lay_pay_password;
	@ViewInjector(click=true,id=R.id.lay_version)
	LinearLayout lay_version;
	@ViewInjector(click=true,id=R.id.lay_commnet)
	LinearLayout lay_commnet;
	@ViewInjector(id=R.id.tv_mobile)
	private TextView tv_mobile;
	@ViewInjector(id=R.id.tv_version)
	private TextView tv_version;
	@ViewInjector(click=true,id=R.id.lay_mobile)
	LinearLayout lay_mobile;
	/**
	 * -1 means not read yet; getVersionCode fills it on first use and returns the cached value
	 * afterwards.
	 */
	private int version_code = -1;
	private boolean is_version_force_update;
	
	private Context context;

	/**
	 * Static, so the last fetched update info is shared by all instances and outlives a single
	 * screen.
	 */
	private static VersionInfo version_info;
	
	SharedPreferences preferences;
	private String mobilestatus ;
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("个人设置");
		context = this;
		preferences = getSharedPreferences("data", MODE_PRIVATE);
		String version_name = "--";
		// If the package lookup fails, the label keeps "--" instead of a version.
		try {
			PackageManager manager = getPackageManager();
			PackageInfo packInfo = manager.getPackageInfo(getPackageName(), 0);
			version_name = "V"+packInfo.versionName;
		} catch (NameNotFoundException e) {
			
		}
		tv_version.setText("当前版本("+version_name+")");
		Intent intent = getIntent();
		userid = intent.getStringExtra("userid");
		mobilestatus = intent.getStringExtra("mobilestatus");
		
		// mobilestatus comes from the intent with no default, and this screen treats only "3" as
		// having a bound phone; every other value takes the binding path in onClick.
		if(mobilestatus.equals("3")){
			tv_mobile.setText("修改绑定手机：" + preferences.getString("mobile", null));
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// With status "3" the user edits the existing binding; otherwise BindingPhoneActivity is
		// opened with tag "1".
		case R.id.lay_mobile:
			if (mobilestatus.equals("3")) {
				Intent intent1 = new Intent(this, XiugaiBindingActivity.class);
					startActivity(intent1);
			} else {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, BindingPhoneActivity.class);
				intent.putExtra("tag", "1");
				startActivity(intent);
			}

			break;
		// Both password rows need status "3"; without it, a confirm dialog offers the same binding
		// screen as lay_mobile.
		case R.id.lay_password:	
			if (	 mobilestatus.equals("3")  ){
				startActivity(new Intent(this, ChangePasswdActivity.class));
			}else {
	    		QDialog dialog = new QDialog(this);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

					@Override
					public void onConfirm(DialogInterface dialog) {
						Intent intent = new Intent();
						intent.setClass(SettingActivity.this,
								BindingPhoneActivity.class);
						intent.putExtra("tag", "1");
						startActivity(intent);
						dialog.dismiss();

					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show("绑定手机提示", "您还没有绑定手机，不能修改密码，是否现在去绑定手机？");
			}
			
			break;
		case R.id.lay_pay_password:		
			if (mobilestatus.equals("3")   ) {
				startActivity(new Intent(this, ChangePayPasswdActivity.class));
			}else {		    
				QDialog dialog = new QDialog(this);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

					@Override
					public void onConfirm(DialogInterface dialog) {
						Intent intent = new Intent();
						intent.setClass(SettingActivity.this,
								BindingPhoneActivity.class);
						intent.putExtra("tag", "1");
						startActivity(intent);
						dialog.dismiss();

					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show("绑定手机提示", "您还没有绑定手机，不能修改密码，是否现在去绑定手机？");
			}
			
			break;
		case R.id.lay_version:
			// This token covers only the city id and client type plus the shared key; the answer
			// is handled asynchronously by handler.
			new NewUserApi().checkupdates(MD5Util.getMD5String("CITY_ID="
					+ AreaManager.getInstance().getCityId()
					+ "&CLIENT_TYPE=android&" + HomeActivity.key), handler);
			break;
		case R.id.lay_commnet:
			Intent intent = new Intent();
			intent.setClass(this, ShopReviewActivity.class);
			Bundle bundle = new Bundle();
			// The userid is passed as a serializable Bundle extra rather than a string extra, so
			// the receiver must read it from the extras in that form.
			bundle.putSerializable("userid", userid);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Nothing happens if version_info is null or the installed code cannot be read.
	 */
	private void checkVesion1(VersionInfo version_info) {
		if (version_info != null) {
			int currentVserion;
			try {
				currentVserion = getVersionCode();
			} catch (Exception e) {
				return;
			}
			// An equal code counts as up to date. For example, installed 12 with server 12 shows a
			// toast, while server 13 opens the update dialog.
			if (currentVserion >= version_info.getVersionCode()) {
				Toast.makeText(this, "已是最新版本", Toast.LENGTH_LONG).show();
			}else{
				is_version_force_update = version_info.getIsForce();
				QDialog dialog = new QDialog(this);
				dialog.setOnAlertDialogListener(new OnAlertDialogListener() {

					@Override
					public void onConfirm(DialogInterface dialog) {
						dialog.dismiss();
						isWifi(context);
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						// For a forced update, cancelling calls minimize instead of dismissing,
						// and touches outside the dialog are disabled, so the dialog cannot be
						// skipped.
						if (is_version_force_update) { // 强制更新终止
							minimize();
						} else {
							dialog.dismiss();
						}
					}
				});
				if (is_version_force_update) {
					dialog.setCanceledOnTouchOutside(false);
				}
				dialog.show("版本更新", version_info.getIntro());
			}
		}
	
	}

	public int getVersionCode() throws NameNotFoundException {
		if (version_code == -1) {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version_code = info.versionCode;
		}
		return version_code;
	}

	/**
	 * The object is kept in the static field even when serialization returns null; only the
	 * preference write is skipped. commit writes synchronously.
	 */
	private static void setVersionInfo(VersionInfo version_info) {
		SettingActivity.version_info = version_info;
		String infos = SerializeHelper.serialize(version_info, "UTF-8");
		if (infos != null) {
			SharedPreferences tpref = QApplication
					.getInstance()
					.getSharedPreferences("gartelor_version_pref",
							MODE_PRIVATE);
			tpref.edit().putString("gartelor_version_key_DATA", infos)
					.commit();
		}
	}

	/**
	 * Static so it can be called with any Context; no active network counts as non-WiFi and gets
	 * the data-usage prompt.
	 */
	public static void isWifi(Context cox) {
		// WiFi下直接下载，否则先提示流量消耗
		ConnectivityManager connectivityManager = (ConnectivityManager) cox
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			VersionManager.download();
		} else {
			QDialog dialog = new QDialog(cox);
			dialog.setOnAlertDialogListener(new OnAlertDialogListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {
					dialog.dismiss();
					VersionManager.download();
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show("温馨提示！",
					"您当前使用非WiFi网络，下载将产生"
							+ cox.getString(R.string.gartelor_size)
							+ "流量，是否继续下载？");
		}
	}

	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			VersionInfo v_info = new VersionInfo();
			// "no" is the numeric code compared in checkVesion1, and "code" becomes the version
			// name. isforceupdate is true only for 1, and status is always 2.
			v_info.setVersionCode(response.getIntValue("no"));
			v_info.setStatus(2);
			v_info.setIsForce(response.getIntValue("isforceupdate") == 1);
			v_info.setUrl(response.getString("fileurl"));
			v_info.setIntro(response.getString("instruction"));
			v_info.setVersionName(response.getString("code"));
			// Storing before checking keeps the info saved even when the app is already up to
			// date.
			setVersionInfo(v_info);
			checkVesion1(v_info);

		}
	};
}
