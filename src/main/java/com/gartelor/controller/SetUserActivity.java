/*
 * Settings screen that shows the installed version, lets a signed-in user open profile, security
 * and invite screens, dials a support number, signs out, and checks the server for a newer build.
 * onCreate sets logintype from whether the application's user id is empty, and onClick uses it to
 * gate the profile, security and invite rows; a signed-out user gets a dialog leading to
 * LoginActivity instead. A version check sends an MD5 of the city id, client type and
 * HomeActivity.key, and the handler builds a VersionInfo, stores it in the static version_info and
 * in preferences, and compares it with the installed versionCode. Confirming an update goes
 * through isWifi, which relies on the static context set in onCreate and may request storage
 * permission, finishing in onRequestPermissionsResult.
 */
package com.gartelor.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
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
import com.gartelor.thirdlogin.QQLogin;
import com.gartelor.util.UpdataService;
import com.gartelor.version.VersionManager;

public class SetUserActivity extends TitleActivity implements
		View.OnClickListener {
	@ViewInjector(id = R.id.tv_version)
	private TextView tv_version;
	@ViewInjector(click = true, id = R.id.lay_userinfo)
	LinearLayout lay_userinfo;
	@ViewInjector(click = true, id = R.id.lay_anquan)
	LinearLayout lay_anquan;
	@ViewInjector(click = true, id = R.id.lay_tel)
	LinearLayout lay_tel;
	@ViewInjector(click = true, id = R.id.lay_del)
	LinearLayout lay_del;
	@ViewInjector(click = true, id = R.id.lay_yaoqing)
	LinearLayout lay_yaoqing;
	@ViewInjector(click = true, id = R.id.lay_version)
	LinearLayout lay_version;

	@ViewInjector(click = true, id = R.id.btn_exit)
	Button btn_exit;
	/**
	 * True when the application held a non-empty user id at creation and set false on sign-out; it
	 * decides whether the default click branch opens a screen or the login prompt.
	 */
	boolean logintype;
	/**
	 * Static so the static isWifi and its dialog callbacks can reach this activity as a Context
	 * and as the Activity for permission requests.
	 */
	private static Context context;

	/**
	 * Request code shared by both permission requests in isWifi and matched in
	 * onRequestPermissionsResult.
	 */
	static final int REQUEST_CODE_PERMISSION = 1;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		initTitle("设置");
		context = this;
		SharedPreferences preferences = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// The editor is kept for the sign-out branch, which blanks user_token and userid in the
		// "data" preferences.
		editor = preferences.edit();
		if (((GartelorApplication) getApplication()).getUserid().equals("")) {
			logintype = false;
			btn_exit.setVisibility(View.GONE);
		} else {
			logintype = true;
			btn_exit.setVisibility(View.VISIBLE);
		}
		// Stays "--" when the package lookup fails; otherwise a versionName of 2.1, for example,
		// is shown as V2.1.
		String version = "--";
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = "V" + packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		tv_version.setText("当前版本(" + version + ")");
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points at this instance, so a newer instance that already
		// replaced it keeps its value.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked because only WRITE_EXTERNAL_STORAGE is requested; on
		// grant the download starts with the URL held in version_info from the last check, and a
		// denial does nothing.
		if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			updataService = new Intent(this, UpdataService.class);
			updataService.putExtra("url", version_info.getUrl());
			startService(updataService);
			Toast.makeText(this, "已在后台下载，请稍后", Toast.LENGTH_LONG).show();
		}
	}

	private SharedPreferences.Editor editor;

	@Override
	public void onClick(View v) {
		// The telephone and version rows work whether or not a user is signed in; only ids
		// reaching the default branch are gated by logintype.
		switch (v.getId()) {
		case R.id.lay_tel:

			try {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:4000000000")));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;
		case R.id.lay_version:
			// 请求版本检测
			token = MD5Util.getMD5String(
					"CITY_ID="
							+ AreaManager.getInstance().getCityId()
							+ "&CLIENT_TYPE=android&"
							+ HomeActivity.key);
			// The reply arrives in handler, which drives the rest of the update flow.
			new NewUserApi().checkupdates(token, handler);
			break;
		case R.id.lay_del:// 清除缓存（暂无操作）
		break;

		case R.id.btn_exit:
			// 退出账号并关闭本页面
			editor.putString("user_token", "");
			editor.putString("userid", "");
			// commit writes synchronously, so the cleared credentials are stored before the
			// application fields are reset and the activity finishes.
			editor.commit();
			((GartelorApplication) getApplication()).setUserid("");
			((GartelorApplication) getApplication()).setUser_token("");
			btn_exit.setVisibility(View.GONE);
			try {
				// Any exception from the third-party session check or logout is swallowed so
				// sign-out still completes.
				if (QQLogin.mTencent.isSessionValid()) {
					QQLogin.mTencent.logout(this);
				}
			} catch (Exception ex) {
			}
			finish();
			showMsg("您已退出登录");
			logintype = false;

			break;
		default:
			// 未登录点击登录

			if (!logintype) {
				// Confirming opens LoginActivity and closes this screen; cancelling only
				// dismisses.
				QDialog dialog = new QDialog(this);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

					@Override
					public void onConfirm(DialogInterface dialog) {
						startActivity(new Intent(SetUserActivity.this,
								LoginActivity.class));
						finish();
						dialog.dismiss();
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				});
				dialog.show("登录提示", "您还没有登录，现在去登录？");
			} else {// 已经登录的情况下
				switch (v.getId()) {
				case R.id.lay_userinfo:
					startActivity(new Intent(SetUserActivity.this,
							UserInfoActivity.class));
					break;
				case R.id.lay_anquan:
					startActivity(new Intent(SetUserActivity.this,
							AnquanActivity.class));
					break;
				case R.id.lay_yaoqing:
					startActivity(new Intent(SetUserActivity.this,
							ShareGartelorActivity.class));
					break;
				default:
					break;
				}
			}
			break;
		}
	}

	private String token;

	/**
	 * Maps the response's "data" object onto a VersionInfo: "no" is the numeric code compared with
	 * the installed one, "code" the display name, and isforceupdate equal to 1 marks a forced
	 * update; status is fixed at 2.
	 */
	private GartelorJsonHttpResponseHandler handler = new GartelorJsonHttpResponseHandler() {
		@Override
		public void onSuccess(com.alibaba.fastjson.JSONObject data) {
			JSONObject entity = data.getJSONObject("data");
			VersionManager.VersionInfo info = new VersionManager.VersionInfo();
			info.setVersionCode(entity.getIntValue("no"));
			info.setStatus(2);
			info.setIsForce((entity.getIntValue("isforceupdate") == 1) ? true
					: false);
			info.setUrl(entity.getString("fileurl"));
			info.setIntro(entity.getString("instruction"));
			info.setVersionName(entity.getString("code"));
			setVersionInfo(info);
			checkVesion1(info);

		};
	};
	/**
	 * Cache for the installed versionCode; -1 means it has not been read yet.
	 */
	private int version_code = -1;

	/**
	 * If the installed versionCode cannot be read the check ends silently. An installed code equal
	 * to or above the server's, for example 12 against 12, shows the up-to-date toast; 11 against
	 * 12 opens the update dialog.
	 */
	private void checkVesion1(VersionManager.VersionInfo info) {
		if (info != null) {
			int currentVserion = 0;
			try {
				currentVserion = getVersionCode();
			} catch (Exception e) {
				return;
			}
			int infoVersion = info.getVersionCode();
			if (currentVserion >= infoVersion) {
				Toast.makeText(this, "已是最新版本", Toast.LENGTH_LONG).show();
			} else {
				is_version_force_update = info.getIsForce();
				QDialog dialog = new QDialog(this);
				dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

					@Override
					public void onConfirm(DialogInterface dialog) {
						dialog.dismiss();
						isWifi(context);
					}

					@Override
					public void onCancel(DialogInterface dialog) {
						// For a forced update, cancelling calls minimize instead of dismissing,
						// and touches outside are ignored, so the dialog cannot just be closed.
						if (is_version_force_update)
							minimize();
						else
							dialog.dismiss();
					}
				});
				if (is_version_force_update) {
					dialog.setCanceledOnTouchOutside(false);
				}
				dialog.showall("版本更新", info.getIntro(), "立即下载", "稍后再说");
			}
		}
	}

	/**
	 * Reads the package's versionCode once and returns the cached value afterwards; if the lookup
	 * throws, the cache stays -1 so the next call tries again.
	 */
	public int getVersionCode() throws PackageManager.NameNotFoundException {
		if (version_code == -1) {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// 获取当前应用的包信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version_code = packInfo.versionCode;
		}
		return version_code;
	}

	/**
	 * Static so the static isWifi, its dialog and the permission callback can read the download
	 * URL after the check; written only by setVersionInfo.
	 */
	private static VersionManager.VersionInfo version_info;

	private boolean is_version_force_update;

	/**
	 * Also saves the info, serialized as UTF-8 text, in the gartelor_version_pref preferences; if
	 * serialization returns null only the in-memory copy is updated.
	 */
	private static void setVersionInfo(VersionManager.VersionInfo info) {
		version_info = info;
		final String infos = SerializeHelper.serialize(info, "UTF-8");
		if (infos != null) {
			SharedPreferences versionPref = QApplication.getInstance()
					.getSharedPreferences("gartelor_version_pref", Context.MODE_PRIVATE);
			versionPref.edit().putString("gartelor_version_key_DATA", infos)
					.commit();
		}
	}

	private static Intent updataService;

	/**
	 * wifi环境下直接后台下载更新，否则先提示流量消耗再下载
	 * 
	 * @param mContext
	 */
	public static void isWifi(final Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// On Wi-Fi the download starts right away; with no active network or any other type, a
		// dialog first warns of the data cost, whose size comes from gartelor_size.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			// From Android 6.0 storage permission must be granted at run time; if it is missing
			// the request is sent and the download waits for onRequestPermissionsResult.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int storagePermission = ContextCompat.checkSelfPermission(
						context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (storagePermission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(
									(Activity) context,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									REQUEST_CODE_PERMISSION);
				} else {
					updataService = new Intent(context, UpdataService.class);
					updataService.putExtra("url", version_info.getUrl());
					context.startService(updataService);
					Toast.makeText(context, "已在后台下载，请稍后", Toast.LENGTH_LONG).show();
				}
			} else {
				updataService = new Intent(context, UpdataService.class);
				updataService.putExtra("url", version_info.getUrl());
				context.startService(updataService);
				Toast.makeText(context, "已在后台下载，请稍后", Toast.LENGTH_LONG).show();
			}

			return;
		} else {
			QDialog dialog = new QDialog(context);
			dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

				@Override
				public void onConfirm(DialogInterface dialog) {
					dialog.dismiss();
					// Same permission check as the Wi-Fi branch, run only after the user accepts
					// the data cost.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						int storagePermission = ContextCompat
								.checkSelfPermission(
										context,
										Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (storagePermission != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat
									.requestPermissions(
											(Activity) context,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
											REQUEST_CODE_PERMISSION);
						} else {
							updataService = new Intent(context,
									UpdataService.class);
							updataService.putExtra("url", version_info.getUrl());
							context.startService(updataService);
							Toast.makeText(context, "已在后台下载，请稍后",
									Toast.LENGTH_LONG).show();
						}
					} else {
						updataService = new Intent(context,
								UpdataService.class);
						updataService.putExtra("url", version_info.getUrl());
						context.startService(updataService);
						Toast.makeText(context, "已在后台下载，请稍后",
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			dialog.show(
					"温馨提示！",
					"您当前使用非WiFi网络，下载将产生"
							+ context.getString(R.string.gartelor_size)
							+ "流量，是否继续下载？");
		}
	}

}
