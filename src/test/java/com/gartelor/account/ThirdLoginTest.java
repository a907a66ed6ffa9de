/*
 * Covers signing in through QQ, WeChat and Weibo with an openid that no user holds at first. QQ
 * binds that openid to user 1 through the bind screen. WeChat is sent to the bind screen until
 * user 2 is given the openid, and then logs straight in. Weibo registers a new user 3 carrying it.
 * Each flow checks the oauth object stored in Db and the user id and session held by the
 * application.
 */
package com.gartelor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.LoginActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.wxapi.WXEntryActivity;
import com.gartelor.stub.Db;
import com.gartelor.thirdlogin.BindActivity;
import com.gartelor.thirdlogin.RegOauthActivity;

import org.junit.Test;

/** The QQ, WeChat and Weibo stand-ins sign in as "stub-openid-1", which no user is bound to. */
public class ThirdLoginTest extends AccountTest {

	@Test
	public void qqSignInBindsAnExistingAccount() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.lay_qq);
		// the log-in screen waits for QQ's answer, which comes to it
		assertFalse(login.isFinishing());
		BindActivity bind = next(login, BindActivity.class);
		// Once the bind screen is up, the log-in screen has finished itself.
		assertTrue(login.isFinishing());
		type(bind, R.id.login_account, "test01");
		type(bind, R.id.login_passwd, "123456");
		click(bind, R.id.btn_bind);
		toast("绑定成功");
		// Binding writes the openid under the qq key of the user's oauth object.
		assertEquals("stub-openid-1", Db.users.get("1").getJSONObject("oauth").getString("qq"));
		assertEquals("1", app(bind).getUserid());
		// The token the app holds maps back to user 1 in Db.sessions, so the bind also logged the
		// user in.
		assertEquals("1", Db.sessions.get(app(bind).getUser_token()));
	}

	/** WeChat answers at the app's entry screen with a code that its API exchanges for the openid. */
	@Test
	public void wechatSignInSendsAnUnboundAccountToBindAndLogsABoundOneIn() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.lay_wx);
		WXEntryActivity entry = next(login, WXEntryActivity.class);
		BindActivity bind = next(entry, BindActivity.class);
		assertEquals("wechat", bind.getIntent().getStringExtra("oauth_name"));
		// The openid reaches the bind screen through preferences under openId.
		assertEquals("stub-openid-1", pref(bind, "openId"));

		// Giving user 2 this openid in Db turns the same WeChat answer into a direct log-in.
		Db.users.get("2").getJSONObject("oauth").put("wechat", "stub-openid-1");
		login = openLogin();
		click(login, R.id.lay_wx);
		entry = next(login, WXEntryActivity.class);
		toast("登录成功！");
		assertEquals("2", app(entry).getUserid());
		assertEquals("2", Db.sessions.get(app(entry).getUser_token()));
	}

	@Test
	public void weiboSignInRegistersANewAccount() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.lay_sin);
		assertFalse(login.isFinishing());
		BindActivity bind = next(login, BindActivity.class);
		assertTrue(login.isFinishing());
		click(bind, R.id.login_register);
		RegOauthActivity reg = next(bind, RegOauthActivity.class);
		type(reg, R.id.et_mobile, "13900000008");
		click(reg, R.id.btn_auth_resend);
		toast("验证码已发送");
		type(reg, R.id.et_auth_code, Db.lastSmsCode("13900000008"));
		type(reg, R.id.et_passwd, "abc123");
		click(reg, R.id.btn_submit);
		toast("注册成功");
		JSONObject u = Db.users.get("3");
		assertEquals("13900000008", u.getString("mobile"));
		// The Weibo openid is stored under the sina key.
		assertEquals("stub-openid-1", u.getJSONObject("oauth").getString("sina"));
		assertEquals("3", app(reg).getUserid());
	}
}
