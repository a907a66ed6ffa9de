/*
 * Puts a paid group-buy order and its unused ticket into Db for shop 1, logs in as user 2 and
 * drives the merchant screens over them. Each test calls start, then loginAs, then
 * paidOrderWithTicket, so the rows it seeds are the ones the screens load. The ticket tests read
 * status back from Db.tickets.get(0), the only ticket seeded, which goes from 0 to 1 only when the
 * right code and password are confirmed.
 */
package com.gartelor.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.controller.MerSeeOrderActivity;
import com.gartelor.controller.MerSeeOrderDetailActivity;
import com.gartelor.controller.MerTitckVerifyActivity;
import com.gartelor.platform.widget.QDialog;
import com.gartelor.platform.R;
import com.gartelor.stub.Db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The data's merchant (user 2, owner of shop 1) sees its orders and verifies tickets. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest extends AppTest {

	/** A paid group-buy order of user 1 at shop 1 and its ticket, as the pay endpoint leaves them. */
	private static void paidOrderWithTicket() {
		// Status 1 matches what buyAndPayFromBalance asserts for a paid order, and the ticket
		// below carries the same orderid, title and shopid; merchantSeesOrdersAndDetail expects
		// this ticket's code on the order's detail.
		JSONObject o = new JSONObject();
		o.put("orderid", "10001");
		o.put("userid", "1");
		o.put("type", "groupon");
		o.put("title", "海底捞 4人火锅套餐");
		o.put("num", 1);
		o.put("price", 298.0);
		o.put("amount", 298.0);
		o.put("status", 1);
		o.put("created", 1735689600L);
		o.put("shopid", "1");
		Db.orders.add(o);
		JSONObject t = new JSONObject();
		t.put("ticketid", "20001");
		t.put("orderid", "10001");
		t.put("userid", "1");
		t.put("code", "8800123456");
		t.put("passwd", "654321");
		// Ticket status 0 is unused; the verify tests read it back to see whether confirming
		// changed it.
		t.put("status", 0);
		t.put("title", "海底捞 4人火锅套餐");
		t.put("shopid", "1");
		Db.tickets.add(t);
	}

	@Test
	public void wrongTicketRefused() throws Exception {
		start();
		loginAs("2");
		paidOrderWithTicket();
		MerTitckVerifyActivity a = Robolectric.buildActivity(MerTitckVerifyActivity.class).setup().get();
		((EditText) a.findViewById(R.id.titck_number_et)).setText("8800999999");
		((EditText) a.findViewById(R.id.titck_passwd_et)).setText("654321");
		// The number differs from the seeded 8800123456 while the password matches, so only the
		// number is wrong.
		a.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> "券号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Refused: the ticket keeps status 0 and the input form is still on screen instead of the
		// result area.
		assertEquals(0, Db.tickets.get(0).getIntValue("status"));
		assertTrue(a.findViewById(R.id.inputtitck_ll).isShown());
	}

	@Test
	public void merchantSeesOrdersAndDetail() throws Exception {
		start();
		loginAs("2");
		paidOrderWithTicket();
		MerSeeOrderActivity a = Robolectric.buildActivity(MerSeeOrderActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.gartelor_reflash_pager_list);
		// Waits for more than one adapter item and at least one laid-out row, so getChildAt(0)
		// below has a view to click.
		waitFor(() -> list.getAdapter().getCount() > 1 && list.getChildCount() > 0);
		assertTrue(screenText(a), screenText(a).contains("10001"));
		assertTrue(screenText(a).contains("298.0元"));
		list.getChildAt(0).performClick();
		MerSeeOrderDetailActivity d = next(a, MerSeeOrderDetailActivity.class);
		String text = screenText(d);
		assertTrue(text, text.contains("8800123456"));
		// The buyer's mobile is read from user 1's row in Db, the userid on the order, rather than
		// written out.
		assertTrue(text.contains(Db.users.get("1").getString("mobile")));
		assertTrue(text.contains("团购产品"));
		assertTrue(text.contains("海底捞 4人火锅套餐"));
	}

	@Test
	public void ticketVerifiedAndUsed() throws Exception {
		start();
		loginAs("2");
		paidOrderWithTicket();
		MerTitckVerifyActivity a = Robolectric.buildActivity(MerTitckVerifyActivity.class).setup().get();
		((EditText) a.findViewById(R.id.titck_number_et)).setText("8800123456");
		((EditText) a.findViewById(R.id.titck_passwd_et)).setText("654321");
		a.findViewById(R.id.confirm_btn).performClick();
		// The result area appears once code and password match; it shows the ticket as 未消费 and its
		// order number 10001.
		waitFor(() -> a.findViewById(R.id.scrollview_ll).isShown());
		assertEquals("未消费", ((TextView) a.findViewById(R.id.no_consumed)).getText().toString());
		assertEquals("10001", ((TextView) a.findViewById(R.id.order_number)).getText().toString());
		a.findViewById(R.id.affirm_consumed_btn).performClick();
		// Consuming asks for confirmation first; the test takes the newest dialog, checks its
		// message and presses its ok button.
		QDialog dialog = (QDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定消费此券吗？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
		// After ok the ticket's status in Db turns to 1, the label switches to 已消费 and the consume
		// button is no longer shown.
		waitFor(() -> Db.tickets.get(0).getIntValue("status") == 1);
		waitFor(() -> "已消费".equals(((TextView) a.findViewById(R.id.no_consumed)).getText().toString()));
		assertTrue(!a.findViewById(R.id.affirm_consumed_btn).isShown());
	}
}
