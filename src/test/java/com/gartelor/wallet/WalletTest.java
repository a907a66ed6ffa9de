/*
 * Drives the wallet screens end to end under Robolectric: each test logs user 1 in through My
 * center, opens the wallet, clicks views and takes the activity each click starts, then checks the
 * texts shown and the records kept in the Db stub. The static helpers build on one another
 * (myCenter, then openWallet or wallet, then cards or applyForWithdrawal) together with the
 * inherited start, loginAs, next, nextWithLifecycle, waitFor and settle. The tests expect user 1
 * to start with a balance of 500.00 and one bound 中国建设银行 card ending 0122 held by 张三. List
 * contents are read by asking each adapter to make its rows, so nothing depends on the rows having
 * been laid out.
 */
package com.gartelor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelor.AppTest;
import com.gartelor.controller.AddCardActivity;
import com.gartelor.controller.AddCardTowActivity;
import com.gartelor.controller.AddOverActivity;
import com.gartelor.controller.AddPayCardActivity;
import com.gartelor.controller.BackCardActivity;
import com.gartelor.controller.BankCardListActivity;
import com.gartelor.controller.JiebangCardActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.MyCenterActivity;
import com.gartelor.controller.TixianCardListActivity;
import com.gartelor.controller.TixianLogListActivity;
import com.gartelor.controller.TixianUserinfoActivity;
import com.gartelor.controller.TixianXiangqingActivity;
import com.gartelor.controller.TixianshenqingActivity;
import com.gartelor.controller.UserWallectActivity;
import com.gartelor.controller.UserWallectListActivity;
import com.gartelor.controller.WebViewActivity;
import com.gartelor.controller.YanzhengActivity;
import com.gartelor.platform.R;
import com.gartelor.platform.widget.ReflashPagerListView;
import com.gartelor.stub.Db;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends AppTest {

	@Test
	public void walletShowsBalanceFrozenAndFlows() throws Exception {
		// Set before the wallet opens, so the wallet reads it from the Db and shows it with two
		// decimals: 20.5 becomes "20.50元".
		Db.users.get("1").put("frozen", 20.5);
		UserWallectActivity wallet = wallet();
		assertEquals("500.00元", text(wallet, R.id.balance));
		assertEquals("20.50元", text(wallet, R.id.tv_dongjie));

		wallet.findViewById(R.id.lay_mingxi).performClick();
		UserWallectListActivity flows = next(wallet, UserWallectListActivity.class);
		ListView list = ((ReflashPagerListView) flows.findViewById(R.id.ListView_logs)).getListView();
		// Rows load asynchronously, so the test waits for the top-up row before checking its
		// amount.
		waitFor(() -> rows(list).contains("账户充值"));
		assertTrue(rows(list), rows(list).contains("+500.00元"));
	}

	/** A user registered in the app (no user name) without a pay password is led to set one. */
	@Test
	public void theWalletLeadsAUserWithoutAUserNameToSetAPayPassword() throws Exception {
		Db.users.get("1").put("username", "");
		MyCenterActivity center = myCenter();
		// Cleared only after myCenter, because myCenter sets the pay password to 123456 and would
		// overwrite an earlier change.
		Db.users.get("1").put("paypasswd", "");
		center.findViewById(R.id.lay_yue).performClick();
		UserWallectActivity wallet = next(center, UserWallectActivity.class);
		settle();
		wallet.findViewById(R.id.lay_cards).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		YanzhengActivity way = next(wallet, YanzhengActivity.class);
		assertEquals(View.VISIBLE, way.findViewById(R.id.lay_mobile).getVisibility());
	}

	@Test
	public void addABankCardThroughTheChannelAndNameCheck() throws Exception {
		BankCardListActivity cards = cards(wallet());
		cards.findViewById(R.id.lay_add).performClick();
		AddCardActivity way = next(cards, AddCardActivity.class);
		LinearLayout ways = (LinearLayout) way.findViewById(R.id.lv_cardlist);
		// Two ways of adding a card are expected: index 0 is the quick bind, index 1 the verifying
		// payment.
		waitFor(() -> ways.getChildCount() == 2);
		assertEquals("银联快捷绑卡", ((TextView) ways.getChildAt(0)).getText().toString());
		ways.getChildAt(0).performClick();
		AddCardTowActivity add = next(way, AddCardTowActivity.class);
		settle();

		// The two card numbers differ only in the last digit; the app refuses this one with a
		// toast and accepts the one typed below.
		type(add, R.id.et_cardno, "6222021234567890127");
		type(add, R.id.et_truename, "李雷");
		add.findViewById(R.id.btn_next).performClick();
		waitFor(() -> ShadowToast.showedToast("银行卡号有误，请核对后重新输入"));

		type(add, R.id.et_cardno, "6222021234567890128");
		add.findViewById(R.id.btn_next).performClick();
		next(add, AddOverActivity.class);

		// Built anew so that the list is loaded again from the Db after the bind and shows the new
		// card beside the card user 1 already had.
		BankCardListActivity again = Robolectric.buildActivity(BankCardListActivity.class).setup().get();
		LinearLayout list = (LinearLayout) again.findViewById(R.id.lv_cardlist);
		waitFor(() -> screenText(list).contains("中国工商银行"));
		// A row joins the last four digits and the holder's name with two spaces, so
		// 6222021234567890128 and 李雷 give "尾号0128  李雷".
		assertTrue(screenText(list).contains("尾号0128  李雷"));
		assertTrue(screenText(list).contains("中国建设银行"));
	}

	/** A card paid with on the card page is offered among the saved cards and binds without a holder's name. */
	@Test
	public void aCardPaidWithBindsFromTheSavedList() throws Exception {
		// Channel 0 binds straight away, and no holder's name is typed.
		AddCardTowActivity add = savedCardPicked(0);
		add.findViewById(R.id.btn_next).performClick();
		next(add, AddOverActivity.class);

		BankCardListActivity again = Robolectric.buildActivity(BankCardListActivity.class).setup().get();
		LinearLayout list = (LinearLayout) again.findViewById(R.id.lv_cardlist);
		waitFor(() -> screenText(list).contains("招商银行"));
	}

	/** The saved card picked on the verifying channel is the card its payment page gets. */
	@Test
	public void aSavedCardPickedOnTheVerifyingChannelGoesToItsPayment() throws Exception {
		// Channel 1 goes on to a payment page that carries the picked card's number as its cardno
		// extra.
		AddCardTowActivity add = savedCardPicked(1);
		add.findViewById(R.id.btn_next).performClick();
		AddPayCardActivity pay = next(add, AddPayCardActivity.class);
		assertEquals("6225880135792464", pay.getIntent().getStringExtra("cardno"));
	}

	/** A top-up paid by card 6225880135792464, then that card picked from the saved list of a way to add a card. */
	private static AddCardTowActivity savedCardPicked(int channel) throws Exception {
		MyCenterActivity center = myCenter();
		BackCardActivity card = TopupTest.cardPage(TopupTest.cardTopUp(TopupTest.mobile(center)));
		type(card, R.id.et_no, "6225880135792464");
		card.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
		// getNextStartedActivity also takes this start off the recorded starts, unlike the peek
		// above.
		assertEquals(WebViewActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());

		center.findViewById(R.id.lay_yue).performClick();
		UserWallectActivity wallet = next(center, UserWallectActivity.class);
		// A non-empty balance shows that the wallet has loaded before the card list is opened.
		waitFor(() -> text(wallet, R.id.balance).length() > 0);
		BankCardListActivity cards = cards(wallet);
		cards.findViewById(R.id.lay_add).performClick();
		AddCardActivity way = next(cards, AddCardActivity.class);
		LinearLayout ways = (LinearLayout) way.findViewById(R.id.lv_cardlist);
		waitFor(() -> ways.getChildCount() == 2);
		ways.getChildAt(channel).performClick();
		AddCardTowActivity add = next(way, AddCardTowActivity.class);
		ListView saved = (ListView) add.findViewById(R.id.lv_cardlist);
		// The saved list offers the card just paid with, shown by its bank and its last four
		// digits, 2464.
		waitFor(() -> rows(saved).contains("招商银行") && rows(saved).contains("尾号2464"));
		// A null view with position 0 and id 0 picks the first saved card.
		saved.performItemClick(null, 0, 0);
		rows(saved); // drawn again as the list's layout draws it, which takes the picked card's number
		return add;
	}

	@Test
	public void aCardOfTheVerifyingChannelGoesToItsVerifyingPayment() throws Exception {
		BankCardListActivity cards = cards(wallet());
		cards.findViewById(R.id.lay_add).performClick();
		AddCardActivity way = next(cards, AddCardActivity.class);
		LinearLayout ways = (LinearLayout) way.findViewById(R.id.lv_cardlist);
		waitFor(() -> ways.getChildCount() == 2);
		// The second way is the verifying payment; its payment page then opens a web page that is
		// fetched and checked below.
		assertEquals("银行卡验证支付绑卡", ((TextView) ways.getChildAt(1)).getText().toString());
		ways.getChildAt(1).performClick();
		AddCardTowActivity add = next(way, AddCardTowActivity.class);
		settle();
		type(add, R.id.et_cardno, "6222021234567890128");
		type(add, R.id.et_truename, "李雷");
		add.findViewById(R.id.btn_next).performClick();
		AddPayCardActivity pay = next(add, AddPayCardActivity.class);
		assertEquals("6222021234567890128", pay.getIntent().getStringExtra("cardno"));
		pay.findViewById(R.id.btn_next).performClick();
		WebViewActivity page = next(pay, WebViewActivity.class);
		// The page address comes from the started web page's intent and is fetched over the
		// network, so its text can be checked.
		assertTrue(fetch(page.getIntent().getStringExtra("url")).contains("银行卡验证支付"));
	}

	@Test
	public void unbindACardWithThePayPassword() throws Exception {
		BankCardListActivity cards = cards(wallet());
		LinearLayout list = (LinearLayout) cards.findViewById(R.id.lv_cardlist);
		waitFor(() -> screenText(list).contains("尾号0122  张三"));
		list.getChildAt(0).performClick();
		JiebangCardActivity unbind = next(cards, JiebangCardActivity.class);
		assertEquals("中国建设银行", text(unbind, R.id.tv_title));

		// 654321 is not the pay password that myCenter set, so the app refuses with a toast;
		// 123456 below unbinds the card.
		type(unbind, R.id.et_paw, "654321");
		unbind.findViewById(R.id.btn_jiebang).performClick();
		waitFor(() -> ShadowToast.showedToast("支付密码错误"));
		type(unbind, R.id.et_paw, "123456");
		unbind.findViewById(R.id.btn_jiebang).performClick();
		// The unbind page finishes itself on success, so the test waits for that before it checks
		// the toast.
		waitFor(unbind::isFinishing);
		assertTrue(ShadowToast.showedToast("解绑成功"));

		BankCardListActivity again = Robolectric.buildActivity(BankCardListActivity.class).setup().get();
		settle();
		// With user 1's only card unbound, the fresh list has no rows.
		assertEquals(0, ((LinearLayout) again.findViewById(R.id.lv_cardlist)).getChildCount());
	}

	@Test
	public void withdrawToACardWithThePayPasswordAndSeeItListed() throws Exception {
		// The controller is kept so that the wallet can be paused and resumed later, making it
		// load the new amounts.
		ActivityController<UserWallectActivity> wallet = openWallet();
		TixianshenqingActivity apply = applyForWithdrawal(wallet.get());
		type(apply, R.id.et_money, "100");
		apply.findViewById(R.id.btn_tixian).performClick();
		TixianUserinfoActivity confirm = next(apply, TixianUserinfoActivity.class);
		assertEquals("100.00", text(confirm, R.id.tv_tixian));
		assertEquals("中国建设银行", text(confirm, R.id.tv_fangshi));

		confirm.findViewById(R.id.btn_tixian).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		((EditText) pay.findViewById(R.id.et_pay)).setText("123456");
		pay.findViewById(R.id.ok).performClick();
		TixianXiangqingActivity detail = next(confirm, TixianXiangqingActivity.class);
		waitFor(() -> text(detail, R.id.tv_stu).equals("已申请,预计3个工作日内处理"));
		assertEquals("100.00", text(detail, R.id.tv_tixian));
		JSONObject user = Db.users.get("1");
		// 500 minus the 100 withdrawn leaves 400 in balance, and the 100 moves into frozen, which
		// started at 0.
		assertEquals(400.0, user.getDoubleValue("balance"), 0.001);
		assertEquals(100.0, user.getDoubleValue("frozen"), 0.001);
		// back at the wallet
		wallet.pause().resume();
		// Resuming the wallet reloads it from the Db, so the texts change from 500.00元 and 0.00元
		// to 400.00元 and 100.00元.
		waitFor(() -> "400.00元".equals(text(wallet.get(), R.id.balance)));
		assertEquals("100.00元", text(wallet.get(), R.id.tv_dongjie));

		detail.findViewById(R.id.tv_jilu).performClick();
		TixianLogListActivity logs = next(detail, TixianLogListActivity.class);
		ListView list = ((ReflashPagerListView) logs.findViewById(R.id.lv_loglist)).getListView();
		waitFor(() -> rows(list).contains("100.00元"));
		assertTrue(rows(list), rows(list).contains("申请中"));
		// A log row names the bank with the card's last four digits in brackets.
		assertTrue(rows(list), rows(list).contains("中国建设银行(尾号0122)"));
	}

	@Test
	public void aWithdrawalAboveTheBalanceIsRefused() throws Exception {
		TixianshenqingActivity apply = applyForWithdrawal(wallet());
		type(apply, R.id.et_money, "600");
		apply.findViewById(R.id.btn_tixian).performClick();
		// 600 exceeds the 500 available, so the app refuses: no activity starts and neither
		// balance nor frozen changes.
		waitFor(() -> ShadowToast.showedToast("提现金额不能大于可提现余额500.00元"));
		assertNull(shadowOf(apply).getNextStartedActivity());
		assertEquals(500.0, Db.users.get("1").getDoubleValue("balance"), 0.001);
		assertEquals(0.0, Db.users.get("1").getDoubleValue("frozen"), 0.001);
	}

	/** The app started, user 1 (pay password 123456) logged in, the wallet opened from My center. */
	static UserWallectActivity wallet() throws Exception {
		return openWallet().get();
	}

	/** The wallet of My center, loaded, with its lifecycle. */
	static ActivityController<UserWallectActivity> openWallet() throws Exception {
		MyCenterActivity center = myCenter();
		center.findViewById(R.id.lay_yue).performClick();
		// nextWithLifecycle returns the started wallet together with its controller, so callers
		// can drive pause and resume.
		ActivityController<UserWallectActivity> open = nextWithLifecycle(center, UserWallectActivity.class);
		// The balance is filled only once the wallet has loaded the user, so a non-empty balance
		// is taken as the sign of loading.
		waitFor(() -> text(open.get(), R.id.balance).length() > 0);
		return open;
	}

	/** The app started, user 1 (pay password 123456) logged in, the My center tab shown with the user loaded. */
	static MyCenterActivity myCenter() throws Exception {
		MainActivity main = start();
		// Set before login on every call, so each test starts with 123456 whatever an earlier test
		// changed.
		Db.users.get("1").put("paypasswd", "123456");
		loginAs("1");
		main.findViewById(R.id.my_button).performClick();
		MyCenterActivity center = tab(main, MyCenterActivity.class);
		// The logged-in layout appears only once the user has loaded, so callers can click its
		// items straight away.
		waitFor(() -> center.findViewById(R.id.mycenter_logined).getVisibility() == View.VISIBLE);
		return center;
	}

	static BankCardListActivity cards(UserWallectActivity wallet) throws Exception {
		wallet.findViewById(R.id.lay_cards).performClick();
		return next(wallet, BankCardListActivity.class);
	}

	static TixianshenqingActivity applyForWithdrawal(UserWallectActivity wallet) throws Exception {
		wallet.findViewById(R.id.lay_tixian).performClick();
		TixianCardListActivity cards = next(wallet, TixianCardListActivity.class);
		LinearLayout list = (LinearLayout) cards.findViewById(R.id.lv_cardlist);
		waitFor(() -> list.getChildCount() > 0);
		// The withdrawal card list must offer user 1's card; it is the first row and is picked.
		assertTrue(screenText(list), screenText(list).contains("尾号0122  张三"));
		list.getChildAt(0).performClick();
		TixianshenqingActivity apply = next(cards, TixianshenqingActivity.class);
		EditText money = (EditText) apply.findViewById(R.id.et_money);
		// The hint shows the withdrawable amount, and waiting for it ensures the balance has
		// loaded before an amount is typed.
		waitFor(() -> "可提现金额500.00元".equals(String.valueOf(money.getHint())));
		return apply;
	}

	static String text(Activity a, int id) {
		// Works only for views that are TextViews; any other view fails the cast.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The text of every row of the list, made by its adapter. */
	static String rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with headers or footers wraps its adapter; the inner adapter is used so that only
		// the data rows are read.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		StringBuilder sb = new StringBuilder();
		// A missing adapter gives an empty string instead of failing.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// A null convertView makes the adapter build every row anew, so each row shows its own
			// data.
			View v = a.getView(i, null, list);
			if (v instanceof ViewGroup || v instanceof TextView) {
				// Row texts are joined with no separator, so a contains check can match text that
				// spans two neighbouring rows.
				sb.append(screenText(v));
			}
		}
		return sb.toString();
	}

	static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		in.close();
		// The bytes are decoded only after the whole stream is read, so a multi-byte character
		// split between two reads still decodes correctly.
		return new String(bo.toByteArray(), StandardCharsets.UTF_8);
	}
}
