package com.gartelor.fav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.controller.MerTitckVerifyActivity;
import com.gartelor.platform.R;
import com.gartelor.stub.Db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 13: a merchant (user 1, owner of shop 1) verifies a customer's ticket. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest extends AppTest {

	/** A paid group-buy order of shop 1 and its ticket, as the pay endpoint leaves them. */
	private static void paidOrderWithTicket() {
		Db.users.get("1").put("shopid", "1");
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
		t.put("status", 0);
		t.put("title", "海底捞 4人火锅套餐");
		t.put("shopid", "1");
		Db.tickets.add(t);
	}

	@Test
	public void wrongTicketRefused() throws Exception {
		start();
		loginAs("1");
		paidOrderWithTicket();
		MerTitckVerifyActivity a = Robolectric.buildActivity(MerTitckVerifyActivity.class).setup().get();
		((EditText) a.findViewById(R.id.titck_number_et)).setText("8800999999");
		((EditText) a.findViewById(R.id.titck_passwd_et)).setText("654321");
		a.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> "券号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Db.tickets.get(0).getIntValue("status"));
		assertTrue(a.findViewById(R.id.inputtitck_ll).isShown());
	}
}
