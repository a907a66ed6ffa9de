/*
 * Robolectric tests of mobile and fuel-card top-ups, started from My center's convenience services
 * and paid through the group-buy area's pay screens. A top-up goes from the amount screen to an
 * order screen, whose confirm button adds an unpaid order (status 0) to the end of Db.orders. It
 * then goes through OrderPayActivity and OrderNewActivity: the balance route ends on
 * PayCardSuccess, and the bank-card route opens the card page. The asserts take user 1's balance
 * as 500 before paying. layout() must run after an amount is chosen, so that the speed list binds
 * and the chosen prices reach the order.
 */
package com.gartelor.wallet;

import static com.gartelor.wallet.WalletTest.fetch;
import static com.gartelor.wallet.WalletTest.rows;
import static com.gartelor.wallet.WalletTest.text;
import static com.gartelor.wallet.WalletTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.controller.BackCardActivity;
import com.gartelor.controller.BianmingActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.JYKorderActivity;
import com.gartelor.controller.JiayoukaActivity;
import com.gartelor.controller.JiayoukaDetailActivity;
import com.gartelor.controller.MobileDetailActivity;
import com.gartelor.controller.MobileActivity;
import com.gartelor.controller.MobileWebViewActivity;
import com.gartelor.controller.MobileorderActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.controller.NewWebViewActivity;
import com.gartelor.controller.OrderNewActivity;
import com.gartelor.controller.OrderPayActivity;
import com.gartelor.controller.PayCardSuccess;
import com.gartelor.controller.WebViewActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.stub.Db;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TopupTest extends AppTest {

	@Test
	public void topUpAPhoneNumberPayAndSeeItInTheRecords() throws Exception {
		MobileActivity mobile = mobile(WalletTest.myCenter());
		GridView amounts = (GridView) mobile.findViewById(R.id.gv_money);
		// The amounts grid fills in from the server with three amounts.
		waitFor(() -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 3);
		assertEquals("手机充值7x24小时服务，移动、联通、电信均可充值", text(mobile, R.id.tv_tishi));

		// The first seven digits are enough for the screen to look up and show the carrier.
		type(mobile, R.id.et_mobileno, "1380013");
		waitFor(() -> text(mobile, R.id.tv_guishu).equals("广东移动"));
		type(mobile, R.id.et_mobileno, "13800138000");
		// Grid position 1 is the 50元 amount.
		amounts.performItemClick(null, 1, 1);
		layout(mobile);
		ListView speeds = (ListView) mobile.findViewById(R.id.lv_pay);
		// The selected amount offers two speeds; the default one prices 50元 at 49.8.
		waitFor(() -> speeds.getAdapter() != null && speeds.getAdapter().getCount() == 2);

		mobile.findViewById(R.id.btn_ok).performClick();
		MobileorderActivity order = next(mobile, MobileorderActivity.class);
		assertEquals("充值产品：手机话费充值50元", text(order, R.id.tv_username));
		assertEquals("充值号码：13800138000", text(order, R.id.tv_cardno));
		assertEquals("订单金额：49.8元", text(order, R.id.tv_title));

		order.findViewById(R.id.btn_ok).performClick();
		OrderPayActivity orderPay = next(order, OrderPayActivity.class);
		// The order screen's confirm has just appended the new order, so it is the last one in the
		// list.
		JSONObject o = Db.orders.get(Db.orders.size() - 1);
		assertEquals("mobile", o.getString("type"));
		assertEquals("1", o.getString("userid"));
		assertEquals(0, o.getIntValue("status"));
		assertEquals(49.8, o.getDoubleValue("amount"), 0.001);
		assertEquals("13800138000", o.getString("remobile"));

		pay(orderPay);
		assertEquals(1, o.getIntValue("status"));
		// Paying from the balance takes 500 - 49.8 = 450.2.
		assertEquals(500 - 49.8, Db.users.get("1").getDoubleValue("balance"), 0.001);

		mobile.findViewById(R.id.lay_log).performClick();
		// A record row shows the number and the carrier separated by two spaces.
		MobileDetailActivity detail = record(mobile, "13800138000  广东移动", MobileDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_stu).equals("订单状态：已完成"));
		assertEquals("充值号码：13800138000", text(detail, R.id.tv_cardno));
		assertEquals("充值产品：手机话费充值50元", text(detail, R.id.tv_title));
		assertEquals("余额支付：49.8元", text(detail, R.id.tv_yueepay));
	}

	/** The speed chosen for a top-up is the one ordered, after the amounts are drawn again. */
	@Test
	public void theChosenSpeedIsTheOneOrdered() throws Exception {
		MobileActivity mobile = mobile(WalletTest.myCenter());
		fiftyChosen(mobile);
		ListView speeds = (ListView) mobile.findViewById(R.id.lv_pay);
		waitFor(() -> speeds.getAdapter() != null && speeds.getAdapter().getCount() == 2);
		// Speed 1 prices the 50元 top-up at 49.6, against 49.8 for the default speed.
		speeds.performItemClick(null, 1, 1);
		layout(mobile);
		// The layout redraws the amounts grid, and the order must still use speed 1 afterwards.
		settle();
		mobile.findViewById(R.id.btn_ok).performClick();
		MobileorderActivity order = next(mobile, MobileorderActivity.class);
		assertEquals("订单金额：49.6元", text(order, R.id.tv_title));
	}

	/** The bank-card channel asks for the card; the bank's page (a stand-in) leaves the order unpaid. */
	@Test
	public void aTopUpPaidByBankCardReachesTheCardPageAndStaysUnpaid() throws Exception {
		OrderPayActivity orderPay = cardTopUp(mobile(WalletTest.myCenter()));
		BackCardActivity card = cardPage(orderPay);

		// Six digits are enough for the card page to show the card's bank.
		type(card, R.id.et_no, "622202");
		waitFor(() -> text(card, R.id.tv_name).equals("中国工商银行"));
		type(card, R.id.et_no, "6222021234567890128");
		card.findViewById(R.id.btn_ok).performClick();
		// peek leaves the intent in place for getNextStartedActivity to consume.
		waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
		Intent web = shadowOf(card).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		String page = fetch(web.getStringExtra("url"));
		// The bank page shows the product, the amount with two decimals (49.80) and the card's
		// last four digits.
		assertTrue(page, page.contains("手机话费充值50元") && page.contains("49.80元") && page.contains("尾号0128"));
		// A cancelled result from the bank page must toast the cancellation and leave the order at
		// status 0 and the balance at 500.
		shadowOf(card).receiveResult(web, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowToast.showedToast("取消支付"));
		assertEquals(0, Db.orders.get(Db.orders.size() - 1).getIntValue("status"));
		assertEquals(500, Db.users.get("1").getDoubleValue("balance"), 0.001);

		// The card was kept for the user: paying again with it says so.
		BackCardActivity card2 = cardPage(orderPay);
		type(card2, R.id.et_no, "6222021234567890128");
		card2.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> ShadowToast.showedToast("此卡已绑定，请直接选择付款！"));
	}

	@Test
	public void aMalformedPhoneNumberIsRefused() throws Exception {
		MobileActivity mobile = mobile(WalletTest.myCenter());
		GridView amounts = (GridView) mobile.findViewById(R.id.gv_money);
		waitFor(() -> amounts.getAdapter() != null);
		// A number starting with 12 is refused as soon as it is typed.
		type(mobile, R.id.et_mobileno, "1200013");
		waitFor(() -> ShadowToast.showedToast("请输入正确的手机号码"));
		// Clears the first toast, so the next wait can only pass on a new one.
		ShadowToast.reset();

		// Ten digits is one short of a full number; it is refused when submitted, not when typed.
		type(mobile, R.id.et_mobileno, "1380013800");
		amounts.performItemClick(null, 0, 0);
		layout(mobile);
		mobile.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> ShadowToast.showedToast("请输入正确的手机号码"));
		assertNull(shadowOf(mobile).getNextStartedActivity());
		// No order is added, so Db.orders stays empty.
		assertEquals(0, Db.orders.size());
	}

	@Test
	public void theTopUpPageOpensTheTopUpScreen() throws Exception {
		// The page URL is built from the gartelor.api.domain system property.
		String url = System.getProperty("gartelor.api.domain") + "/page/mobilecharge";
		loginAs("1");
		HomeActivity home = tab(start(), HomeActivity.class);
		// The top-up banner becomes visible only after the home data loads.
		waitFor(() -> home.findViewById(R.id.iv_rightdown).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.iv_rightdown).performClick();
		MobileWebViewActivity page = next(home, MobileWebViewActivity.class);
		assertEquals("手机充值优惠", text(page, R.id.head_title));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The promotion page served at that URL is fetched directly and checked for its text.
		assertTrue(fetch(url).contains("最高立省0.5元"));

		page.findViewById(R.id.btn_chongzhi).performClick();
		next(page, MobileActivity.class);
	}

	@Test
	public void topUpAFuelCardPayAndSeeItInThePastOrders() throws Exception {
		BianmingActivity services = services(WalletTest.myCenter());
		services.findViewById(R.id.lay_jyk).performClick();
		JiayoukaActivity gas = next(services, JiayoukaActivity.class);
		GridView amounts = (GridView) gas.findViewById(R.id.gv_money);
		waitFor(() -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 3);

		// A 19-digit fuel card number; grid position 0 is the 100元 amount.
		type(gas, R.id.et_cardon, "1000113100001234567");
		amounts.performItemClick(null, 0, 0);
		layout(gas);
		ListView speeds = (ListView) gas.findViewById(R.id.lv_pay);
		waitFor(() -> speeds.getAdapter() != null && speeds.getAdapter().getCount() == 2);
		gas.findViewById(R.id.btn_ok).performClick();
		JYKorderActivity order = next(gas, JYKorderActivity.class);
		assertEquals("充值卡号：1000113100001234567", text(order, R.id.tv_cardno));
		// The order screen shows the card holder's name.
		assertEquals("卡主姓名：张三", text(order, R.id.tv_username));
		assertEquals("充值产品：中石化加油卡充值100元", text(order, R.id.tv_title));

		order.findViewById(R.id.btn_ok).performClick();
		OrderPayActivity orderPay = next(order, OrderPayActivity.class);
		// The pay screen receives tag "card" for a fuel-card order.
		assertEquals("card", orderPay.getIntent().getStringExtra("tag"));
		JSONObject o = Db.orders.get(Db.orders.size() - 1);
		assertEquals("gas", o.getString("type"));
		assertEquals(99.5, o.getDoubleValue("amount"), 0.001);
		assertEquals("1000113100001234567", o.getString("cardno"));
		pay(orderPay);
		assertEquals(1, o.getIntValue("status"));
		// Paying from the balance takes 500 - 99.5 = 400.5.
		assertEquals(500 - 99.5, Db.users.get("1").getDoubleValue("balance"), 0.001);

		gas.findViewById(R.id.lay_log).performClick();
		JiayoukaDetailActivity detail = record(gas, "1000113100001234567(张三)", JiayoukaDetailActivity.class);
		ListView records = ((ReflashPagerListView) gas.findViewById(R.id.lv_log)).getListView();
		// The record list shows the face value, 100.00元, not the 99.5 paid.
		assertTrue(rows(records), rows(records).contains("100.00元"));
		waitFor(() -> text(detail, R.id.tv_stu).equals("订单状态：已完成"));
		assertEquals("充值卡号：1000113100001234567", text(detail, R.id.tv_cardno));
		assertEquals("持卡姓名：张三", text(detail, R.id.tv_username));
		assertEquals("余额支付：99.5元", text(detail, R.id.tv_yueepay));

		gas.findViewById(R.id.tv_help).performClick();
		NewWebViewActivity help = next(gas, NewWebViewActivity.class);
		assertEquals("帮助", text(help, R.id.head_title));
		String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
		// The help page names the card number rule that the test's card number follows.
		assertTrue(url, fetch(url).contains("中石化（19位，以100011开头）"));
	}

	/** A 50元 top-up of 13800138000 ordered from the top-up screen, its pay screen set to 银行卡快捷支付. */
	static OrderPayActivity cardTopUp(MobileActivity mobile) throws Exception {
		fiftyChosen(mobile);
		mobile.findViewById(R.id.btn_ok).performClick();
		MobileorderActivity order = next(mobile, MobileorderActivity.class);
		order.findViewById(R.id.btn_ok).performClick();
		OrderPayActivity orderPay = next(order, OrderPayActivity.class);
		settle();
		ListView channels = (ListView) orderPay.findViewById(R.id.listView);
		// The channel at adapter position 2 is checked to be the bank-card channel before its
		// radio button is clicked.
		View row = channels.getAdapter().getView(2, null, channels);
		assertEquals("银行卡快捷支付", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		((RadioButton) row.findViewById(R.id.btn_cbox)).performClick();
		return orderPay;
	}

	/** On the top-up screen, 13800138000 typed and the 50元 amount chosen. */
	private static void fiftyChosen(MobileActivity mobile) throws Exception {
		GridView amounts = (GridView) mobile.findViewById(R.id.gv_money);
		waitFor(() -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 3);
		type(mobile, R.id.et_mobileno, "13800138000");
		amounts.performItemClick(null, 1, 1);
		layout(mobile);
	}

	/** Submits the pay screen set to 银行卡快捷支付 and opens the card page. */
	static BackCardActivity cardPage(OrderPayActivity orderPay) throws Exception {
		// With the bank-card channel chosen, confirming on OrderNewActivity opens the card page
		// without asking for the pay password.
		orderPay.findViewById(R.id.order_pay_submit).performClick();
		OrderNewActivity pay = next(orderPay, OrderNewActivity.class);
		settle();
		pay.findViewById(R.id.btn_ok).performClick();
		return next(pay, BackCardActivity.class);
	}

	/** The top-up screen opened from My center (WalletTest.myCenter: user 1, pay password 123456). */
	static MobileActivity mobile(MyCenterActivity center) throws Exception {
		BianmingActivity services = services(center);
		services.findViewById(R.id.lay_mobile).performClick();
		return next(services, MobileActivity.class);
	}

	/** My center's convenience services (便民服务). */
	private static BianmingActivity services(MyCenterActivity center) throws Exception {
		center.findViewById(R.id.lay_bianming).performClick();
		return next(center, BianmingActivity.class);
	}

	/** Pays the order from the balance through the group-buy area's pay screens. */
	private static void pay(OrderPayActivity orderPay) throws Exception {
		settle();
		// cbox chooses payment from the balance.
		orderPay.findViewById(R.id.cbox).performClick();
		orderPay.findViewById(R.id.order_pay_submit).performClick();
		OrderNewActivity pay = next(orderPay, OrderNewActivity.class);
		settle();
		// The pay password set up for user 1.
		type(pay, R.id.et_psw, "123456");
		pay.findViewById(R.id.btn_ok).performClick();
		next(pay, PayCardSuccess.class);
	}

	/** Waits for the screen's record list (lv_log) to show the row, taps it and opens its detail. */
	private static <T extends Activity> T record(Activity a, String row, Class<T> cls) throws Exception {
		ListView list = ((ReflashPagerListView) a.findViewById(R.id.lv_log)).getListView();
		waitFor(() -> rows(list).contains(row));
		// The record list must also show a successful top-up, not just the row's text.
		assertTrue(rows(list), rows(list).contains("充值成功"));
		ListAdapter adapter = list.getAdapter();
		// Unwraps the header wrapper so that position 0 is the first record, not a header.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		adapter.getView(0, null, list).performClick();
		return next(a, cls);
	}

	/** Lays the screen out (lists bind their rows, as the selected grid cell asks for its prices). */
	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// 4000 pixels tall, so every row and cell fits on screen and gets bound.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
	}
}
