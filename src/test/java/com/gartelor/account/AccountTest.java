package com.gartelor.account;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.gartelor.AppTest;
import com.gartelor.controller.GartelorApplication;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.api.BaseApi;
import com.gartelor.thirdlogin.QQLogin;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the account tests: a guest reaches the log-in screen from My center. */
public abstract class AccountTest extends AppTest {

	@Before
	public void accountSettings() {
		QQLogin.mTencent = null;
		// The portal's pages and WeChat's API: the stub server too.
		System.setProperty("gartelor.portal", BaseApi.getFullPath(""));
		System.setProperty("gartelor.wechat.api", BaseApi.getFullPath(""));
	}

	/** The app from its launcher, My center's guest view, its log-in button. */
	static LoginActivity openLogin() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.my_button).performClick();
		settle();
		MyCenterActivity center = tab(main, MyCenterActivity.class);
		center.findViewById(R.id.mycenter_login).performClick();
		return next(center, LoginActivity.class);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for a toast with that text. */
	static void toast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static GartelorApplication app(Activity a) {
		return (GartelorApplication) a.getApplication();
	}

	static String pref(Activity a, String name) {
		return a.getSharedPreferences("data", Context.MODE_PRIVATE).getString(name, null);
	}
}
