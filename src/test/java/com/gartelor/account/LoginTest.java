/*
 * Logs user 1 in from My center's guest view, once by password and once by SMS code. Each test
 * first uses a wrong secret, which must leave the app logged out, then the right one. Afterwards
 * the app's user id, the stub server's session for the token and the data preferences must all
 * agree.
 */
package com.gartelor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.LoginMobileActivity;
import com.gartelor.platform.R;
import com.gartelor.stub.Db;

import org.junit.Test;

public class LoginTest extends AccountTest {

	@Test
	public void logInWithPasswordKeepsTheSession() throws Exception {
		LoginActivity login = openLogin();
		type(login, R.id.login_account, "13800000001");
		type(login, R.id.login_passwd, "654321");
		click(login, R.id.login_submit);
		toast("账号或密码错误");
		// A failed log-in leaves the app's user id empty.
		assertEquals("", app(login).getUserid());

		type(login, R.id.login_passwd, "123456");
		click(login, R.id.login_submit);
		toast("登录成功");
		assertTrue(login.isFinishing());
		String token = app(login).getUser_token();
		assertEquals("1", app(login).getUserid());
		// The token maps to user 1 on the stub server.
		assertEquals("1", Db.sessions.get(token));
		assertEquals("1", pref(login, "userid"));
		assertEquals(token, pref(login, "user_token"));
	}

	@Test
	public void logInWithSmsCode() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.tv_codelogin);
		LoginMobileActivity quick = next(login, LoginMobileActivity.class);
		type(quick, R.id.et_mobile, "13800000001");
		click(quick, R.id.tv_code);
		toast("验证码已发送");
		String code = Db.lastSmsCode("13800000001");
		// A wrong code sure to differ from the real one: 111111 when the real code is 000000, else
		// 000000.
		type(quick, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		click(quick, R.id.btn_ok);
		toast("验证码错误");
		assertEquals("", app(quick).getUserid());

		type(quick, R.id.et_code, code);
		click(quick, R.id.btn_ok);
		toast("登录成功");
		assertEquals("1", app(quick).getUserid());
		assertEquals("1", Db.sessions.get(app(quick).getUser_token()));
		assertEquals(app(quick).getUser_token(), pref(quick, "user_token"));
	}
}
