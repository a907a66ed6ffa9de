/*
 * Handles the merchant cooperation screen: pressing the OK button sends a signed merchantapp
 * request for the logged-in user, and a code of 100 leads to a confirmation dialog. If
 * isShopIntalled finds the companion package on the device, confirming launches that package's
 * splash activity. Otherwise, confirming downloads the APK from the downurl in the response and
 * opens it with the system installer once the download succeeds.
 */
package com.gartelor.controller;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.core.QApplication;
import com.gartelor.crypt.MD5Util;
import com.gartelor.injector.ViewInjector;
import com.gartelor.platform.R;
import com.gartelor.platform.api.NewUserApi;
import com.gartelor.platform.api.GartelorJsonHttpResponseHandler;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.version.AppDownloadListener;
import com.gartelor.version.AppDownloader;

import java.util.List;

public class HezuoActivity extends TitleActivity {
	String token;
	@ViewInjector(id = R.id.btn_ok, click = true)
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle("商家合作");
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The digest is taken over the city id, the client type, and the user token and
				// user id held by GartelorApplication, followed by HomeActivity.key.
				token = MD5Util.getMD5String("CITY_ID="
						+ AreaManager.getInstance().getCityId()
						+ "&CLIENT_TYPE=android&USER_TOKEN="
						+ ((GartelorApplication) getApplication()).getUser_token()
						+ "&USERID="
						+ ((GartelorApplication) getApplication()).getUserid()
						+ "&" + HomeActivity.key);

				new NewUserApi().merchantapp(token,
						new GartelorJsonHttpResponseHandler() {

							@Override
							public void onSuccess(
									com.alibaba.fastjson.JSONObject response) {
								Log.i("linky", response.toString());

								int code = response.getIntValue("code");

								if (code != 100) {
									showMsg(response.getString("msg"));
								} else {
									// Declared final because the download started from the
									// dialog's confirm callback reads downurl from it later.
									final JSONObject data = response
											.getJSONObject("data");
									
									final QDialog dialog = new QDialog(HezuoActivity.this);

									boolean installed = isShopIntalled();

									if (installed) {
										dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

													@Override
													public void onConfirm(
															DialogInterface dialog) {
														// This dialog is the DialogInterface passed to the
														// callback; it shadows the outer QDialog variable.
														dialog.dismiss();
														
														Intent i = new Intent();
														// FLAG_ACTIVITY_NEW_TASK starts the other
														// application's activity in its own task; because
														// ComponentName names the package and class
														// explicitly, startActivity throws
														// ActivityNotFoundException if that class is not
														// installed.
														i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														i.setComponent(new ComponentName(
																"com.gartelor.qilongshopbg",
																"com.gartelor.qilongshopbg.activity.SplashActivity"));
														startActivity(i);
													}

													@Override
													public void onCancel(
															DialogInterface dialog) {
														dialog.dismiss();
													}
												});
										dialog.show("提示", "您已经安装奇龙商家应用，点击确定打开该APP！");
									} else {
										dialog.setOnAlertDialogListener(new QDialog.OnAlertDialogListener() {

													@Override
													public void onConfirm(
															DialogInterface dialog) {
														showMsg("正在后台下载，请稍后");
														dialog.dismiss();
														
														// The downloader gets the application context, and
														// its listener is set before download starts, so the
														// success and failure callbacks are in place.
														AppDownloader downloader = new AppDownloader(
																QApplication.getInstance());
														downloader
																.setAppDownloadListener(new AppDownloadListener() {
																	@Override
																	public void onSuccess(
																			Uri fileUri) {
																		Intent install = new Intent(
																				Intent.ACTION_VIEW);
																		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																		// The package-archive MIME type makes ACTION_VIEW
																		// open the downloaded file in the system package
																		// installer.
																		install.setDataAndType(
																				fileUri,
																				"application/vnd.android.package-archive");
																		startActivity(install);
																	}

																	@Override
																	public void onFail(
																			Throwable e) {
																		showMsg("下载失败！");
																	}
																});

														downloader
																.download(
																		"download",
																		"com.gartelor.qilongshopbg",
																		data.getString("downurl"));
													}

													@Override
													public void onCancel(
															DialogInterface dialog) {
														dialog.dismiss();
													}
												});
										dialog.show("下载奇龙商家APP", "您确定下载奇龙商家APP吗？");
									}
								}

							}
						});
			}
		});
	}

	/**
	 * Scans every installed package with a case-insensitive name match and stops at the first hit;
	 * returns false when no package matches or the list is empty.
	 */
	private boolean isShopIntalled() {
		final PackageManager packageManager = getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		boolean installed = false;
		for (int i = 0; i < pinfo.size(); i++) {

			if (pinfo.get(i).packageName.equalsIgnoreCase("com.gartelor.qilongshopbg")) {
				installed = true;
				break;
			}
		}
		return installed;
	}
}
