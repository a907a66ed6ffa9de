/*
 * Starts the app on its launcher screen and checks Home for the default city, its banner ads' web
 * pages and a switch to another city. launcherOpensHomeWithTheCitysDeals shows 华润万家 absent before
 * any switch, and choosingACityReloadsHomeForIt shows it present after switching and 海底捞 gone.
 */
package com.gartelor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartelor.AppTest;
import com.gartelor.controller.ADWebViewActivity;
import com.gartelor.controller.CardWebViewActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.WebViewActivity;
import com.gartelor.controller.WeekWebViewActivity;
import com.gartelor.model.CatidInfo;
import com.gartelor.platform.R;
import com.gartelor.platform.task.AreaManager;
import com.gartelor.stub.Db;
import com.gartelor.viewpapager.ViewFlow;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void launcherOpensHomeWithTheCitysDeals() throws Exception {
		MainActivity main = start();
		// After start the private data preferences hold Db.key under gartelor_key.
		assertEquals(Db.key, main.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("gartelor_key", null));
		HomeActivity home = tab(main, HomeActivity.class);
		waitFor(() -> screenText(home).contains("海底捞火锅(体育中心店)"));
		String text = screenText(home);
		assertTrue(text, text.contains("星光KTV(北京路店)"));
		assertTrue(text, text.contains("海底捞 50元通用券"));
		// 华润万家 belongs to the city chosen in choosingACityReloadsHomeForIt, so it must not show
		// here.
		assertFalse(text, text.contains("华润万家"));
		assertEquals("百惠龙卡", ((TextView) home.findViewById(R.id.tv_bai)).getText().toString());
	}

	/** The banner's ads of the tags that show a web page open their screens on their pages. */
	@Test
	public void bannerAdsOpenTheirPages() throws Exception {
		MainActivity main = start();
		HomeActivity home = tab(main, HomeActivity.class);
		waitFor(() -> screenText(home).contains("海底捞 50元通用券"));
		ViewFlow banner = (ViewFlow) home.findViewById(R.id.viewflow);
		// Expected screen and page text for each of the four ads, taken from banner positions 4 to
		// 7 in order; two ads share CardWebViewActivity.
		Class<?>[] screens = { ADWebViewActivity.class, CardWebViewActivity.class, CardWebViewActivity.class,
				WeekWebViewActivity.class };
		String[] pages = { "城市生活节", "加油卡充值", "加油卡充值", "周一火锅日" };
		for (int i = 0; i < screens.length; i++) {
			banner.getAdapter().getView(4 + i, null, banner).performClick();
			Activity page = next(home, screens[i].asSubclass(Activity.class));
			// An ADWebViewActivity goes on to a WebViewActivity, so the page checked is the one on
			// that second screen.
			if (page instanceof ADWebViewActivity) {
				page = next(page, WebViewActivity.class);
			}
			String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
			// The last URL loaded into the WebView is fetched and its HTML, read as UTF-8, must
			// contain the expected text.
			try (InputStream in = new URL(url).openStream()) {
				String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(url + html, html.contains(pages[i]));
			}
		}
	}

	@Test
	public void choosingACityReloadsHomeForIt() throws Exception {
		MainActivity main = start();
		HomeActivity home = tab(main, HomeActivity.class);
		waitFor(() -> screenText(home).contains("海底捞火锅(体育中心店)"));

		home.findViewById(R.id.home_city_txt).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView sites = (ListView) pop.getContentView().findViewById(R.id.city_selector_list);
		// Waits for both sites of the selector list before reading them.
		waitFor(() -> sites.getAdapter() != null && sites.getAdapter().getCount() == 2);
		// The index of the site with id 1954 is found first rather than assumed; with two sites,
		// the other one is at the remaining index.
		int shenzhen = ((CatidInfo) sites.getAdapter().getItem(0)).getId() == 1954 ? 0 : 1;
		// performItemClick gets no view here, only the position and the id 1954.
		sites.performItemClick(null, shenzhen, 1954);

		// The choice updates AreaManager and closes the popup at once, while the new city's
		// content is waited for afterwards.
		assertEquals(1954, AreaManager.getInstance().getCityId());
		assertFalse(pop.isShowing());
		waitFor(() -> screenText(home).contains("华润万家(华强北店)"));
		String text = screenText(home);
		assertTrue(text, text.contains("深圳"));
		assertTrue(text, text.contains("钱柜KTV 50元欢唱券"));
		assertFalse(text, text.contains("海底捞"));
	}
}
