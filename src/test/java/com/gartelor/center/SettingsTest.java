/*
 * Tests three settings entries. The version entry is confirmed through two dialogs and the
 * UpdataService start is pulled from the queue of started services. The service is then run by
 * hand, so its downloaded file is offered to the package installer. The invite entry shares the
 * apk link and a QR image, and log-out empties the session in both preferences and the
 * application.
 */
package com.gartelor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.SetUserActivity;
import com.gartelor.controller.ShareGartelorActivity;
import com.gartelor.platform.R;
import com.gartelor.util.UpdataService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class SettingsTest extends CenterTest {

	@Test
	public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		// Storage write permission is granted before the screen opens, so the update flow has it
		// when it needs it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SetUserActivity set = openSettings();
		set.findViewById(R.id.lay_version).performClick();
		settle();
		confirm(); // 版本更新: 立即下载
		confirm(); // not on WiFi: download anyway
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent service;
		// Skips other queued service starts until it reaches UpdataService; if none was queued,
		// the call returns null and the loop throws, failing the test.
		while (!(service = app.getNextStartedService()).getComponent().getClassName().equals(UpdataService.class.getName())) {
		}
		assertTrue(service.getStringExtra("url").endsWith("/apk/gartelor-1.1.apk"));

		// The service is built from the captured intent and given one start with flags 0 and start
		// id 1.
		UpdataService updata = Robolectric.buildService(UpdataService.class, service).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// An apk is a ZIP archive, so the saved file must begin with the bytes P and K.
		assertEquals('P', apk[0]);
		assertEquals('K', apk[1]);
		// Once it has handed over the file, the service has stopped itself.
		assertTrue(shadowOf(updata).isStoppedBySelf());
	}

	@Test
	public void theAppIsSharedWithItsDownloadLink() throws Exception {
		loginAs("1");
		SetUserActivity set = openSettings();
		set.findViewById(R.id.lay_yaoqing).performClick();
		ShareGartelorActivity share = next(set, ShareGartelorActivity.class);
		settle();
		share.findViewById(R.id.btn_share).performClick();
		// getLastShown returns the share sheet the button opened.
		OnekeyShare shown = OnekeyShare.getLastShown();
		assertTrue(shown.getUrl(), shown.getUrl().endsWith("/apk/gartelor-1.1.apk"));
		assertTrue(shown.getImageUrl().endsWith("/img/share_qrcode.png"));
	}

	@Test
	public void logOutClearsTheStoredSession() throws Exception {
		loginAs("1");
		SetUserActivity set = openSettings();
		set.findViewById(R.id.btn_exit).performClick();
		SharedPreferences data = set.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Log-out writes empty strings rather than removing the keys, so the lookup returns "" and
		// not the null default.
		assertEquals("", data.getString("userid", null));
		assertEquals("", data.getString("user_token", null));
		assertEquals("", ((GartelorApplication) set.getApplication()).getUserid());
		assertEquals("", ((GartelorApplication) set.getApplication()).getUser_token());
		assertTrue(set.isFinishing());
		toast("您已退出登录");
	}

	/**
	 * Opens settings from the settings button of a freshly loaded my-center tab; callers log in
	 * first when they need a user.
	 */
	static SetUserActivity openSettings() throws Exception {
		com.gartelor.controller.MyCenterActivity center = myCenter();
		center.findViewById(R.id.btn_setting).performClick();
		return next(center, SetUserActivity.class);
	}
}
