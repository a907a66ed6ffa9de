package com.gartelor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;

import com.gartelor.controller.HezuoActivity;
import com.gartelor.controller.LoginActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.platform.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class MyCenterTest extends CenterTest {

	@Test
	public void guestIsOfferedLogInAndLoggedInUserSeesTheirAccount() throws Exception {
		MyCenterActivity guest = myCenter();
		assertEquals(View.VISIBLE, guest.findViewById(R.id.mycenter_no_login).getVisibility());
		assertEquals(View.GONE, guest.findViewById(R.id.mycenter_logined).getVisibility());
		guest.findViewById(R.id.mycenter_login).performClick();
		assertStarted(guest, LoginActivity.class);

		loginAs("1");
		// back from the log-in screen, the main screen resumes its current tab
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(guest);
		host.callActivityOnResume(guest);
		waitFor(() -> screenText(guest).contains("测试用户"));
		String text = screenText(guest);
		assertTrue(text, text.contains("铜牌会员"));
		assertTrue(text, text.contains("500.00元"));
		assertEquals(View.GONE, guest.findViewById(R.id.mycenter_no_login).getVisibility());
		guest.findViewById(R.id.lay_hezuo).performClick();
		assertStarted(guest, HezuoActivity.class);
	}
}
