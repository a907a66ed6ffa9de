/*
 * Robolectric tests of the shop, in-store ordering and events tabs, the shop detail and search,
 * driven through clicks on the app's screens. rows() and subjects() read what a
 * ReflashPagerListView's adapter holds, keeping only its JSONObject items, and the tests compare
 * those against the stub server's seed data. Filters are chosen through the popup lists that
 * popupList() returns, with indexOf() finding an entry by its text. Collects and search history
 * are checked through User's static methods, so the click under test must come before the User
 * call.
 */
package com.gartelor.shops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.controller.DiangouActivity;
import com.gartelor.controller.HuodongActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.SearchActivity;
import com.gartelor.controller.SearchResultActivity;
import com.gartelor.controller.ShopActivity;
import com.gartelor.controller.ShopDetailActivity;
import com.gartelor.controller.ShopfendianActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.task.User;
import com.gartelor.platform.widget.ReflashPagerListView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShopsTest extends AppTest {

	/** The rows a paged list holds (without its footer). */
	static List<JSONObject> rows(ReflashPagerListView list) {
		// The adapter is null until the first page arrives, and the guard then returns an empty
		// list. Footers and other non-JSONObject items are skipped, so 15 shops plus a loading
		// footer count as 15.
		ListAdapter a = list.getListView().getAdapter();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof JSONObject) {
				out.add((JSONObject) a.getItem(i));
			}
		}
		return out;
	}

	static List<String> subjects(ReflashPagerListView list, String field) {
		List<String> out = new ArrayList<String>();
		for (JSONObject o : rows(list)) {
			// A row without that field adds null.
			out.add(o.getString(field));
		}
		return out;
	}

	/** Clicks the row of the list at position, as a tap on it does. */
	static void clickRow(ReflashPagerListView list, int position) {
		ListView lv = list.getListView();
		// The position is an adapter position, headers included. Clicking the freshly bound row
		// fires the row's own listener, not the ListView's item click.
		lv.getAdapter().getView(position, null, lv).performClick();
	}

	static <T extends Activity> T openTab(MainActivity main, int button, Class<T> cls) throws Exception {
		// The tab's activity is looked up only after its button has been clicked.
		main.findViewById(button).performClick();
		settle();
		return tab(main, cls);
	}

	static ListView popupList(int id) {
		// The latest popup window of the app. It must still be showing, so that a popup closed
		// earlier is never read.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return (ListView) pop.getContentView().findViewById(id);
	}

	@Test
	public void shopTabListsFiltersAndPagesTheCitysShops() throws Exception {
		MainActivity main = start();
		ShopActivity shop = openTab(main, R.id.shop_button, ShopActivity.class);
		ReflashPagerListView list = (ReflashPagerListView) shop.findViewById(R.id.ListView_group);
		// The first page holds 15 shops of the current city; a shop from another city must not
		// appear.
		waitFor(() -> rows(list).size() == 15);
		assertTrue(subjects(list, "subject").contains("海底捞火锅(体育中心店)"));
		assertFalse(subjects(list, "subject").contains("华润万家(华强北店)"));

		// paging: the list's footer reached asks for page 2 (17 shops in 广州)
		ListView lv = list.getListView();
		// Reports the last item as visible (first visible 15, one visible, total count), as a real
		// scroll to the footer would.
		list.onScroll(lv, 15, 1, lv.getCount());
		// Selecting the last row and laying the list out at 480x800 gives it child views, which
		// the idle scroll state needs before it asks for page 2.
		lv.setSelection(lv.getCount() - 1);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 17 = the first page of 15 + the 2 shops on page 2.
		waitFor(() -> rows(list).size() == 17);

		// category 休闲娱乐 (all of it) from the selector
		shop.findViewById(R.id.select_panel_catid_txt).performClick();
		ListView mains = popupList(R.id.leftListView);
		int fun = indexOf(mains, "休闲娱乐");
		// The left list holds the main categories; entry 0 of the right list then selects the
		// whole category.
		mains.performItemClick(null, fun, fun);
		popupList(R.id.rightListView).performItemClick(null, 0, 0);
		// Two shops in the city fall in that category.
		waitFor(() -> rows(list).size() == 2);
		assertTrue(subjects(list, "subject").contains("星光KTV(北京路店)"));
		assertTrue(subjects(list, "subject").contains("金逸影城(江南西店)"));

		// and the area 越秀区 (all of it)
		shop.findViewById(R.id.select_panel_area_txt).performClick();
		ListView areas = popupList(R.id.leftListView);
		int yuexiu = indexOf(areas, "越秀区");
		areas.performItemClick(null, yuexiu, yuexiu);
		// The area filter is combined with the category one, leaving one shop.
		popupList(R.id.rightListView).performItemClick(null, 0, 0);
		waitFor(() -> rows(list).size() == 1);
		assertEquals("星光KTV(北京路店)", rows(list).get(0).getString("subject"));

		// Home's category button: 丽人 in 越秀区 has no shop, the list shows its "nofound" view
		MainActivity.SwitchTab(2);
		// Keeps the area filter and sets the category through condition 68, as Home's category
		// button does. No shop matches, so the list shows its nofound view.
		ShopActivity.getInstance().setCondition(68);
		waitFor(() -> shop.findViewById(R.id.gartelor_reflash_pager_nofound).getVisibility() == View.VISIBLE);
	}

	static int indexOf(ListView menu, String text) {
		// Matches an entry whose toString contains the text, or whose getText() equals it exactly.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i).toString().contains(text)
					|| text.equals(textOf(menu.getAdapter().getItem(i)))) {
				return i;
			}
		}
		// A missing entry fails the test and names the text it was looking for.
		throw new AssertionError("no " + text);
	}

	static String textOf(Object item) {
		try {
			// Reflection, so any item type with a String getText() works. A missing method, a
			// failed call or a non-String result all return null.
			return (String) item.getClass().getMethod("getText").invoke(item);
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void diangouAndHuodongTabsListAndOpenTheirRows() throws Exception {
		MainActivity main = start();
		DiangouActivity diangou = openTab(main, R.id.market_button, DiangouActivity.class);
		ReflashPagerListView vip = (ReflashPagerListView) diangou.findViewById(R.id.lv_vip);
		// The in-store ordering tab lists two shops, in the order shown.
		waitFor(() -> rows(vip).size() == 2);
		assertEquals("[绿茵阁西餐厅(珠江新城店), 星光KTV(北京路店)]", subjects(vip, "subject").toString());
		// 星光KTV's row shows the dishes of its menu
		View ktv = vip.getListView().getAdapter().getView(1, null, vip.getListView());
		GridView dishes = (GridView) ktv.findViewById(R.id.lv_fav);
		assertEquals(4, dishes.getAdapter().getCount());
		assertTrue(screenText(dishes.getAdapter().getView(2, null, dishes)).contains("香辣鸡翅"));
		assertTrue(screenText(ktv).contains("查看全部4条点购 >"));
		clickRow(vip, 1);
		Intent fav = shadowOf(diangou).getNextStartedActivity();
		assertEquals("com.gartelor.fav.FavHomeActivity", fav.getComponent().getClassName());
		// The shop of row 1 is sent on as the shopId extra, as a String.
		assertEquals("3", fav.getStringExtra("shopId"));

		HuodongActivity huodong = openTab(main, R.id.nearby_button, HuodongActivity.class);
		ReflashPagerListView quan = (ReflashPagerListView) huodong.findViewById(R.id.lv_quan);
		ReflashPagerListView events = (ReflashPagerListView) huodong.findViewById(R.id.lv_activity);
		waitFor(() -> subjects(quan, "title").contains("海底捞 50元通用券"));
		// tv_left shows the events list in place of the coupons list.
		huodong.findViewById(R.id.tv_left).performClick();
		assertEquals(View.VISIBLE, events.getVisibility());
		waitFor(() -> subjects(events, "title").contains("周一火锅日 海底捞双人餐"));
		// Every event listed belongs to city_id 1953.
		for (JSONObject e : rows(events)) {
			assertEquals(1953, e.getIntValue("city_id"));
		}
		huodong.findViewById(R.id.tv_right).performClick();
		// tv_right switches back to the coupons; tapping the first one opens its detail screen.
		waitFor(() -> quan.getVisibility() == View.VISIBLE && rows(quan).size() > 0);
		clickRow(quan, 0);
		Intent detail = shadowOf(huodong).getNextStartedActivity();
		assertEquals("com.gartelor.controller.QuanDetailActivity", detail.getComponent().getClassName());
	}

	@Test
	public void shopDetailShowsBranchesReviewsAndCollectsSharesCalls() throws Exception {
		MainActivity main = start();
		ShopActivity shop = openTab(main, R.id.shop_button, ShopActivity.class);
		ReflashPagerListView list = (ReflashPagerListView) shop.findViewById(R.id.ListView_group);
		waitFor(() -> rows(list).size() > 0);
		// The index comes from subjects(), which skips non-JSON items, and is then passed to
		// clickRow as the adapter position.
		clickRow(list, subjects(list, "subject").indexOf("海底捞火锅(体育中心店)"));
		ShopDetailActivity detail = next(shop, ShopDetailActivity.class);
		waitFor(() -> screenText(detail).contains("海底捞火锅(体育中心店)"));
		String text = screenText(detail);
		assertTrue(text, text.contains("查看全部1家分店"));
		assertTrue(text, text.contains("海底捞 4人火锅套餐"));
		assertTrue(text, text.contains("环境干净，价格略贵。"));
		assertTrue(text, text.contains("查看全部6条评价"));
		assertTrue(text, text.contains("持百惠龙卡消费享8.8折"));

		View collect = detail.findViewById(R.id.title_collect);
		// The first click collects shop 1 for user 1 and the second removes it again; the button's
		// selected state follows each click.
		collect.performClick();
		assertTrue(collect.isSelected());
		assertTrue(User.hasCollect(1, 1));
		assertEquals(1, User.getCollects(1, 1, 15).size());
		collect.performClick();
		assertFalse(collect.isSelected());
		assertFalse(User.hasCollect(1, 1));

		detail.findViewById(R.id.title_share).performClick();
		assertEquals("海底捞火锅(体育中心店)", OnekeyShare.getLastShown().getTitle());
		// The share link ends with the shop page for shopid 1.
		assertTrue(OnekeyShare.getLastShown().getTitleUrl().endsWith("/page/shop.html?shopid=1"));

		detail.findViewById(R.id.shop_tel).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// The phone button opens the dialer with the shop's number and does not place a call.
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:02038251888", call.getDataString());

		detail.findViewById(R.id.lay_fendian).performClick();
		ShopfendianActivity branches = next(detail, ShopfendianActivity.class);
		ReflashPagerListView fendian = (ReflashPagerListView) branches.findViewById(R.id.fendian_list);
		waitFor(() -> rows(fendian).size() == 1);
		assertEquals("海底捞火锅(北京路店)", rows(fendian).get(0).getString("subject"));
		// The branch screen lists the shop's one other branch and shows its count.
		assertEquals("共1家分店", ((TextView) branches.findViewById(R.id.tv_num)).getText().toString());
	}

	@Test
	public void searchKeepsHistoryAndShowsGrouponsAndShops() throws Exception {
		MainActivity main = start();
		ShopActivity shop = openTab(main, R.id.shop_button, ShopActivity.class);
		shop.findViewById(R.id.title_search).performClick();
		SearchActivity search = next(shop, SearchActivity.class);

		// an empty keyword is refused: nothing is kept and no search opens
		search.findViewById(R.id.search_btn).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTrue(User.getSearchHistories(10).isEmpty());

		((EditText) search.findViewById(R.id.search_txt)).setText("火锅");
		search.findViewById(R.id.search_btn).performClick();
		// The newest keyword is at index 0 of the history.
		assertEquals("火锅", User.getSearchHistories(10).get(0).getKeywords());
		SearchResultActivity result = next(search, SearchResultActivity.class);
		ReflashPagerListView groupons = (ReflashPagerListView) result.findViewById(R.id.ListView_groupon);
		waitFor(() -> rows(groupons).size() > 0);
		assertTrue(subjects(groupons, "title").contains("海底捞 4人火锅套餐"));
		// switch_right shows the shop results instead of the group-buy results.
		result.findViewById(R.id.switch_right).performClick();
		ReflashPagerListView shops = (ReflashPagerListView) result.findViewById(R.id.ListView_shop);
		waitFor(() -> rows(shops).size() > 0);
		assertEquals("[海底捞火锅(体育中心店)]", subjects(shops, "subject").toString());

		// the history is there on the next visit, and can be cleared
		SearchActivity again = next(clickSearch(shop), SearchActivity.class);
		ListView history = (ListView) again.findViewById(R.id.search_history_keywords);
		assertEquals(View.VISIBLE, history.getVisibility());
		// The history list's last item is the clear action; tapping it empties the stored history.
		history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history).performClick();
		assertTrue(User.getSearchHistories(10).isEmpty());
	}

	private static Activity clickSearch(ShopActivity shop) {
		// Opens search from the shop tab and hands back the tab, so the started screen can be read
		// from it.
		shop.findViewById(R.id.title_search).performClick();
		return shop;
	}

	@Test
	public void searchWithoutMatchShowsNothingFound() throws Exception {
		MainActivity main = start();
		ShopActivity shop = openTab(main, R.id.shop_button, ShopActivity.class);
		shop.findViewById(R.id.title_search).performClick();
		SearchActivity search = next(shop, SearchActivity.class);
		((EditText) search.findViewById(R.id.search_txt)).setText("没有这家店");
		search.findViewById(R.id.search_btn).performClick();
		SearchResultActivity result = next(search, SearchResultActivity.class);
		// The nofound view is looked up inside the group-buy result list.
		waitFor(() -> result.findViewById(R.id.ListView_groupon).findViewById(R.id.gartelor_reflash_pager_nofound)
				.getVisibility() == View.VISIBLE);
		assertTrue(rows((ReflashPagerListView) result.findViewById(R.id.ListView_groupon)).isEmpty());
	}
}
