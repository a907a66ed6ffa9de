/*
 * Drives the security centre, reached from settings as user 1. It covers changing the log-in
 * password with a right and a wrong old one, changing and setting the pay password, and binding a
 * phone. It also covers changing the phone or binding an email after a code sent to the bound
 * phone. Tests edit user 1 in Db before opening the centre, which decides the screen an entry
 * leads to, and read the codes Db recorded to type them in.
 */
package com.gartelor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.AnquanActivity;
import com.gartelor.controller.BindingPhoneActivity;
import com.gartelor.controller.ChangePasswdActivity;
import com.gartelor.controller.ChangePayPasswdActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.SetUserActivity;
import com.gartelor.controller.UserWanchengActivity;
import com.gartelor.controller.UserXiugaiActivity;
import com.gartelor.controller.UserYanzhengActivity;
import com.gartelor.controller.UserYanzhengMobileActivity;
import com.gartelor.controller.WanchengActivity;
import com.gartelor.controller.XiugaiActivity;
import com.gartelor.controller.YanzhengActivity;
import com.gartelor.controller.YanzhengMobileActivity;
import com.gartelor.platform.R;
import com.gartelor.stub.Db;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class SecurityTest extends CenterTest {

	/**
	 * Logs user 1 in, opens settings, then the security centre, and lets its loading finish.
	 */
	static AnquanActivity securityCentre() throws Exception {
		loginAs("1");
		SetUserActivity set = SettingsTest.openSettings();
		set.findViewById(R.id.lay_anquan).performClick();
		AnquanActivity anquan = next(set, AnquanActivity.class);
		settle();
		return anquan;
	}

	/**
	 * Fills the form with the given old password and abcdef twice, then submits; callers check the
	 * toast that follows.
	 */
	static ChangePasswdActivity changePassword(String oldPassword) throws Exception {
		AnquanActivity anquan = securityCentre();
		anquan.findViewById(R.id.lay_loginpaw).performClick();
		ChangePasswdActivity change = next(anquan, ChangePasswdActivity.class);
		type(change, R.id.et_oldpaw, oldPassword);
		type(change, R.id.et_newpaw, "abcdef");
		type(change, R.id.et_newpaw2, "abcdef");
		change.findViewById(R.id.btn_send).performClick();
		return change;
	}

	@Test
	public void loginPasswordIsChangedAndTheUserLogsInAgain() throws Exception {
		ChangePasswdActivity change = changePassword("123456");
		toast("密码修改成功,请重新登录！");
		// The new password is stored as md5(md5("abcdef")).
		assertEquals(Db.md5(Db.md5("abcdef")), Db.users.get("1").getString("passwd"));
		// The change also logs out: the stored userid becomes the empty string.
		assertEquals("", change.getSharedPreferences("data", Context.MODE_PRIVATE).getString("userid", null));
		// The screen starts two activities, and a set of their class names accepts them in either
		// order.
		Set<String> started = new HashSet<String>();
		started.add(startedClass(change));
		started.add(startedClass(change));
		assertEquals(new HashSet<String>(Arrays.asList(MainActivity.class.getName(), LoginActivity.class.getName())), started);
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		ChangePasswdActivity change = changePassword("000000");
		toast("原密码错误");
		// The hash of 123456 is kept and the screen stays open for another try.
		assertEquals(Db.md5(Db.md5("123456")), Db.users.get("1").getString("passwd"));
		assertFalse(change.isFinishing());
	}

	@Test
	public void payPasswordIsChanged() throws Exception {
		// With a pay password set, the entry opens the change screen and the centre shows it
		// masked.
		Db.users.get("1").put("paypasswd", "111111");
		AnquanActivity anquan = securityCentre();
		assertTrue(screenText(anquan).contains("********"));
		anquan.findViewById(R.id.lay_paypwa).performClick();
		ChangePayPasswdActivity change = next(anquan, ChangePayPasswdActivity.class);
		type(change, R.id.et_oldpaw, "111111");
		type(change, R.id.et_newpaw, "222222");
		type(change, R.id.et_newpaw2, "222222");
		change.findViewById(R.id.btn_send).performClick();
		waitFor(change::isFinishing);
		// Db keeps the pay password as it was typed.
		assertEquals("222222", Db.users.get("1").getString("paypasswd"));
	}

	/** A user registered in the app has no user name: the centre finds them by their mobile. */
	@Test
	public void payPasswordIsSetByAUserWithoutAUserName() throws Exception {
		// With the user name empty, the entry opens the verification choice screen, and the code
		// goes to the stored mobile 13800000001.
		Db.users.get("1").put("username", "");
		AnquanActivity anquan = securityCentre();
		anquan.findViewById(R.id.lay_paypwa).performClick();
		YanzhengActivity way = next(anquan, YanzhengActivity.class);
		way.findViewById(R.id.lay_mobile).performClick();
		YanzhengMobileActivity check = next(way, YanzhengMobileActivity.class);
		check.findViewById(R.id.tv_code).performClick();
		// Sending is asynchronous, so the code is typed only once Db has recorded one for the
		// number.
		waitFor(() -> Db.lastSmsCode("13800000001") != null);
		type(check, R.id.et_code, Db.lastSmsCode("13800000001"));
		check.findViewById(R.id.btn_ok).performClick();
		XiugaiActivity set = next(check, XiugaiActivity.class);
		type(set, R.id.et_paypaw, "135790");
		type(set, R.id.et_paypaw2, "135790");
		set.findViewById(R.id.btn_ok).performClick();
		// Setting the password ends on WanchengActivity, with the new pay password stored.
		next(set, WanchengActivity.class);
		assertEquals("135790", Db.users.get("1").getString("paypasswd"));
	}

	@Test
	public void phoneIsBoundWithItsCode() throws Exception {
		// An empty mobile makes the centre show the not-bound text, and its phone entry opens the
		// binding screen.
		Db.users.get("1").put("mobile", "");
		AnquanActivity anquan = securityCentre();
		assertTrue(screenText(anquan).contains("尚未绑定手机"));
		anquan.findViewById(R.id.lay_mobile).performClick();
		BindingPhoneActivity bind = next(anquan, BindingPhoneActivity.class);
		type(bind, R.id.phone_number, "13900000002");
		bind.findViewById(R.id.auth_resend).performClick();
		waitFor(() -> Db.lastSmsCode("13900000002") != null);
		type(bind, R.id.auth_code, Db.lastSmsCode("13900000002"));
		bind.findViewById(R.id.binding).performClick();
		waitFor(bind::isFinishing);
		assertEquals("13900000002", Db.users.get("1").getString("mobile"));
	}

	/** From the security centre's phone or email entry, through the check of the bound phone. */
	static UserXiugaiActivity verifiedByPhone(int entry) throws Exception {
		// The phone and email entries share this choice screen and its mobile check, and the check
		// shows the bound number it sends to.
		AnquanActivity anquan = securityCentre();
		anquan.findViewById(entry).performClick();
		UserYanzhengActivity way = next(anquan, UserYanzhengActivity.class);
		way.findViewById(R.id.lay_mobile).performClick();
		UserYanzhengMobileActivity check = next(way, UserYanzhengMobileActivity.class);
		assertTrue(screenText(check).contains("13800000001"));
		check.findViewById(R.id.tv_code).performClick();
		waitFor(() -> Db.lastSmsCode("13800000001") != null);
		type(check, R.id.et_code, Db.lastSmsCode("13800000001"));
		check.findViewById(R.id.btn_ok).performClick();
		return next(check, UserXiugaiActivity.class);
	}

	@Test
	public void phoneIsChangedAfterTheOldOneIsVerified() throws Exception {
		UserXiugaiActivity change = verifiedByPhone(R.id.lay_mobile);
		type(change, R.id.et_mobile, "13900000003");
		change.findViewById(R.id.tv_code).performClick();
		waitFor(() -> Db.lastSmsCode("13900000003") != null);
		type(change, R.id.et_code, Db.lastSmsCode("13900000003"));
		change.findViewById(R.id.btn_ok).performClick();
		UserWanchengActivity done = next(change, UserWanchengActivity.class);
		assertTrue(screenText(done).contains("修改手机号成功！"));
		assertEquals("13900000003", Db.users.get("1").getString("mobile"));
	}

	@Test
	public void emailIsBoundAfterThePhoneIsVerified() throws Exception {
		UserXiugaiActivity change = verifiedByPhone(R.id.lay_email);
		// The email goes into the same et_mobile field, and Db records its code under the address.
		type(change, R.id.et_mobile, "longcheng@example.com");
		change.findViewById(R.id.tv_code).performClick();
		waitFor(() -> Db.lastSmsCode("longcheng@example.com") != null);
		type(change, R.id.et_code, Db.lastSmsCode("longcheng@example.com"));
		change.findViewById(R.id.btn_ok).performClick();
		UserWanchengActivity done = next(change, UserWanchengActivity.class);
		assertTrue(screenText(done).contains("修改邮箱号成功！"));
		JSONObject u = Db.users.get("1");
		assertNotNull(u);
		assertEquals("longcheng@example.com", u.getString("email"));
	}
}
