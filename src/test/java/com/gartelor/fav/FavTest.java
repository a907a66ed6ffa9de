/*
 * Drives the app under Robolectric as user 1 through one merchant's pages: menu, cart, activity
 * discount, order and payment, reviews, branches, photos and VIP cards. Each test begins with
 * favHome(), which starts the main activity, logs in and opens the merchant home. It keeps main
 * and the home's lifecycle controller in static fields that later steps reuse. Views are read
 * through their adapters, and cart() reads user 1's cart for shop "3" straight from the stub Db,
 * so assertions can check both screen and server. Steps wait on asynchronous loads through waitFor
 * before asserting.
 */
package com.gartelor.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.controller.DiangouActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.controller.OrderNewActivity;
import com.gartelor.controller.OrderPayFavActivity;
import com.gartelor.controller.PayCardSuccess;
import com.gartelor.controller.ShopfendianActivity;
import com.gartelor.controller.UserReviewActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.widget.PinnedHeaderExpandableListView;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.stub.Db;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A merchant's menu, cart, order and pay, and VIP cards, from Home's VIP shop 星光KTV. */
@RunWith(RobolectricTestRunner.class)
public class FavTest extends AppTest {

	/**
	 * Set by favHome(), so a test must call favHome() before it uses main's tab buttons
	 * (market_button, my_button); each test overwrites it.
	 */
	static MainActivity main;
	/** The lifecycle of the merchant home that favHome() opened. */
	static ActivityController<FavHomeActivity> favHomeLife;

	/** Logs user 1 in and opens the merchant home of Home's second VIP shop (星光KTV, type 2). */
	static FavHomeActivity favHome() throws Exception {
		main = start();
		loginAs("1");
		HomeActivity home = tab(main, HomeActivity.class);
		// The home tab fills its shop rows asynchronously, and clicking vip2 needs that row
		// loaded.
		waitFor(() -> screenText(home).contains("星光KTV(北京路店)"));
		home.findViewById(R.id.vip2).performClick();
		// The lifecycle controller is kept, not just the activity, so that tests can later pause
		// and resume this page.
		favHomeLife = nextWithLifecycle(home, FavHomeActivity.class);
		FavHomeActivity fav = favHomeLife.get();
		// The name field is filled only once the shop's data has arrived, so this also waits for
		// the page to load.
		waitFor(() -> "星光KTV(北京路店)".equals(text(fav, R.id.tv_name)));
		return fav;
	}

	/** Adds 爆米花 from the shop's activity 满100减20 and returns the activity's page. */
	static FavDetailsActivity popcornFromTheActivity(FavHomeActivity fav) throws Exception {
		fav.findViewById(R.id.lay_huodong).performClick();
		ListView acts = (ListView) fav.findViewById(R.id.lv_huodong);
		// The shop has exactly one activity, so a count of 1 also means the list has loaded.
		waitFor(() -> acts.getAdapter() != null && acts.getAdapter().getCount() == 1);
		row(acts, 0).performClick();
		FavDetailsActivity activity = next(fav, FavDetailsActivity.class);
		ListView dishes = (ListView) activity.findViewById(R.id.favdetails_list);
		// The activity covers three dishes; the assertion below expects popcorn at index 2.
		waitFor(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 3);
		assertTrue(screenText(row(dishes, 2)).contains("爆米花"));
		row(dishes, 2).findViewById(R.id.add_to_car).performClick();
		// the add-to-cart animation runs to its end
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		return activity;
	}

	/** Writes a review from the shop's page. */
	static void writeReview(FavHomeActivity fav, String text) throws Exception {
		fav.findViewById(R.id.lay_comment).performClick();
		UserReviewActivity write = next(fav, UserReviewActivity.class);
		((EditText) write.findViewById(R.id.evaluate_edit)).setText(text);
		write.findViewById(R.id.evaluate_button).performClick();
		waitFor(write::isFinishing);
	}

