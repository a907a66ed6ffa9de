/*
 * Shows the my-center tab first to a guest, with the log-in block visible, the account block gone
 * and the log-in button opening LoginActivity. It then logs user 1 in and replays pause and
 * resume, so the tab reloads and shows the nickname, level and balance text. The cooperation entry
 * is checked to open HezuoActivity.
 */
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
		MyCenterActivity center = myCenter();
		assertEquals(View.VISIBLE, center.findViewById(R.id.mycenter_no_login).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.mycenter_logined).getVisibility());
		center.findViewById(R.id.mycenter_login).performClick();
		assertStarted(center, LoginActivity.class);

		// The session changes under a screen already loaded as a guest, so the account shows only
		// after it resumes.
		loginAs("1");
		// back from the log-in screen, the main screen resumes its current tab
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(center);
		host.callActivityOnResume(center);
		waitFor(() -> screenText(center).contains("测试用户"));
		String text = screenText(center);
		assertTrue(text, text.contains("铜牌会员"));
		assertTrue(text, text.contains("500.00元"));
		assertEquals(View.GONE, center.findViewById(R.id.mycenter_no_login).getVisibility());
		center.findViewById(R.id.lay_hezuo).performClick();
		assertStarted(center, HezuoActivity.class);
	}
}
