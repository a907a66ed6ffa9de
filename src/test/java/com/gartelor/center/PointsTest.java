/*
 * Logs user 1 in and walks three entries of the my-center tab. The points page shows its total and
 * history rows, and the convenience page has two entries that open the mobile and fuel-card
 * screens. On the merchant application page, a confirmed dialog queues one download. The
 * download's id is read back from that screen's preferences to find the request and check its
 * address.
 */
package com.gartelor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.gartelor.controller.BianmingActivity;
import com.gartelor.controller.HezuoActivity;
import com.gartelor.controller.JiayoukaActivity;
import com.gartelor.controller.MobileActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.controller.UserPointsActivity;
import com.gartelor.platform.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

public class PointsTest extends CenterTest {

	@Test
	public void pointsConvenienceAndMerchantApplication() throws Exception {
		loginAs("1");
		MyCenterActivity center = myCenter();
		waitFor(() -> screenText(center).contains("测试用户"));

		center.findViewById(R.id.lay_jifen).performClick();
		UserPointsActivity points = next(center, UserPointsActivity.class);
		// Waits on a label of the loaded page, then asserts the four numbers only as text on
		// screen.
		waitFor(() -> screenText(points).contains("积分抵扣"));
		String text = screenText(points);
		assertTrue(text, text.contains("150"));
		assertTrue(text, text.contains("120"));
		assertTrue(text, text.contains("-30"));
		assertTrue(text, text.contains("+50"));

		center.findViewById(R.id.lay_bianming).performClick();
		BianmingActivity bianming = next(center, BianmingActivity.class);
		bianming.findViewById(R.id.lay_mobile).performClick();
		assertStarted(bianming, MobileActivity.class);
		bianming.findViewById(R.id.lay_jyk).performClick();
		assertStarted(bianming, JiayoukaActivity.class);

		center.findViewById(R.id.lay_hezuo).performClick();
		HezuoActivity hezuo = next(center, HezuoActivity.class);
		hezuo.findViewById(R.id.btn_ok).performClick();
		settle();
		// The button shows a dialog, and confirming it starts the download.
		confirm();
		ShadowDownloadManager downloads = shadowOf(
				(DownloadManager) hezuo.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		// The screen keeps the DownloadManager id under DOWNLOAD_ID; 0 is the default returned
		// when nothing was stored.
		long id = hezuo.getSharedPreferences("DOWNLOAD_DATA_STORE", Context.MODE_PRIVATE).getLong("DOWNLOAD_ID", 0);
		assertTrue(shadowOf(downloads.getRequest(id)).getUri().toString().endsWith("/apk/qilongshopbg.apk"));
	}
}
