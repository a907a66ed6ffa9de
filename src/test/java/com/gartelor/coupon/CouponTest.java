package com.gartelor.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.gartelor.AppTest;
import com.gartelor.controller.BarCodeActivity;
import com.gartelor.controller.DiyongquanActivity;
import com.gartelor.controller.HappyWeekActivity;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.LianMingKaActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.OrderPayActivity;
import com.gartelor.controller.QlTicketActivity;
import com.gartelor.controller.QlTicketDetailActivity;
import com.gartelor.controller.QuanCarActivity;
import com.gartelor.controller.QuanDetailActivity;
import com.gartelor.controller.QuanFendianActivity;
import com.gartelor.controller.WeekDetailActivity;
import com.gartelor.platform.R;
import com.gartelor.stub.Db;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CouponTest extends AppTest {

	/** Home of the logged-in user "1", its coupons shown. */
	private static HomeActivity home() throws Exception {
		MainActivity main = start();
		loginAs("1");
		HomeActivity home = tab(main, HomeActivity.class);
		waitFor(() -> screenText(home).contains("海底捞 50元通用券"));
		return home;
	}

	@Test
	public void couponDetailBranchesAndOrder() throws Exception {
		HomeActivity home = home();
		((LinearLayout) home.findViewById(R.id.list_tyq)).getChildAt(0).performClick();
		QuanDetailActivity detail = next(home, QuanDetailActivity.class);
		waitFor(() -> screenText(detail).contains("查看全部2家通用店铺"));
		assertTrue(screenText(detail).contains("百惠龙卡"));

		detail.findViewById(R.id.lay_city).performClick();
		QuanFendianActivity branches = next(detail, QuanFendianActivity.class);
		waitFor(() -> screenText(branches).contains("海底捞火锅(北京路店)"));
		assertTrue(screenText(branches).contains("共2家店铺通用"));

		detail.findViewById(R.id.btn_submit).performClick();
		QuanCarActivity car = next(detail, QuanCarActivity.class);
		waitFor(() -> screenText(car).contains("13800000001"));
		car.findViewById(R.id.car_adds).performClick();
		car.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(car).peekNextStartedActivity() != null);
		Intent pay = shadowOf(car).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject order = Db.orders.get(Db.orders.size() - 1);
		assertEquals(String.valueOf(pay.getIntExtra("orderid", 0)), order.getString("orderid"));
		assertEquals("coupon", order.getString("type"));
		assertEquals(90.0, order.getDoubleValue("amount"), 0.001);
	}

	@Test
	public void myTicketsDetailAndBarCode() throws Exception {
		home();
		QlTicketActivity tickets = Robolectric.buildActivity(QlTicketActivity.class).setup().get();
		ListView list = (ListView) tickets.findViewById(R.id.lv_qlquan);
		waitFor(() -> screenText(tickets).contains("星光KTV 欢唱100元券"));
		list.getAdapter().getView(0, null, list).performClick();
		BarCodeActivity code = next(tickets, BarCodeActivity.class);
		waitFor(() -> screenText(code).contains("券号：8800020001"));
		code.findViewById(R.id.lay_ql).performClick();
		QlTicketDetailActivity detail = next(code, QlTicketDetailActivity.class);
		waitFor(() -> screenText(detail).contains("8800020001"));
	}

	@Test
	public void addVoucherByCodeThenItIsListed() throws Exception {
		home();
		DiyongquanActivity mine = Robolectric.buildActivity(DiyongquanActivity.class).setup().get();
		waitFor(() -> screenText(mine).contains("新用户抵用券"));
		mine.findViewById(R.id.tv_add).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_paw)).setText("DY20001");
		add.findViewById(R.id.ok).performClick();
		waitFor(() -> screenText(mine).contains("会员专享抵用券"));
		assertEquals("1", Db.vouchers.stream().filter(v -> "DY20001".equals(v.getString("pwd"))).findFirst().get().getString("userid"));
	}

	@Test
	public void wrongVoucherCodeIsRefused() throws Exception {
		home();
		DiyongquanActivity mine = Robolectric.buildActivity(DiyongquanActivity.class).setup().get();
		waitFor(() -> screenText(mine).contains("新用户抵用券"));
		mine.findViewById(R.id.tv_add).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_paw)).setText("NOSUCH");
		add.findViewById(R.id.ok).performClick();
		waitFor(() -> "抵用券密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isShowing());
	}

	@Test
	public void weekEventsAndCardPage() throws Exception {
		HomeActivity home = home();
		home.findViewById(R.id.tv_morezzl).performClick();
		HappyWeekActivity week = next(home, HappyWeekActivity.class);
		ListView list = (ListView) week.findViewById(R.id.lv_happyweek);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).performClick();
		WeekDetailActivity detail = next(week, WeekDetailActivity.class);
		waitFor(() -> screenText(detail).contains("周一火锅日 海底捞双人餐"));

		home.findViewById(R.id.tv_bai).performClick();
		LianMingKaActivity card = next(home, LianMingKaActivity.class);
		waitFor(() -> screenText(card).contains("持百惠龙卡消费享8.8折"));
		assertNotNull(card.findViewById(R.id.lv_shuaka));
	}
}
