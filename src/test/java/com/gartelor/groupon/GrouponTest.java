/*
 * Walks user 1 through the group-buy screens for pid 1, from Home's list to detail, cart, order,
 * payment, tickets and refunds, and checks both the screens and the rows left in Db. The private
 * helpers chain into one another: cart logs in, stores the pay password and opens the cart from
 * the detail; toOrderPay submits it and asserts one order of 288; payScreen picks the balance;
 * toPayScreen checks the 288 to pay. The amounts rest on user 1 getting the 288 member price and
 * on a starting balance of 500, which the balance asserts assume.
 */
package com.gartelor.groupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.controller.BarCodeActivity;
import com.gartelor.controller.GrouponCarActivity;
import com.gartelor.controller.GrouponDetailActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.controller.NewGrouponActivity;
import com.gartelor.controller.OrderNewActivity;
import com.gartelor.controller.OrderPayActivity;
import com.gartelor.controller.PayCardSuccess;
import com.gartelor.controller.PayDiyongquanActivity;
import com.gartelor.controller.QlTicketActivity;
import com.gartelor.controller.QlTicketDetailActivity;
import com.gartelor.controller.TuikuanActivity;
import com.gartelor.controller.TuikuanXiangqingActivity;
import com.gartelor.controller.UserOrderActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.task.User;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.stub.Db;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class GrouponTest extends AppTest {

	/** Home's "more group buys" lists the city's group buys; an item opens its detail. */
	@Test
	public void browseGroupBuys() throws Exception {
		MainActivity main = start();
		HomeActivity home = tab(main, HomeActivity.class);
		home.findViewById(R.id.tv_moregroupon).performClick();
		NewGrouponActivity list = next(home, NewGrouponActivity.class);
		settle();
		assertTrue(screenText(list), screenText(list).contains("海底捞 4人火锅套餐"));
		ListView lv = findList(list.findViewById(R.id.ListView_group));
		// Row 0 is built only once the adapter holds a deal there, so a placeholder item is never
		// clicked.
		waitFor(() -> lv.getAdapter().getItem(0) instanceof JSONObject);
		// The row's view is built straight from the adapter with no convert view, so the click
		// does not depend on the list having laid the row out.
		View item = lv.getAdapter().getView(0, null, lv);
		item.performClick();
		next(list, GrouponDetailActivity.class);
	}

	/** The detail shows the deal with the price of the user's member level. */
	@Test
	public void detailShowsLevelPrice() throws Exception {
		MainActivity main = start();
		loginAs("1");
		GrouponDetailActivity detail = detail(main, 1);
		String text = screenText(detail);
		assertTrue(text, text.contains("海底捞 4人火锅套餐"));
		// User 1 sees the price of its member level, 288, and that same 288 is what the orders and
		// balances below are checked against.
		assertTrue(text, text.contains("铜牌会员：￥288"));
		// the channel's name and its price are two views of the channel row
		assertTrue(text, text.contains("龙卡支付：\n￥268"));
	}

	/** The detail's star collects the group buy; opened again, it shows collected. */
	@Test
	public void collectGroupBuy() throws Exception {
		MainActivity main = start();
		GrouponDetailActivity detail = detail(main, 1);
		// The selection shows at once, User.hasCollect(2, 1) must then hold, and a fresh detail
		// screen for pid 1 opens already selected.
		detail.findViewById(R.id.title_collect).performClick();
		assertTrue(detail.findViewById(R.id.title_collect).isSelected());
		assertTrue(User.hasCollect(2, 1));
		assertTrue(detail(main, 1).findViewById(R.id.title_collect).isSelected());
	}

	/** Cart, order, pay from the balance with the pay password, success screen. */
	@Test
	public void buyAndPayFromBalance() throws Exception {
		// Pays with the same password the helper stored in user 1's row.
		OrderNewActivity pay = toPayScreen("123456");
		((EditText) pay.findViewById(R.id.et_psw)).setText("123456");
		pay.findViewById(R.id.btn_ok).performClick();
		PayCardSuccess ok = next(pay, PayCardSuccess.class);
		assertTrue(screenText(ok).contains("购买成功"));
		// Paid: order status 1, balance 500 - 288 = 212, and one ticket for the one item bought.
		JSONObject order = Db.orders.get(0);
		assertEquals(1, order.getIntValue("status"));
		assertEquals(500 - 288, Db.users.get("1").getDoubleValue("balance"), 0.001);
		assertEquals(1, Db.tickets.size());
	}

	/** Back from choosing a voucher, the cart shows the count and amount the order is made for. */
	@Test
	public void cartWithVoucherShowsTheOrdersAmount() throws Exception {
		GrouponCarActivity cart = cart(start(), "123456");
		// car_adds raises the count to 2, so the goods come to 2 × 288 = 576; with the voucher
		// chosen next, the amount due is 566, which is 10 less.
		cart.findViewById(R.id.car_adds).performClick();
		cart.findViewById(R.id.lay_diyong).performClick();
		// Pausing the cart by hand and resuming it after the choice mimics leaving for the voucher
		// screen and coming back, so the cart's resume runs once the voucher has been picked.
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnPause(cart);
		PayDiyongquanActivity choose = next(cart, PayDiyongquanActivity.class);
		ListView vouchers = (ListView) choose.findViewById(R.id.lv_dyq);
		// The voucher list fills in later; row 0 is clicked only once its text is on screen.
		waitFor(() -> screenText(choose).contains("新用户抵用券"));
		vouchers.getAdapter().getView(0, null, vouchers).performClick();
		host.callActivityOnResume(cart);
		settle();
		String text = screenText(cart);
		assertTrue(text, text.contains("共2件"));
		assertTrue(text, text.contains("应付金额：￥566"));
		cart.findViewById(R.id.btn_submit).performClick();
		next(cart, OrderPayActivity.class);
		// The order is made for the amount the cart showed, 566, not the 576 before the voucher.
		assertEquals(566.0, Db.orders.get(0).getDoubleValue("amount"), 0.001);
	}

	/** UnionPay's stand-in answers unpaid; the screen says so and the order stays unpaid. */
	@Test
	public void unionPayAnswersUnpaid() throws Exception {
		OrderPayActivity orderPay = toOrderPay("123456");
		ListView channels = (ListView) orderPay.findViewById(R.id.listView);
		// Row 0 of the channel list is chosen instead of the balance checkbox that payScreen
		// ticks.
		View row = channels.getAdapter().getView(0, null, channels);
		((RadioButton) row.findViewById(R.id.btn_cbox)).performClick();
		orderPay.findViewById(R.id.order_pay_submit).performClick();
		OrderNewActivity pay = next(orderPay, OrderNewActivity.class);
		settle();
		pay.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing was taken: the order stays at status 0 and the balance at 500.
		assertEquals(0, Db.orders.get(0).getIntValue("status"));
		assertEquals(500, Db.users.get("1").getDoubleValue("balance"), 0.001);
	}

	@Test
	public void wrongPayPasswordRefused() throws Exception {
		OrderNewActivity pay = toPayScreen("123456");
		((EditText) pay.findViewById(R.id.et_psw)).setText("654321");
		// The stored password is 123456, so 654321 must be refused with a toast and leave order
		// and balance untouched.
		pay.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Db.orders.get(0).getIntValue("status"));
		assertEquals(500, Db.users.get("1").getDoubleValue("balance"), 0.001);
	}

	@Test
	public void orderPaidTwiceRefused() throws Exception {
		OrderNewActivity pay = toPayScreen("123456");
		((EditText) pay.findViewById(R.id.et_psw)).setText("123456");
		pay.findViewById(R.id.btn_ok).performClick();
		next(pay, PayCardSuccess.class);
		// The same pay screen is submitted again after success; the balance stays at 212 and no
		// second ticket is issued.
		pay.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "订单已支付，请勿重复支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(500 - 288, Db.users.get("1").getDoubleValue("balance"), 0.001);
		assertEquals(1, Db.tickets.size());
	}

	/** My group-buy orders; the unpaid tab pays; edit mode cancels an unpaid order. */
	@Test
	public void myOrdersPayAndCancel() throws Exception {
		MainActivity main = start();
		loginAs("1");
		// order(0) adds an unpaid order straight to Db.orders and returns that same object, so
		// later checks can read its status from o as the app changes it.
		JSONObject o = order(0);
		MyCenterActivity center = myCenter(main);
		center.findViewById(R.id.lay_tuangou).performClick();
		UserOrderActivity orders = next(center, UserOrderActivity.class);
		settle();
		// lay_weifukuan switches to the unpaid tab, whose first row must be this order.
		orders.findViewById(R.id.lay_weifukuan).performClick();
		settle();
		ListView lv = findList(orders.findViewById(R.id.user_order_groupon));
		View row = lv.getAdapter().getView(0, null, lv);
		assertTrue(screenText(row).contains("未付款"));
		// the order's detail, its buy button opens the group buy's pay screen
		GridView items = (GridView) row.findViewById(R.id.user_order_list);
		// Tapping the order's item opens its detail, which shows it unpaid at 288 for one portion;
		// its buy button leads to the pay screen.
		items.getAdapter().getView(0, null, items).performClick();
		QlTicketDetailActivity detail = next(orders, QlTicketDetailActivity.class);
		waitFor(() -> screenText(detail).contains("订单状态：未付款"));
		assertTrue(screenText(detail), screenText(detail).contains("￥288 X 1份"));
		detail.findViewById(R.id.btn_buy).performClick();
		next(detail, OrderPayActivity.class);
		// The row's own submit button also leads to the pay screen, which names the order by the
		// orderno that order() built as T plus the id.
		row.findViewById(R.id.user_order_submit).performClick();
		OrderPayActivity pay = next(orders, OrderPayActivity.class);
		settle();
		assertTrue(screenText(pay).contains("T" + o.getString("orderid")));

		// tv_bianji turns on edit mode, which shows the lv_del list; deleting row 0 must bring the
		// order to status 2.
		orders.findViewById(R.id.tv_bianji).performClick();
		settle();
		ListView del = findList(orders.findViewById(R.id.lv_del));
		del.getAdapter().getView(0, null, del).findViewById(R.id.btn_del).performClick();
		waitFor(() -> o.getIntValue("status") == 2);
	}

	/**
	 * 全选 applies for the refund of all the order's tickets; back on the order, its tickets
	 * show the refund under way, whose detail cancels it.
	 */
	@Test
	public void refundApplyAndCancel() throws Exception {
		MainActivity main = start();
		// paidTicketDetail leaves one paid order of two tickets, each at 288.
		QlTicketDetailActivity ticket = paidTicketDetail(main);
		JSONObject o = Db.orders.get(0);
		TuikuanActivity refund = allTicked(ticket);
		// With 全选 ticked, the refund covers both tickets: 2 × 288 = 576.0.
		assertTrue(screenText(refund), screenText(refund).contains("576.0元"));
		TuikuanXiangqingActivity detail = applyWithFirstReason(refund);
		settle();
		// After applying, the order goes to status 3 and both tickets to status 2.
		assertEquals(3, o.getIntValue("status"));
		assertTrue(screenText(detail), screenText(detail).contains("576.0元"));
		assertEquals(2, Db.tickets.get(0).getIntValue("status"));
		assertEquals(2, Db.tickets.get(1).getIntValue("status"));

		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		// Pause and resume make the ticket detail load again, so it shows the refund under way
		// while the order reads 已完成.
		host.callActivityOnPause(ticket);
		host.callActivityOnResume(ticket);
		waitFor(() -> screenText(ticket).contains("退款中"));
		assertTrue(screenText(ticket), screenText(ticket).contains("订单状态：已完成"));
		LinearLayout ticketRows = (LinearLayout) ticket.findViewById(R.id.lay_xfqlist);
		// The first ticket row's lay_tuikuan opens the refund detail, whose btn_ok cancels the
		// refund: order back to 1 and both tickets back to 0.
		ticketRows.getChildAt(0).findViewById(R.id.lay_tuikuan).performClick();
		TuikuanXiangqingActivity again = next(ticket, TuikuanXiangqingActivity.class);
		settle();
		again.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> o.getIntValue("status") == 1);
		assertEquals(0, Db.tickets.get(0).getIntValue("status"));
		assertEquals(0, Db.tickets.get(1).getIntValue("status"));
	}

	/** 全选 leaves out a ticket already used: only the unused one is refunded. */
	@Test
	public void selectAllLeavesOutUsedTickets() throws Exception {
		QlTicketDetailActivity ticket = paidTicketDetail(start());
		// Marks the second ticket used before 全选 is ticked, so only the first, 288.0, is refunded
		// and the used one keeps status 1.
		Db.tickets.get(1).put("status", 1);
		TuikuanActivity refund = allTicked(ticket);
		assertTrue(screenText(refund), screenText(refund).contains("288.0元"));
		applyWithFirstReason(refund);
		assertEquals(2, Db.tickets.get(0).getIntValue("status"));
		assertEquals(1, Db.tickets.get(1).getIntValue("status"));
	}

	// helpers

	/** Pays an order of two tickets from the balance and opens the first ticket's detail. */
	private QlTicketDetailActivity paidTicketDetail(MainActivity main) throws Exception {
		// Two items cost 576, more than the 500 balance the other tests rely on, so the balance is
		// raised to 1000 before paying.
		GrouponCarActivity cart = cart(main, "123456");
		Db.users.get("1").put("balance", 1000);
		cart.findViewById(R.id.car_adds).performClick();
		cart.findViewById(R.id.btn_submit).performClick();
		OrderNewActivity pay = payScreen(next(cart, OrderPayActivity.class));
		((EditText) pay.findViewById(R.id.et_psw)).setText("123456");
		pay.findViewById(R.id.btn_ok).performClick();
		next(pay, PayCardSuccess.class);
		assertEquals(2, Db.tickets.size());
		MyCenterActivity center = myCenter(main);
		center.findViewById(R.id.lay_qilongquan).performClick();
		QlTicketActivity mine = next(center, QlTicketActivity.class);
		ListView rows = ((ReflashPagerListView) mine.findViewById(R.id.lv_qlquan)).getListView();
		waitFor(() -> screenText(mine).contains("海底捞 4人火锅套餐"));
		assertFalse(screenText(mine), screenText(mine).contains("长期"));
		// The ticket row opens its bar code screen, and lay_ql there opens the ticket's detail.
		rows.getAdapter().getView(0, null, rows).performClick();
		BarCodeActivity code = next(mine, BarCodeActivity.class);
		settle();
		code.findViewById(R.id.lay_ql).performClick();
		QlTicketDetailActivity ticket = next(code, QlTicketDetailActivity.class);
		// Waits for the refund button to become visible, since allTicked clicks it next.
		waitFor(() -> ticket.findViewById(R.id.btn_tuikuan).getVisibility() == View.VISIBLE);
		return ticket;
	}

	/** The ticket's refund screen, with 全选 ticked. */
	private static TuikuanActivity allTicked(QlTicketDetailActivity ticket) throws Exception {
		ticket.findViewById(R.id.btn_tuikuan).performClick();
		TuikuanActivity refund = next(ticket, TuikuanActivity.class);
		settle();
		// One click on tv_all ticks the tickets that can be refunded, which
		// selectAllLeavesOutUsedTickets checks leaves out a used one.
		refund.findViewById(R.id.tv_all).performClick();
		return refund;
	}

	/** Applies for the refund with the first reason and opens its detail. */
	private static TuikuanXiangqingActivity applyWithFirstReason(TuikuanActivity refund) throws Exception {
		ListView reasons = (ListView) refund.findViewById(R.id.lv_reason);
		// performItemClick marks reason 0 as chosen before the apply button is pressed.
		reasons.performItemClick(reasons.getAdapter().getView(0, null, reasons), 0, 0);
		reasons.getAdapter().getView(0, null, reasons);
		refund.findViewById(R.id.btn_ok).performClick();
		return next(refund, TuikuanXiangqingActivity.class);
	}

	private OrderNewActivity toPayScreen(String paypasswd) throws Exception {
		return toPayScreen(start(), paypasswd);
	}

	private OrderNewActivity toPayScreen(MainActivity main, String paypasswd) throws Exception {
		OrderNewActivity pay = payScreen(toOrderPay(main, paypasswd));
		assertTrue(screenText(pay), screenText(pay).contains("支付金额：￥288"));
		return pay;
	}

	/** The balance chosen on the order's pay screen: the screen that takes the pay password. */
	private static OrderNewActivity payScreen(OrderPayActivity orderPay) throws Exception {
		settle();
		// cbox picks the balance; submit then opens OrderNewActivity, whose et_psw takes the pay
		// password.
		orderPay.findViewById(R.id.cbox).performClick();
		orderPay.findViewById(R.id.order_pay_submit).performClick();
		OrderNewActivity pay = next(orderPay, OrderNewActivity.class);
		settle();
		return pay;
	}

	/** Detail of pid 1 -> buy -> cart -> submit: the pay screen of the new order. */
	private OrderPayActivity toOrderPay(String paypasswd) throws Exception {
		return toOrderPay(start(), paypasswd);
	}

	private OrderPayActivity toOrderPay(MainActivity main, String paypasswd) throws Exception {
		GrouponCarActivity cart = cart(main, paypasswd);
		cart.findViewById(R.id.btn_submit).performClick();
		OrderPayActivity orderPay = next(cart, OrderPayActivity.class);
		settle();
		// Exactly one order must exist, for one item at 288.
		assertEquals(1, Db.orders.size());
		assertEquals(288.0, Db.orders.get(0).getDoubleValue("amount"), 0.001);
		return orderPay;
	}

	/** Detail of pid 1 -> buy: the cart of user 1, whose pay password is set. */
	private static GrouponCarActivity cart(MainActivity main, String paypasswd) throws Exception {
		loginAs("1");
		// The password is written into user 1's Db row before any screen asks for it.
		Db.users.get("1").put("paypasswd", paypasswd);
		GrouponDetailActivity detail = detail(main, 1);
		detail.findViewById(R.id.groupon_detail_submit).performClick();
		GrouponCarActivity cart = next(detail, GrouponCarActivity.class);
		settle();
		assertTrue(screenText(cart), screenText(cart).contains("13800000001"));
		return cart;
	}

	/** The group buy of the pid, opened from its row of Home's "more group buys" list. */
	public static GrouponDetailActivity detail(MainActivity main, int pid) throws Exception {
		HomeActivity home = tab(main, HomeActivity.class);
		home.findViewById(R.id.tv_moregroupon).performClick();
		NewGrouponActivity list = next(home, NewGrouponActivity.class);
		ListView lv = findList(list.findViewById(R.id.ListView_group));
		// The position is looked up until the deal has come, then looked up once more for the
		// click rather than kept.
		waitFor(() -> position(lv, pid) >= 0);
		lv.getAdapter().getView(position(lv, pid), null, lv).performClick();
		GrouponDetailActivity detail = next(list, GrouponDetailActivity.class);
		settle();
		return detail;
	}

	/** The row of the group buy in the list, -1 while it has not come (the loading footer is no row). */
	private static int position(ListView lv, int pid) {
		// Scans every adapter item, footer included, and matches only JSONObject items by their
		// integer pid.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof JSONObject && ((JSONObject) o).getIntValue("pid") == pid) {
				return i;
			}
		}
		return -1;
	}

	/** An order of user 1 for pid 1, as the cart makes it, in the given state. */
	private static JSONObject order(int status) {
		JSONObject o = new JSONObject();
		// Db.orderSeq gives each order a new id; orderno is T plus that id, the form the pay
		// screen is checked for.
		o.put("orderid", String.valueOf(Db.orderSeq.incrementAndGet()));
		o.put("orderno", "T" + o.getString("orderid"));
		o.put("userid", "1");
		o.put("type", "groupon");
		o.put("title", "海底捞 4人火锅套餐");
		o.put("num", 1);
		o.put("price", 288.0);
		o.put("amount", 288.0);
		o.put("status", status);
		// created is in seconds: the millisecond clock divided by 1000.
		o.put("created", System.currentTimeMillis() / 1000);
		o.put("pid", 1);
		o.put("shopid", 1);
		o.put("thumb", "/img/groupon1.png");
		Db.orders.add(o);
		return o;
	}

	private static MyCenterActivity myCenter(MainActivity main) throws Exception {
		// The tab button is clicked and settled before the MyCenter tab is looked up.
		main.findViewById(R.id.my_button).performClick();
		settle();
		return tab(main, MyCenterActivity.class);
	}

	/**
	 * Depth-first search through nested ViewGroups: the first ListView found is returned, and null
	 * when there is none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}
}
