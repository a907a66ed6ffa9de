/*
 * Walks the forgotten-password flow for test02 from the log-in screen: username, choice of
 * verification, the SMS code the stub server recorded, a new password typed twice, then the finish
 * screen, which leads back to log-in.
 */
package com.gartelor.account;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.gartelor.controller.ForgetpawActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.WanchengActivity;
import com.gartelor.controller.XiugaiActivity;
import com.gartelor.controller.YanzhengActivity;
import com.gartelor.controller.YanzhengMobileActivity;
import com.gartelor.platform.R;
import com.gartelor.stub.Db;

import org.junit.Test;

public class ForgetPasswordTest extends AccountTest {

	@Test
	public void forgottenPasswordIsResetByMobileCode() throws Exception {
		LoginActivity login = openLogin();
		click(login, R.id.login_forget_passwd);
		ForgetpawActivity forget = next(login, ForgetpawActivity.class);
		type(forget, R.id.et_username, "test02");
		click(forget, R.id.btn_next);
		YanzhengActivity choose = next(forget, YanzhengActivity.class);
		// For this user the e-mail option is shown as well, though the test continues by mobile.
		assertEquals(View.VISIBLE, choose.findViewById(R.id.lay_email).getVisibility());
		click(choose, R.id.lay_mobile);
		YanzhengMobileActivity verify = next(choose, YanzhengMobileActivity.class);
		assertEquals("13800000002", ((TextView) verify.findViewById(R.id.tv_mobile)).getText().toString());
		click(verify, R.id.tv_code);
		toast("验证码已发送");
		// The code comes from the stub server, which recorded it when tv_code was clicked.
		type(verify, R.id.et_code, Db.lastSmsCode("13800000002"));
		click(verify, R.id.btn_ok);
		XiugaiActivity change = next(verify, XiugaiActivity.class);
		type(change, R.id.et_paw, "newpw1");
		type(change, R.id.et_paw2, "newpw1");
		click(change, R.id.btn_ok);
		WanchengActivity done = next(change, WanchengActivity.class);
		// The stub keeps user 2's password as the md5 of the md5 of the plain text.
		assertEquals(Db.md5(Db.md5("newpw1")), Db.users.get("2").getString("passwd"));
		click(done, R.id.btn_ok);
		next(done, LoginActivity.class);
	}
}