	/**
	 * Looks up the id anywhere in the activity's window. A missing id or a non-TextView fails with
	 * an exception rather than returning empty text.
	 */
	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Like waitFor, letting the clock run so that animations end. */
	static void waitRunning(Callable<Boolean> condition) throws Exception {
		// Each poll moves the main looper's clock by 100 ms so that time-based animations progress
		// between checks; for example, the cart badge changes only after the add animation.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			return condition.call();
		});
	}

	/** The menu tab of the merchant home, loaded. */
	static ExpandableListAdapter menu(FavHomeActivity fav) throws Exception {
		// lay_diangou switches to the menu tab, whose adapter is set once the menu has loaded.
		fav.findViewById(R.id.lay_diangou).performClick();
		PinnedHeaderExpandableListView right = (PinnedHeaderExpandableListView) fav.findViewById(R.id.right_listview);
		waitFor(() -> right.getExpandableListAdapter() != null);
		return right.getExpandableListAdapter();
	}

	/** The dish row of the menu, as the list shows it. */
	static View dish(FavHomeActivity fav, ExpandableListAdapter menu, int group, int child) {
		// Builds a new child view, with a null convertView and the list as parent, instead of
		// fetching the one on screen. Its buttons still run the adapter's handlers, and calling
		// again gives a row that reflects the current data.
		return menu.getChildView(group, child, false, null, (PinnedHeaderExpandableListView) fav.findViewById(R.id.right_listview));
	}

	/** User 1's cart lines of shop 3 on the server. */
	static JSONArray cart() {
		// favcart maps shop ids to arrays of cart lines. With no cart, or no lines for shop "3",
		// this returns an empty array, so size() checks also work before the first add.
		JSONObject carts = Db.users.get("1").getJSONObject("favcart");
		return carts == null || carts.getJSONArray("3") == null ? new JSONArray() : carts.getJSONArray("3");
	}

	/** The rows of a ReflashPagerListView, without its footer. */
	static ListAdapter items(View reflashPagerListView) {
		// The list's adapter is a HeaderViewListAdapter because of the footer; unwrapping it
		// leaves only data rows, so getCount() is not inflated by the footer.
		return ((HeaderViewListAdapter) ((ReflashPagerListView) reflashPagerListView).getListView().getAdapter()).getWrappedAdapter();
	}

	/**
	 * Builds a detached row in the same way as dish(): a new view with its handlers, not the
	 * on-screen child.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void menuByCategoryAddAndRemoveDishes() throws Exception {
		FavHomeActivity fav = favHome();
		ExpandableListAdapter menu = menu(fav);
		// lay_two is the panel that becomes visible once the menu tab is selected.
		assertTrue(fav.findViewById(R.id.lay_two).isShown());
		assertEquals(2, menu.getGroupCount());
		ListAdapter categories = ((ListView) fav.findViewById(R.id.left_listview)).getAdapter();
		assertEquals(2, categories.getCount());
		assertTrue(screenText(row((ListView) fav.findViewById(R.id.left_listview), 1)).contains("小吃"));
		// Group 1 (小吃) holds two dishes: 香辣鸡翅 at 42 and 爆米花.
		assertEquals(2, menu.getChildrenCount(1));
		View wings = dish(fav, menu, 1, 0);
		assertTrue(screenText(wings).contains("香辣鸡翅"));
		assertTrue(screenText(wings).contains("42元"));

		wings.findViewById(R.id.add).performClick();
		// waitRunning is used because the badge changes only after the add animation has run.
		waitRunning(() -> "1".equals(text(fav, R.id.tv_favcar)));
		dish(fav, menu, 1, 1).findViewById(R.id.add).performClick();
		waitRunning(() -> "2".equals(text(fav, R.id.tv_favcar)));
		// Two different dishes give two separate cart lines.
		assertEquals(2, cart().size());

		// the cart: 爆米花 removed, 香辣鸡翅 stays
		fav.findViewById(R.id.fav_car).performClick();
		CarActivity car = next(fav, CarActivity.class);
		ListView lines = (ListView) car.findViewById(R.id.shopOrder_list);
		// Lines appear in the order they were added: wings at 0 and popcorn at 1.
		waitFor(() -> lines.getAdapter().getCount() == 2);
		View popcorn = row(lines, 1);
		assertTrue(screenText(popcorn).contains("爆米花"));
		popcorn.findViewById(R.id.delete).performClick();
		// Waits for both the server cart and the on-screen list to shrink, so the delete has
		// reached both.
		waitFor(() -> cart().size() == 1 && lines.getAdapter().getCount() == 1);
		assertEquals("香辣鸡翅", cart().getJSONObject(0).getString("title"));
		assertTrue(screenText(row(lines, 0)).contains("香辣鸡翅"));
	}

	@Test
	public void branchRowOpensTheBranches() throws Exception {
		FavHomeActivity fav = favHome();
		// The branch row appears only after the shop's data shows it has other branches.
		waitFor(() -> fav.findViewById(R.id.lay_fendian).isShown());
		assertEquals("查看其它2家分店", text(fav, R.id.tv_fendian));
		fav.findViewById(R.id.lay_fendian).performClick();
		ShopfendianActivity branches = next(fav, ShopfendianActivity.class);
		waitFor(() -> screenText(branches).contains("星光KTV(天河城店)") && screenText(branches).contains("星光KTV(江南西店)"));
	}

	/** 星光KTV has no app of its own: its page offers none to download. */
	@Test
	public void aShopWithoutItsOwnAppOffersNoDownload() throws Exception {
		FavHomeActivity fav = favHome();
		assertFalse(fav.findViewById(R.id.tv_download).isShown());
	}

	/** The shop's page counts the reviews it lists: none at first, then the one written from it. */
	@Test
	public void aReviewWrittenFromTheShopPageIsCounted() throws Exception {
		FavHomeActivity fav = favHome();
		// With no reviews, tv_nocomet shows while the hint and the more link stay hidden.
		waitFor(() -> fav.findViewById(R.id.tv_nocomet).isShown());
		assertFalse(fav.findViewById(R.id.view_hint).isShown());
		assertFalse(fav.findViewById(R.id.lay_commentmore).isShown());
		writeReview(fav, "包间干净，音响效果很好，值得再来。");

		// main stays alive under the merchant page, so its market tab can be opened directly.
		main.findViewById(R.id.market_button).performClick();
		settle();
		DiangouActivity diangou = tab(main, DiangouActivity.class);
		ListView vip = ((ReflashPagerListView) diangou.findViewById(R.id.lv_vip)).getListView();
		// The shop is read from index 1, so the wait needs more than one row.
		waitFor(() -> vip.getAdapter() != null && vip.getAdapter().getCount() > 1);
		View ktv = vip.getAdapter().getView(1, null, vip);
		assertTrue(screenText(ktv), screenText(ktv).contains("星光KTV(北京路店)") && screenText(ktv).contains("1条评价"));
		ktv.performClick();
		FavHomeActivity again = next(diangou, FavHomeActivity.class);
		waitFor(() -> screenText(again.findViewById(R.id.list_comment)).contains("音响效果很好"));
	}

	/** The 评价 tab loads again each time it is opened: a review written since is listed. */
	@Test
	public void theReviewTabListsAReviewWrittenSinceItWasOpened() throws Exception {
		FavHomeActivity fav = favHome();
		writeReview(fav, "包间干净，音响效果很好，值得再来。");
		// lay_groupon opens the tab whose list lv_tuangou holds the reviews. After one review it
		// lists 1. Leaving the tab, writing a second review and reopening it gives 2, so the tab
		// reloads instead of keeping its earlier list.
		fav.findViewById(R.id.lay_groupon).performClick();
		waitFor(() -> items(fav.findViewById(R.id.lv_tuangou)).getCount() == 1);
		fav.findViewById(R.id.lay_home).performClick();
		writeReview(fav, "服务热情，下次还来。");
		fav.findViewById(R.id.lay_groupon).performClick();
		waitFor(() -> items(fav.findViewById(R.id.lv_tuangou)).getCount() == 2);
	}

	/** Back from a branch's page, what is added goes to this shop's cart. */
	@Test
	public void backFromABranchTheActivityDishGoesToThisShopsCart() throws Exception {
		FavHomeActivity fav = favHome();
		waitFor(() -> fav.findViewById(R.id.lay_fendian).isShown());
		fav.findViewById(R.id.lay_fendian).performClick();
		ShopfendianActivity branches = next(fav, ShopfendianActivity.class);
		View list = branches.findViewById(R.id.fendian_list);
		waitFor(() -> items(list).getCount() == 2);
		// The shop-name view inside a branch row is the one that opens the branch's page.
		items(list).getView(0, null, (ViewGroup) list).findViewById(R.id.groupon_detail_shop_name).performClick();
		FavHomeActivity branch = next(branches, FavHomeActivity.class);
		waitFor(() -> text(branch, R.id.tv_name).length() > 0);
		// Finishing the branch page and then pausing and resuming the first home reproduces the
		// return to it. Because cart() reads shop "3", a size of 1 shows the dish went to this
		// shop's cart.
		branch.finish();
		favHomeLife.pause().resume();
		popcornFromTheActivity(fav);
		waitFor(() -> cart().size() == 1);
	}

	@Test
	public void activitiesAndPhotos() throws Exception {
		FavHomeActivity fav = favHome();
		fav.findViewById(R.id.lay_huodong).performClick();
		ListView acts = (ListView) fav.findViewById(R.id.lv_huodong);
		waitFor(() -> acts.getAdapter() != null && acts.getAdapter().getCount() == 1);
		View act = row(acts, 0);
		assertTrue(screenText(act).contains("满100减20"));
		assertTrue(screenText(act).contains("满100元减20元"));
		act.performClick();
		FavDetailsActivity detail = next(fav, FavDetailsActivity.class);
		ListView dishes = (ListView) detail.findViewById(R.id.favdetails_list);
		waitFor(() -> dishes.getAdapter() != null && dishes.getAdapter().getCount() == 3);
		assertEquals("满100减20", text(detail, R.id.head_title));
		assertTrue(screenText(detail).contains("满100元减20元"));
		assertTrue(screenText(row(dishes, 1)).contains("香辣鸡翅"));

		// photos: the albums, then one album's pictures
		fav.findViewById(R.id.lay_home).performClick();
		fav.findViewById(R.id.lay_picmore).performClick();
		ShopPhotoActivity photos = next(fav, ShopPhotoActivity.class);
		AdapterView<?> albums = (AdapterView<?>) photos.findViewById(R.id.gv_photo);
		waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
		assertTrue(screenText(albums.getAdapter().getView(0, null, albums)).contains("包房环境"));
		// performItemClick with position 0 and a null view fires the grid's item listener for the
		// first album.
		albums.performItemClick(null, 0, 0);
		ImageShowActivity show = next(photos, ImageShowActivity.class);
		waitFor(() -> screenText(show).contains("图片详情"));
		// The pager is searched for by type because the test does not look it up by id.
		com.gartelor.util.HackyViewPager pager = findPager(show.getWindow().getDecorView());
		// The first album holds two pictures.
		waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
	}

	@Test
	public void productDetailSpecsAndDialogAddToCart() throws Exception {
		FavHomeActivity fav = favHome();
		ExpandableListAdapter menu = menu(fav);
		View fruit = dish(fav, menu, 0, 1);
		assertTrue(screenText(fruit).contains("水果拼盘"));

		// the detail: a specification chosen, two added to the cart
		fruit.performClick();
		FavProductDetailsActivity detail = next(fav, FavProductDetailsActivity.class);
		ViewGroup chips = (ViewGroup) detail.findViewById(R.id.flowlayout);
		// There are two specification chips: 0 is 小份 at 38 and 1 is 大份 at 58.
		waitFor(() -> chips.getChildCount() == 2);
		assertEquals("大份", ((TextView) chips.getChildAt(1)).getText().toString());
		detail.findViewById(R.id.fav_product_submit).performClick();
		// Submitting before a specification is chosen only shows a toast; nothing is added.
		assertEquals("请先选择商品规格", ShadowToast.getTextOfLatestToast());
		chips.getChildAt(1).performClick();
		assertEquals("￥58", text(detail, R.id.price));
		// car_adds raises the quantity from 1 to 2.
		detail.findViewById(R.id.car_adds).performClick();
		assertEquals("2", text(detail, R.id.sum));
		detail.findViewById(R.id.fav_product_submit).performClick();
		waitFor(() -> cart().size() == 1);
		// The chosen specification is stored in the line's title, in parentheses.
		assertEquals("水果拼盘(大份)", cart().getJSONObject(0).getString("title"));
		assertEquals(2, cart().getJSONObject(0).getIntValue("sum"));

		// the menu's add button of a dish with specifications opens the dialog
		dish(fav, menu, 0, 1).findViewById(R.id.add).performClick();
		FavDialogActivity dialog = next(fav, FavDialogActivity.class);
		ViewGroup specs = (ViewGroup) dialog.findViewById(R.id.flowlayout);
		waitFor(() -> specs.getChildCount() == 2);
		assertEquals("水果拼盘", text(dialog, R.id.sem_title));
		specs.getChildAt(0).performClick();
		assertEquals("￥38", text(dialog, R.id.price));
		dialog.findViewById(R.id.fav_product_submit).performClick();
		waitFor(() -> dialog.isFinishing());
		// A different specification of the same dish becomes a separate line, not a larger
		// quantity.
		assertEquals(2, cart().size());
		assertEquals("水果拼盘(小份)", cart().getJSONObject(1).getString("title"));
		assertEquals(38.0, cart().getJSONObject(1).getDoubleValue("price"), 0.001);

		// 154, none of it covered by the activity 满100减20: no discount
		fav.findViewById(R.id.fav_car).performClick();
		CarActivity car = next(fav, CarActivity.class);
		// 58 × 2 + 38 = 154. The total is over 100, but fruit is not in the activity, so there is
		// no saving.
		waitFor(() -> "应付金额:￥154".equals(text(car, R.id.car_discount_container_price)));
		assertTrue(!car.findViewById(R.id.car_discount_container_text).isShown());
	}

	/** The cart of the merchant home with the dishes added from the menu (group, child). */
	static CarActivity cartWith(FavHomeActivity fav, int[]... dishes) throws Exception {
		ExpandableListAdapter menu = menu(fav);
		for (int[] d : dishes) {
			// n is captured before each click, and the wait expects every add to create one new
			// line, so the dishes passed should differ.
			int n = cart().size();
			dish(fav, menu, d[0], d[1]).findViewById(R.id.add).performClick();
			waitFor(() -> cart().size() == n + 1);
		}
		fav.findViewById(R.id.fav_car).performClick();
		CarActivity car = next(fav, CarActivity.class);
		ListView lines = (ListView) car.findViewById(R.id.shopOrder_list);
		// Expects every added dish in shopOrder_list, so none of them may be one that the cart
		// shows under an activity.
		waitFor(() -> lines.getAdapter().getCount() == dishes.length);
		return car;
	}

	@Test
	public void cartQuantitiesDiscountOrderAndPay() throws Exception {
		// Sets the payment password that is typed on the pay screen near the end.
		Db.users.get("1").put("paypasswd", "123456");
		FavHomeActivity fav = favHome();
		ExpandableListAdapter menu = menu(fav);
		// Adds wings (42), then beer (0,0).
		dish(fav, menu, 1, 0).findViewById(R.id.add).performClick();
		waitFor(() -> cart().size() == 1);
		dish(fav, menu, 0, 0).findViewById(R.id.add).performClick();
		waitFor(() -> cart().size() == 2);
		// 爆米花 from the activity 满100减20, which covers 香辣鸡翅 and 爆米花
		FavDetailsActivity activity = popcornFromTheActivity(fav);
		waitFor(() -> cart().size() == 3);
		activity.findViewById(R.id.shop_car).performClick();
		CarActivity car = next(activity, CarActivity.class);
		ListView lines = (ListView) car.findViewById(R.id.shopOrder_list);
		ListView activities = (ListView) car.findViewById(R.id.activity_list);
		// The two menu dishes are in shopOrder_list; popcorn, added through the activity, is
		// listed under the activity section instead.
		waitFor(() -> lines.getAdapter().getCount() == 2 && activities.getAdapter().getCount() == 1);
		View act = row(activities, 0);
		assertTrue(screenText(act).contains("满100减20"));
		ListView actLines = (ListView) act.findViewById(R.id.activityOrder_list);
		assertTrue(screenText(row(actLines, 0)).contains("爆米花"));
		// 126 in all, of it 78 covered: no discount
		assertEquals("应付金额:￥126", text(car, R.id.car_discount_container_price));
		assertTrue(!car.findViewById(R.id.car_discount_container_text).isShown());
		assertEquals("13800000001", text(car, R.id.tv_tell));

		// one more 爆米花: 114 covered reaches 满100减20, the saving shows
		row(actLines, 0).findViewById(R.id.car_adds).performClick();
		// 126 + 36 = 162, minus the 20 off = 142.
		waitFor(() -> "应付金额:￥142".equals(text(car, R.id.car_discount_container_price)));
		// Popcorn is the third cart line, and adding raised its quantity, not the number of lines.
		assertEquals(2, cart().getJSONObject(2).getIntValue("sum"));
		assertEquals("已省￥20", text(car, R.id.car_discount_container_text));
		assertTrue(car.findViewById(R.id.car_discount_container_text).isShown());
		// the activity dish removed
		row((ListView) row(activities, 0).findViewById(R.id.activityOrder_list), 0).findViewById(R.id.delete).performClick();
		// Removing the popcorn line (2 × 36) leaves 162 − 72 = 90; only 42 stays covered, and the
		// emptied activity section hides.
		waitFor(() -> "应付金额:￥90".equals(text(car, R.id.car_discount_container_price)));
		assertEquals(2, cart().size());
		assertTrue(!activities.isShown());
		assertTrue(!car.findViewById(R.id.car_discount_container_text).isShown());

		// one more 青岛啤酒, which the activity doesn't cover: 138 has no discount
		row(lines, 1).findViewById(R.id.car_adds).performClick();
		// 90 + 48 = 138, still with no discount because beer is not covered.
		waitFor(() -> "应付金额:￥138".equals(text(car, R.id.car_discount_container_price)));
		assertEquals("2", text(row(lines, 1), R.id.sum));
		assertTrue(!car.findViewById(R.id.car_discount_container_text).isShown());
		// car_lessen brings beer back from 2 to 1, so the total returns to 90.
		row(lines, 1).findViewById(R.id.car_lessen).performClick();
		waitFor(() -> "应付金额:￥90".equals(text(car, R.id.car_discount_container_price)));

		car.findViewById(R.id.car_submit).performClick();
		OrderPayFavActivity orderPay = next(car, OrderPayFavActivity.class);
		// Submitting records the order as the last entry of Db.orders and empties the cart.
		JSONObject order = Db.orders.get(Db.orders.size() - 1);
		assertEquals("fav", order.getString("type"));
		assertEquals(90.0, order.getDoubleValue("amount"), 0.001);
		assertEquals(0, cart().size());
		waitFor(() -> "90.0元".equals(text(orderPay, R.id.order_pay_amount)));
		assertTrue(orderPay.findViewById(R.id.lay_pay).isShown());
		orderPay.findViewById(R.id.cbox).performClick();
		orderPay.findViewById(R.id.order_pay_submit).performClick();
		OrderNewActivity pay = next(orderPay, OrderNewActivity.class);
		settle();
		// The pay screen shows the amount only after settle() lets it load.
		assertTrue(screenText(pay), screenText(pay).contains("90"));
		((EditText) pay.findViewById(R.id.et_psw)).setText("123456");
		pay.findViewById(R.id.btn_ok).performClick();
		PayCardSuccess ok = next(pay, PayCardSuccess.class);
		assertTrue(screenText(ok).contains("购买成功"));
		assertEquals(1, order.getIntValue("status"));
		// Paying sets the order's status to 1 and takes 90 from the stub's starting balance of
		// 500.
		assertEquals(500 - 90, Db.users.get("1").getDoubleValue("balance"), 0.001);
	}

	@Test
	public void buyADishAtOnceConfirmsAndOrders() throws Exception {
		FavHomeActivity fav = favHome();
		// A click on the whole row, not its add button, opens the product detail.
		dish(fav, menu(fav), 1, 0).performClick();
		FavProductDetailsActivity detail = next(fav, FavProductDetailsActivity.class);
		waitFor(() -> "香辣鸡翅".equals(text(detail, R.id.sem_title)));
		// the card row: the user has no card of the shop yet, so it opens getting one
		detail.findViewById(R.id.lay_cards).performClick();
		// This only checks that the card page opens; detail stays the page the next steps act on.
		next(detail, UserCardActivity.class);
		detail.findViewById(R.id.btn_buy).performClick();
		com.gartelor.controller.FavCarActivity buy = next(detail, com.gartelor.controller.FavCarActivity.class);
		waitFor(() -> "应付金额：￥42".equals(text(buy, R.id.tv_total)));
		assertEquals("香辣鸡翅", text(buy, R.id.title));
		buy.findViewById(R.id.car_adds).performClick();
		settle();
		buy.findViewById(R.id.car_adds).performClick();
		// 42 × 3 = 126 reaches 100, so 126 − 20 = 106.
		waitFor(() -> "应付金额：￥106".equals(text(buy, R.id.tv_total)));
		// The saving text begins with a comma because it follows the total on screen.
		assertEquals(",已省￥20", text(buy, R.id.tv_youhui));
		assertEquals("共3件商品", text(buy, R.id.tv_sum));
		buy.findViewById(R.id.btn_submit).performClick();
		OrderPayFavActivity orderPay = next(buy, OrderPayFavActivity.class);
		JSONObject order = Db.orders.get(Db.orders.size() - 1);
		assertEquals(3, order.getIntValue("num"));
		assertEquals(106.0, order.getDoubleValue("amount"), 0.001);
		waitFor(() -> "106.0元".equals(text(orderPay, R.id.order_pay_amount)));
		// Buying at once never put the dish in the cart, so the cart stays empty.
		assertEquals(0, cart().size());
	}

	/** The cart reloads on resume: what an empty cart or section hid shows again once dishes are added. */
	@Test
	public void anEmptyCartShowsOnResumeTheDishAddedMeanwhile() throws Exception {
		FavHomeActivity fav = favHome();
		fav.findViewById(R.id.fav_car).performClick();
		ActivityController<CarActivity> open = nextWithLifecycle(fav, CarActivity.class);
		CarActivity car = open.get();
		// An empty cart shows the hint and disables title_del.
		waitFor(() -> car.findViewById(R.id.hint).isShown());
		assertFalse(car.findViewById(R.id.title_del).isEnabled());

		// The dish is added from the merchant page while the cart page stays open behind it.
		popcornFromTheActivity(fav);
		waitFor(() -> cart().size() == 1);

		// Pausing and resuming the cart page makes it reload from the server.
		open.pause().resume();
		ListView activities = (ListView) car.findViewById(R.id.activity_list);
		waitFor(() -> activities.getAdapter().getCount() == 1);
		assertTrue(screenText(row(activities, 0)).contains("满100减20"));
		assertTrue(activities.isShown());
		assertFalse(car.findViewById(R.id.hint).isShown());
		assertTrue(car.findViewById(R.id.title_del).isEnabled());
		// With only an activity dish, the title of the menu-dish section stays hidden.
		assertFalse(car.findViewById(R.id.shoporder_title).isShown());

		ExpandableListAdapter menu = menu(fav);
		dish(fav, menu, 1, 0).findViewById(R.id.add).performClick();
		waitFor(() -> cart().size() == 2);
		// After a menu dish is added, a second resume shows that section and its title.
		open.pause().resume();
		ListView lines = (ListView) car.findViewById(R.id.shopOrder_list);
		waitFor(() -> lines.getAdapter().getCount() == 1);
		assertTrue(car.findViewById(R.id.shoporder_title).isShown());
	}

	@Test
	public void removingTheLastDishEmptiesTheCart() throws Exception {
		FavHomeActivity fav = favHome();
		CarActivity car = cartWith(fav, new int[] { 1, 0 });
		ListView lines = (ListView) car.findViewById(R.id.shopOrder_list);
		// At quantity 1, car_lessen shows a toast and does not lower the quantity.
		row(lines, 0).findViewById(R.id.car_lessen).performClick();
		assertEquals("商品不能少于1", ShadowToast.getTextOfLatestToast());
		row(lines, 0).findViewById(R.id.delete).performClick();
		waitFor(() -> car.findViewById(R.id.hint).isShown());
		assertEquals(0, cart().size());
		// Deleting the last line hides the cart list and disables title_del, as on an empty cart.
		assertTrue(!car.findViewById(R.id.slview).isShown());
		assertTrue(!car.findViewById(R.id.title_del).isEnabled());
	}

	@Test
	public void getAVipCardThenMyCardsAndItsDetail() throws Exception {
		FavHomeActivity fav = favHome();
		// card_tv shows a prompt while the user has no card for this shop.
		waitFor(() -> "您还没有领取本店会员卡，请点击领取!".equals(text(fav, R.id.card_tv)));
		fav.findViewById(R.id.w_card).performClick();
		UserCardActivity get = next(fav, UserCardActivity.class);
		waitFor(() -> "13800000001".equals(text(get, R.id.user_phone)));
		((EditText) get.findViewById(R.id.username)).setText("张三");
		((CheckBox) get.findViewById(R.id.checkbox)).setChecked(true);
		// The get-card button is enabled once the name is filled in and the checkbox is ticked.
		assertTrue(get.findViewById(R.id.button_getcard).isEnabled());
		get.findViewById(R.id.button_getcard).performClick();
		waitFor(() -> get.isFinishing());
		// A successful claim records the shop id "3" in the user's vipcards.
		assertEquals("[\"3\"]", Db.users.get("1").getJSONArray("vipcards").toJSONString());

		main.findViewById(R.id.my_button).performClick();
		MyCenterActivity center = tab(main, MyCenterActivity.class);
		settle();
		center.findViewById(R.id.lay_kabao).performClick();
		VIPcardsActivity cards = next(center, VIPcardsActivity.class);
		ListView list = ((ReflashPagerListView) cards.findViewById(R.id.lv_cards)).getListView();
		waitFor(() -> list.getAdapter().getCount() == 2);
		View card = row(list, 0);
		assertTrue(screenText(card), screenText(card).contains("星光KTV会员卡"));
		assertTrue(screenText(card).contains("8.8折"));
		card.performClick();
		VIPdetailActivity detail = next(cards, VIPdetailActivity.class);
		// The detail page is loaded once the card number is filled in.
		waitFor(() -> "VIP31".equals(text(detail, R.id.tv_cardno)));
		assertEquals("星光KTV(北京路店)", text(detail, R.id.tv_mername));
		assertEquals("8.8折", text(detail, R.id.tv_discount));
		assertEquals("5%", text(detail, R.id.tv_ratioshare));
	}

	/**
	 * Depth-first search that returns the first HackyViewPager in pre-order, or null if the tree
	 * has none. A null result makes the caller's wait fail on its getAdapter() call.
	 */
	static com.gartelor.util.HackyViewPager findPager(View v) {
		if (v instanceof com.gartelor.util.HackyViewPager) {
			return (com.gartelor.util.HackyViewPager) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				com.gartelor.util.HackyViewPager p = findPager(g.getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}
}
