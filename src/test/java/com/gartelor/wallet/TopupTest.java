package com.gartelor.wallet;

import static com.gartelor.wallet.WalletTest.fetch;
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
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.controller.JYKorderActivity;
import com.gartelor.controller.JiayoukaActivity;
import com.gartelor.controller.MobileActivity;
import com.gartelor.controller.MobileWebViewActivity;
import com.gartelor.controller.MobileorderActivity;
import com.gartelor.controller.NewWebViewActivity;
import com.gartelor.controller.OrderNewActivity;
import com.gartelor.controller.OrderPayActivity;
import com.gartelor.controller.PayCardSuccess;
import com.gartelor.platform.R;
import com.gartelor.stub.Db;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TopupTest extends AppTest {

	@Test
	public void topUpAPhoneNumberToAnUnpaidOrder() throws Exception {
		MobileActivity mobile = open(MobileActivity.class, new Intent());
		GridView amounts = (GridView) mobile.findViewById(R.id.gv_money);
		waitFor(() -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 3);
		assertEquals("手机充值7x24小时服务，移动、联通、电信均可充值", text(mobile, R.id.tv_tishi));

		type(mobile, R.id.et_mobileno, "1380013");
		waitFor(() -> text(mobile, R.id.tv_guishu).equals("广东移动"));
		type(mobile, R.id.et_mobileno, "13800138000");
		amounts.performItemClick(null, 1, 1);
		layout(mobile);
		ListView speeds = (ListView) mobile.findViewById(R.id.lv_pay);
		waitFor(() -> speeds.getAdapter() != null && speeds.getAdapter().getCount() == 2);

		mobile.findViewById(R.id.btn_ok).performClick();
		MobileorderActivity order = next(mobile, MobileorderActivity.class);
		assertEquals("充值产品：手机话费充值50元", text(order, R.id.tv_username));
		assertEquals("充值号码：13800138000", text(order, R.id.tv_cardno));
		assertEquals("订单金额：49.8元", text(order, R.id.tv_title));

		order.findViewById(R.id.btn_ok).performClick();
		OrderPayActivity orderPay = next(order, OrderPayActivity.class);
		JSONObject o = Db.orders.get(Db.orders.size() - 1);
		assertEquals("mobile", o.getString("type"));
		assertEquals("1", o.getString("userid"));
		assertEquals(0, o.getIntValue("status"));
		assertEquals(49.8, o.getDoubleValue("amount"), 0.001);
		assertEquals("13800138000", o.getString("remobile"));

		// Paid from the balance through the group-buy area's pay screens.
		settle();
		orderPay.findViewById(R.id.cbox).performClick();
		orderPay.findViewById(R.id.order_pay_submit).performClick();
		OrderNewActivity pay = next(orderPay, OrderNewActivity.class);
		settle();
		type(pay, R.id.et_psw, "123456");
		pay.findViewById(R.id.btn_ok).performClick();
		next(pay, PayCardSuccess.class);
		assertEquals(1, o.getIntValue("status"));
		assertEquals(500 - 49.8, Db.users.get("1").getDoubleValue("balance"), 0.001);
	}

	@Test
	public void aMalformedPhoneNumberIsRefused() throws Exception {
		MobileActivity mobile = open(MobileActivity.class, new Intent());
		GridView amounts = (GridView) mobile.findViewById(R.id.gv_money);
		waitFor(() -> amounts.getAdapter() != null);
		type(mobile, R.id.et_mobileno, "1200013");
		waitFor(() -> ShadowToast.showedToast("请输入正确的手机号码"));
		ShadowToast.reset();

		type(mobile, R.id.et_mobileno, "1380013800");
		amounts.performItemClick(null, 0, 0);
		layout(mobile);
		mobile.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> ShadowToast.showedToast("请输入正确的手机号码"));
		assertNull(shadowOf(mobile).getNextStartedActivity());
		assertEquals(0, Db.orders.size());
	}

	@Test
	public void theTopUpPageOpensTheTopUpScreen() throws Exception {
		String url = System.getProperty("gartelor.api.domain") + "/page/mobilecharge";
		Intent intent = new Intent().putExtra("url", url).putExtra("title", "手机充值优惠");
		MobileWebViewActivity page = open(MobileWebViewActivity.class, intent);
		assertEquals("手机充值优惠", text(page, R.id.head_title));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(fetch(url).contains("最高立省0.5元"));

		page.findViewById(R.id.btn_chongzhi).performClick();
		next(page, MobileActivity.class);
	}

	@Test
	public void topUpAFuelCardToAnUnpaidOrderAndReadItsHelp() throws Exception {
		JiayoukaActivity gas = open(JiayoukaActivity.class, new Intent().putExtra("type", "all"));
		GridView amounts = (GridView) gas.findViewById(R.id.gv_money);
		waitFor(() -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 3);

		type(gas, R.id.et_cardon, "1000113100001234567");
		amounts.performItemClick(null, 0, 0);
		layout(gas);
		ListView speeds = (ListView) gas.findViewById(R.id.lv_pay);
		waitFor(() -> speeds.getAdapter() != null && speeds.getAdapter().getCount() == 2);
		gas.findViewById(R.id.btn_ok).performClick();
		JYKorderActivity order = next(gas, JYKorderActivity.class);
		assertEquals("充值卡号：1000113100001234567", text(order, R.id.tv_cardno));
		assertEquals("卡主姓名：张三", text(order, R.id.tv_username));
		assertEquals("充值产品：中石化加油卡充值100元", text(order, R.id.tv_title));

		order.findViewById(R.id.btn_ok).performClick();
		Intent pay = started(order, OrderPayActivity.class);
		assertEquals("card", pay.getStringExtra("tag"));
		JSONObject o = Db.orders.get(Db.orders.size() - 1);
		assertEquals("gas", o.getString("type"));
		assertEquals(99.5, o.getDoubleValue("amount"), 0.001);
		assertEquals("1000113100001234567", o.getString("cardno"));

		gas.findViewById(R.id.tv_help).performClick();
		NewWebViewActivity help = next(gas, NewWebViewActivity.class);
		assertEquals("帮助", text(help, R.id.head_title));
		String url = shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, fetch(url).contains("中石化（19位，以100011开头）"));
	}

	/** The app started, user 1 logged in, the screen opened as Bianming (or the page) opens it. */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
		start();
		Db.users.get("1").put("paypasswd", "123456");
		loginAs("1");
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lays the screen out (lists bind their rows, as the selected grid cell asks for its prices). */
	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 4000);
	}

	/** The intent the screen started, checked for its class (the screen itself is another area's). */
	private static Intent started(Activity from, Class<?> cls) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
