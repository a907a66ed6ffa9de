/*
 * Exercises coupons, tickets and vouchers for user 1 against the data in Db. It covers coupon
 * detail, branches and ordering, owned tickets and their bar code, and adding vouchers by code. It
 * also covers the happy-week and card pages, buying a voucher from the home banner, and using a
 * voucher at payment. Helpers log in and wait for loaded screens, paidCouponTicket writes an order
 * and a ticket straight into Db, and payFromBalance completes a pay screen with the balance. Tests
 * then compare the stored orders, balance and vouchers with what the screens show.
 */
package com.gartelor.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.controller.BarCodeActivity;
import com.gartelor.controller.DYQCarActivity;
import com.gartelor.controller.DYQDetailActivity;
import com.gartelor.controller.DiyongquanActivity;
import com.gartelor.controller.HappyWeekActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.LianMingKaActivity;
import com.gartelor.controller.LishiDiyongquanActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.controller.OrderNewActivity;
import com.gartelor.controller.OrderPayActivity;
import com.gartelor.controller.PayCardSuccess;
import com.gartelor.controller.PayDiyongquanActivity;
import com.gartelor.controller.QlTicketActivity;
import com.gartelor.controller.QlTicketDetailActivity;
import com.gartelor.controller.QuanCarActivity;
import com.gartelor.controller.QuanDetailActivity;
import com.gartelor.controller.QuanFendianActivity;
import com.gartelor.controller.WeekDetailActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.viewpapager.ViewFlow;
import com.gartelor.stub.Db;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class CouponTest extends AppTest {

	/** Home of the logged-in user "1", its coupons shown. */
	private static HomeActivity home() throws Exception {
		// Starts the app and passes its main screen to the overload below.
		return home(start());
	}

	private static HomeActivity home(MainActivity main) throws Exception {
		// Logs in before taking the home tab, so its coupons load for user 1, then waits for a
		// known coupon title.
		loginAs("1");
		HomeActivity home = tab(main, HomeActivity.class);
		waitFor(() -> screenText(home).contains("海底捞 50元通用券"));
		return home;
	}

	/** The My center tab of the logged-in user "1", loaded. */
	private static MyCenterActivity myCenter() throws Exception {
		// Logs in before starting, so the main screen comes up with the session already set.
		loginAs("1");
		return myCenter(start());
	}

	private static MyCenterActivity myCenter(MainActivity main) throws Exception {
		main.findViewById(R.id.my_button).performClick();
		settle();
		MyCenterActivity center = tab(main, MyCenterActivity.class);
		// Returns only once the logged-in block is visible, meaning the user's data has arrived.
		waitFor(() -> center.findViewById(R.id.mycenter_logined).getVisibility() == View.VISIBLE);
		return center;
	}

	/** A paid order of user "1" for coupon 2 (星光KTV 欢唱100元券) and its unused ticket, as paying makes them. */
	private static void paidCouponTicket() {
		// Db times are in Unix seconds, hence the division of the millisecond clock by 1000.
		long now = System.currentTimeMillis() / 1000;
		JSONObject o = new JSONObject();
		// The order number comes from Db's shared sequence, so it cannot collide with orders the
		// app creates in the same test.
		o.put("orderid", String.valueOf(Db.orderSeq.incrementAndGet()));
		o.put("userid", "1");
		o.put("type", "coupon");
		o.put("title", "星光KTV 欢唱100元券");
		o.put("num", 1);
		o.put("price", 80.0);
		o.put("amount", 80.0);
		o.put("status", 1);
		o.put("created", now);
		o.put("paytime", now);
		o.put("couponid", 2);
		o.put("imgurl", "/img/coupon2.png");
		o.put("shopid", 3);
		o.put("endtime", 1924905600L);
		Db.orders.add(o);
		JSONObject t = new JSONObject();
		// The ticket id also yields the code and password: for id 20001, which the bar-code test
		// expects, the code is 8800000000 + 20001 = 8800020001 and the password is 100000 + 20001
		// = 120001.
		int id = Db.ticketSeq.incrementAndGet();
		t.put("ticketid", String.valueOf(id));
		t.put("orderid", o.getString("orderid"));
		t.put("userid", "1");
		t.put("code", String.valueOf(8800000000L + id));
		t.put("passwd", String.valueOf(100000 + id));
		// Status 0 is the unused state, so the ticket appears in the owned list.
		t.put("status", 0);
		t.put("title", o.getString("title"));
		t.put("shopid", 3);
		Db.tickets.add(t);
	}

	/** Pays the order of the pay screen the given one opened from the balance, with the pay password. */
	private static PayCardSuccess payFromBalance(Activity from) throws Exception {
		// The stored pay password is set to the value typed below, so the payment is accepted.
		Db.users.get("1").put("paypasswd", "123456");
		OrderPayActivity orderPay = next(from, OrderPayActivity.class);
		settle();
		// Ticks cbox before submitting, then enters the pay password on the next screen.
		orderPay.findViewById(R.id.cbox).performClick();
		orderPay.findViewById(R.id.order_pay_submit).performClick();
		OrderNewActivity pay = next(orderPay, OrderNewActivity.class);
		settle();
		((EditText) pay.findViewById(R.id.et_psw)).setText("123456");
		pay.findViewById(R.id.btn_ok).performClick();
		return next(pay, PayCardSuccess.class);
	}

	/** The text of every row of the list, laid out or not (the screen shows only the first rows). */
	private static String rowsText(ListView list) {
		// ListView creates views only for rows on screen, so here every row is built from the
		// adapter, with no view to recycle.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(screenText(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** My vouchers, opened from My center, listing the user's vouchers. */
	private static DiyongquanActivity myVouchers() throws Exception {
		MyCenterActivity center = myCenter();
		center.findViewById(R.id.lay_diyong).performClick();
		DiyongquanActivity mine = next(center, DiyongquanActivity.class);
		waitFor(() -> screenText(mine).contains("新用户抵用券"));
		return mine;
	}

	@Test
	public void couponDetailBranchesAndOrder() throws Exception {
		HomeActivity home = home();
		((LinearLayout) home.findViewById(R.id.list_tyq)).getChildAt(0).performClick();
		QuanDetailActivity detail = next(home, QuanDetailActivity.class);
		// The detail shows how many shops take the coupon, and the branch list repeats that count.
		waitFor(() -> screenText(detail).contains("查看全部2家通用店铺"));
		assertTrue(screenText(detail).contains("百惠龙卡"));

		detail.findViewById(R.id.lay_city).performClick();
		QuanFendianActivity branches = next(detail, QuanFendianActivity.class);
		waitFor(() -> screenText(branches).contains("海底捞火锅(北京路店)"));
		assertTrue(screenText(branches).contains("共2家店铺通用"));

		detail.findViewById(R.id.btn_submit).performClick();
		QuanCarActivity car = next(detail, QuanCarActivity.class);
		waitFor(() -> screenText(car).contains("13800000001"));
		// One press of car_adds raises the count, and the 90.0 amount asserted below is for that
		// larger count.
		car.findViewById(R.id.car_adds).performClick();
		car.findViewById(R.id.btn_submit).performClick();
		// The cart creates the order before it starts the pay screen, so the last order in Db is
		// the one the intent names.
		waitFor(() -> shadowOf(car).peekNextStartedActivity() != null);
		Intent pay = shadowOf(car).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject order = Db.orders.get(Db.orders.size() - 1);
		// The intent carries orderid as an int, while Db keeps it as a string.
		assertEquals(String.valueOf(pay.getIntExtra("orderid", 0)), order.getString("orderid"));
		assertEquals("coupon", order.getString("type"));
		assertEquals(90.0, order.getDoubleValue("amount"), 0.001);
	}

	@Test
	public void myTicketsDetailAndBarCode() throws Exception {
		// The ticket is in Db before the tab opens, so the list loads it on its first fetch.
		paidCouponTicket();
		MyCenterActivity center = myCenter();
		center.findViewById(R.id.lay_qilongquan).performClick();
		QlTicketActivity tickets = next(center, QlTicketActivity.class);
		ListView list = ((ReflashPagerListView) tickets.findViewById(R.id.lv_qlquan)).getListView();
		waitFor(() -> screenText(tickets).contains("星光KTV 欢唱100元券"));
		list.getAdapter().getView(0, null, list).performClick();
		BarCodeActivity code = next(tickets, BarCodeActivity.class);
		// 券号 8800020001 is the code paidCouponTicket gives ticket id 20001.
		waitFor(() -> screenText(code).contains("券号：8800020001"));
		// an ordinary ticket shows its bar code and state, not the KFC coupon's picture
		assertTrue(code.findViewById(R.id.iv_code).isShown());
		assertFalse(code.findViewById(R.id.iv_kfc).isShown());
		code.findViewById(R.id.lay_ql).performClick();
		QlTicketDetailActivity detail = next(code, QlTicketDetailActivity.class);
		waitFor(() -> screenText(detail).contains("8800020001"));
	}

	@Test
	public void addVoucherByCodeThenItIsListed() throws Exception {
		DiyongquanActivity mine = myVouchers();
		mine.findViewById(R.id.tv_add).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_paw)).setText("DY20001");
		// The typed code is matched against the vouchers' pwd field, and adding assigns that
		// voucher to user 1.
		add.findViewById(R.id.ok).performClick();
		ListView list = ((ReflashPagerListView) mine.findViewById(R.id.lv_dyq)).getListView();
		// rowsText is used because the new row may sit below the rows on screen.
		waitFor(() -> rowsText(list).contains("会员专享抵用券"));
		assertEquals("1", Db.vouchers.stream().filter(v -> "DY20001".equals(v.getString("pwd"))).findFirst().get().getString("userid"));
	}

	@Test
	public void wrongVoucherCodeIsRefused() throws Exception {
		DiyongquanActivity mine = myVouchers();
		mine.findViewById(R.id.tv_add).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_paw)).setText("NOSUCH");
		add.findViewById(R.id.ok).performClick();
		waitFor(() -> "抵用券密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code leaves the add dialog open.
		assertTrue(add.isShowing());
	}

	@Test
	public void weekEventsAndCardPage() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.tv_morezzl).performClick();
		HappyWeekActivity week = next(home, HappyWeekActivity.class);
		ListView list = ((ReflashPagerListView) week.findViewById(R.id.lv_happyweek)).getListView();
		// Waits until the adapter exists and row 0 holds a JSONObject, so the click below opens a
		// loaded event.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getItem(0) instanceof JSONObject);
		list.getAdapter().getView(0, null, list).performClick();
		WeekDetailActivity detail = next(week, WeekDetailActivity.class);
		waitFor(() -> screenText(detail).contains("周一火锅日 海底捞双人餐"));
		// the event buys itself
		detail.findViewById(R.id.btn_submit).performClick();
		QuanCarActivity car = next(detail, QuanCarActivity.class);
		waitFor(() -> screenText(car).contains("13800000001"));
		assertTrue(screenText(car), screenText(car).contains("周一火锅日 海底捞双人餐"));

		home.findViewById(R.id.tv_bai).performClick();
		LianMingKaActivity card = next(home, LianMingKaActivity.class);
		waitFor(() -> screenText(card).contains("持百惠龙卡消费享8.8折"));
		assertNotNull(card.findViewById(R.id.lv_shuaka));
		// the card page's deal rows: each with its shop count, opening its own deal
		LinearLayout deals = (LinearLayout) card.findViewById(R.id.list_tyq);
		waitFor(() -> screenText(deals).contains("周一火锅日 海底捞双人餐"));
		// No row may show the word null, which a missing field would print.
		assertFalse(screenText(deals), screenText(deals).contains("null"));
		deals.getChildAt(0).performClick();
		QuanDetailActivity deal = next(card, QuanDetailActivity.class);
		waitFor(() -> screenText(deal).contains("周一火锅日 海底捞双人餐"));
	}

	/** Home's banner opens a voucher; bought and paid, it is in my vouchers. */
	@Test
	public void voucherDetailBuyAndPay() throws Exception {
		DYQCarActivity car = voucherCart();
		car.findViewById(R.id.btn_submit).performClick();
		PayCardSuccess ok = payFromBalance(car);
		JSONObject order = Db.orders.get(Db.orders.size() - 1);
		assertEquals("voucher", order.getString("type"));
		assertEquals(1, order.getIntValue("status"));
		// One voucher at ￥15 is paid from the balance of 500, leaving 485.
		assertEquals(500 - 15, Db.users.get("1").getDoubleValue("balance"), 0.001);
		assertTrue(screenText(ok).contains("购买成功(请在个人中心—我的抵用券查看)"));

		ok.findViewById(R.id.btn_ql).performClick();
		DiyongquanActivity mine = next(ok, DiyongquanActivity.class);
		ListView list = ((ReflashPagerListView) mine.findViewById(R.id.lv_dyq)).getListView();
		waitFor(() -> list.getAdapter() != null && rowsText(list).contains("龙城通用抵用券 20元"));
	}

	/** Back on the voucher cart, its total is still that of the count it orders. */
	@Test
	public void voucherCartKeepsItsTotalWhenResumed() throws Exception {
		DYQCarActivity car = voucherCart();
		car.findViewById(R.id.car_adds).performClick();
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(car);
		host.callActivityOnResume(car);
		settle();
		// After one add the cart holds 2 items at ￥15 each, ￥30 in all, and it must still show
		// that after resuming.
		assertTrue(screenText(car), screenText(car).contains("应付金额：￥30") && screenText(car).contains("共2件"));
	}

	/** Home's banner opens a voucher, whose 立即购买 opens its cart. */
	private DYQCarActivity voucherCart() throws Exception {
		HomeActivity home = home();
		ViewFlow banner = (ViewFlow) home.findViewById(R.id.viewflow);
		// Banner page 3 links the voucher; its view is built from the adapter and clicked.
		banner.getAdapter().getView(3, null, banner).performClick();
		DYQDetailActivity detail = next(home, DYQDetailActivity.class);
		waitFor(() -> screenText(detail).contains("龙城通用抵用券 20元"));
		assertTrue(screenText(detail).contains("￥15"));
		ListView contents = (ListView) detail.findViewById(R.id.lv_shopdetail);
		// The first content row states what the voucher gives and its validity.
		assertTrue(screenText(contents.getAdapter().getView(0, null, contents)).contains("龙城通用抵用券 20元，1张，有效期至："));

		detail.findViewById(R.id.btn_submit).performClick();
		DYQCarActivity car = next(detail, DYQCarActivity.class);
		waitFor(() -> screenText(car).contains("13800000001"));
		return car;
	}

	/** A voucher chosen in the coupon cart comes off the amount; paid, it is in the history. */
	@Test
	public void voucherChosenAtPaymentThenInHistory() throws Exception {
		MainActivity main = start();
		HomeActivity home = home(main);
		((LinearLayout) home.findViewById(R.id.list_tyq)).getChildAt(0).performClick();
		QuanDetailActivity detail = next(home, QuanDetailActivity.class);
		waitFor(() -> screenText(detail).contains("查看全部2家通用店铺"));
		detail.findViewById(R.id.btn_submit).performClick();
		QuanCarActivity car = next(detail, QuanCarActivity.class);
		waitFor(() -> screenText(car).contains("13800000001"));
		car.findViewById(R.id.car_adds).performClick();

		car.findViewById(R.id.lay_diyong).performClick();
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		// The cart is paused as it would be while the chooser covers it, so the choice is applied
		// to a paused screen.
		host.callActivityOnPause(car);
		PayDiyongquanActivity choose = next(car, PayDiyongquanActivity.class);
		ListView vouchers = (ListView) choose.findViewById(R.id.lv_dyq);
		waitFor(() -> screenText(choose).contains("新用户抵用券"));
		vouchers.getAdapter().getView(0, null, vouchers).performClick();
		// Choosing a voucher finishes the chooser and shows 10.00 off the cart's 90.
		waitFor(() -> screenText(car).contains("抵用券抵扣10.00元"));
		assertTrue(choose.isFinishing());
		// back on the cart, it reloads and still shows the order it makes
		host.callActivityOnResume(car);
		settle();
		// From 90 before the voucher, 10 off leaves ￥80 to pay.
		assertTrue(screenText(car), screenText(car).contains("应付金额：￥80"));

		car.findViewById(R.id.btn_submit).performClick();
		payFromBalance(car);
		JSONObject order = Db.orders.get(Db.orders.size() - 1);
		assertEquals(80.0, order.getDoubleValue("amount"), 0.001);
		// The balance drops by the amount after the voucher: 500 − 80 = 420.
		assertEquals(500 - 80, Db.users.get("1").getDoubleValue("balance"), 0.001);

		// Reuses the same logged-in main screen to reach my vouchers.
		MyCenterActivity center = myCenter(main);
		center.findViewById(R.id.lay_diyong).performClick();
		DiyongquanActivity mine = next(center, DiyongquanActivity.class);
		mine.findViewById(R.id.tv_old).performClick();
		LishiDiyongquanActivity history = next(mine, LishiDiyongquanActivity.class);
		ListView old = ((ReflashPagerListView) history.findViewById(R.id.lv_dyq)).getListView();
		// The voucher spent on this order is now listed in the history.
		waitFor(() -> old.getAdapter() != null && rowsText(old).contains("新用户抵用券"));
	}
}
