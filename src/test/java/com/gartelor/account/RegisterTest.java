/*
 * Drives registration from the my-center tab to the log-in screen. Along the way it checks the
 * protocol link, the send-code button on a too-short number, the refusal of a number Db already
 * holds, when the submit button turns on and the refusal of unequal passwords. It then registers
 * 13900000009 and inspects the new user in Db. Each step waits on its toast before the next one,
 * so the order of typing and clicking matters.
 */
package com.gartelor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.controller.RegisterActivity;
import com.gartelor.controller.WebViewActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.api.BaseApi;
import com.gartelor.stub.Db;

import org.junit.Test;

public class RegisterTest extends AccountTest {

	@Test
	public void registerWithSmsCode() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.my_button).performClick();
		settle();
		MyCenterActivity center = tab(main, MyCenterActivity.class);
		click(center, R.id.mycenter_register);
		RegisterActivity reg = next(center, RegisterActivity.class);

		click(reg, R.id.register_protocol);
		WebViewActivity page = next(reg, WebViewActivity.class);
		// The protocol page receives its address in the url extra, built from BaseApi's base path.
		assertEquals(BaseApi.getFullPath("/news/list/57"), page.getIntent().getStringExtra("url"));

		type(reg, R.id.register_mobile, "1390000");
		// Seven digits leave the send-code button disabled, while the eleven-digit numbers below
		// can send.
		assertFalse(reg.findViewById(R.id.register_auth_resend).isEnabled());
		type(reg, R.id.register_mobile, "13800000001");
		click(reg, R.id.register_auth_resend);
		toast("该手机号已注册");

		type(reg, R.id.register_mobile, "13900000009");
		click(reg, R.id.register_auth_resend);
		toast("验证码已发送");
		type(reg, R.id.register_passwd, "abc123");
		type(reg, R.id.register_passwd2, "abc124");
		assertFalse(reg.findViewById(R.id.register_submit).isEnabled());
		type(reg, R.id.register_auth_code, Db.lastSmsCode("13900000009"));
		// Submit turns on once the code is filled in, though the passwords still differ; the
		// mismatch is refused only on submit.
		assertTrue(reg.findViewById(R.id.register_submit).isEnabled());
		click(reg, R.id.register_submit);
		toast("两次密码不一致");

		type(reg, R.id.register_passwd2, "abc123");
		click(reg, R.id.register_submit);
		toast("注册成功");
		next(reg, LoginActivity.class);
		JSONObject u = Db.users.get("3");
		assertEquals("13900000009", u.getString("mobile"));
		// The password is stored as MD5 applied twice, md5(md5("abc123")), and registering uses up
		// the code, so Db has none left for the number.
		assertEquals(Db.md5(Db.md5("abc123")), u.getString("passwd"));
		assertNull(Db.lastSmsCode("13900000009"));
	}
}
