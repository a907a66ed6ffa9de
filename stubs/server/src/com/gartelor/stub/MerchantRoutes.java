// Stub server standing in for the app's backend: routes of the Merchant area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant side (MerchantApi): a merchant is a user whose record has a "shopid". Its paid
 * orders of that shop by type (ordertype 3: group buys and coupons, 4: menu orders), and the
 * tickets of that shop looked up by number (code) and password, and marked used.
 */
final class MerchantRoutes {

	private MerchantRoutes() {
	}

	static void register(StubServer s) {
		// Area: merchant side (see orders and detail, verify tickets).
		s.on("/merchant/orderlist", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String shopid = u.getString("shopid");
			if (shopid == null) {
				return Reply.fail("您还不是商户");
			}
			int ordertype = r.i("ordertype", 3);
			List<JSONObject> list = new ArrayList<JSONObject>();
			synchronized (Db.class) {
				for (int i = Db.orders.size() - 1; i >= 0; i--) {
					JSONObject o = Db.orders.get(i);
					if (o.getIntValue("status") != 1 || ordertype(o) != ordertype || !shopid.equals(shopOf(o))) {
						continue;
					}
					list.add(row(o));
				}
			}
			return Reply.ok(Reply.page(list, r));
		});

		s.on("/merchant/ticketcheck", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			synchronized (Db.class) {
				JSONObject t = ticket(u, r);
				if (t == null) {
					return Reply.fail("券号或密码错误");
				}
				JSONObject o = order(t.getString("orderid"));
				JSONObject d = o == null ? new JSONObject(true) : row(o);
				d.put("sn", t.getString("code"));
				d.put("passwd", t.getString("passwd"));
				d.put("status", t.getIntValue("status"));
				d.put("title", t.getString("title"));
				d.put("endtime", t.containsKey("endtime") ? t.getLongValue("endtime") : d.getLongValue("paytime") + 90L * 86400);
				return Reply.ok(d);
			}
		});

		s.on("/merchant/ticketuse", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			synchronized (Db.class) {
				JSONObject t = ticket(u, r);
				if (t == null) {
					return Reply.fail("券号或密码错误");
				}
				if (t.getIntValue("status") == 1) {
					return Reply.fail("此券已消费");
				}
				t.put("status", 1);
				t.put("usetime", System.currentTimeMillis() / 1000);
				return Reply.code(100, "验证成功，此券已消费");
			}
		});
	}

	/** The ticket of the merchant's shop with the number (sn) and password given, or null. */
	private static JSONObject ticket(JSONObject merchant, Req r) {
		String shopid = merchant.getString("shopid");
		String sn = r.p("sn");
		String passwd = r.p("passwd");
		if (shopid == null || sn == null || passwd == null) {
			return null;
		}
		for (JSONObject t : Db.tickets) {
			if (sn.equals(t.getString("code")) && passwd.equals(t.getString("passwd")) && shopid.equals(t.getString("shopid"))) {
				return t;
			}
		}
		return null;
	}

	private static JSONObject order(String orderid) {
		for (JSONObject o : Db.orders) {
			if (o.getString("orderid").equals(orderid)) {
				return o;
			}
		}
		return null;
	}

	private static int ordertype(JSONObject o) {
		String type = o.getString("type");
		if ("fav".equals(type)) {
			return 4;
		}
		return "groupon".equals(type) || "coupon".equals(type) ? 3 : 0;
	}

	/** The order's shop: its own shopid, else that of its tickets. */
	private static String shopOf(JSONObject o) {
		if (o.getString("shopid") != null) {
			return o.getString("shopid");
		}
		for (JSONObject t : Db.tickets) {
			if (o.getString("orderid").equals(t.getString("orderid"))) {
				return t.getString("shopid");
			}
		}
		return null;
	}

	/** An order as MerSeeorderListItem and MerSeeOrderDetailActivity read it. */
	private static JSONObject row(JSONObject o) {
		JSONObject d = new JSONObject(true);
		d.put("orderid", o.getString("orderid"));
		d.put("orderno", o.getString("orderid"));
		d.put("ordertype", String.valueOf(ordertype(o)));
		d.put("amount", o.getDoubleValue("amount"));
		d.put("time", o.getLongValue("created"));
		d.put("paytime", o.containsKey("paytime") ? o.getLongValue("paytime") : o.getLongValue("created"));
		JSONObject user = Db.users.get(o.getString("userid"));
		d.put("mobile", user == null ? "" : user.getString("mobile"));
		String sn = "";
		for (JSONObject t : Db.tickets) {
			if (o.getString("orderid").equals(t.getString("orderid"))) {
				sn = t.getString("code");
				break;
			}
		}
		d.put("sn", sn);
		JSONArray detail = new JSONArray();
		if (o.getJSONArray("goods") != null) {
			for (Object g : o.getJSONArray("goods")) {
				JSONObject j = (JSONObject) g;
				JSONObject it = new JSONObject(true);
				it.put("subject", j.getString("title"));
				it.put("pic", j.getString("pic"));
				it.put("num", j.getIntValue("sum"));
				it.put("price", j.getString("price"));
				it.put("comment", j.getString("attr") == null ? "" : j.getString("attr"));
				detail.add(it);
			}
		} else {
			JSONObject it = new JSONObject(true);
			it.put("subject", o.getString("title"));
			it.put("pic", o.getString("pic"));
			it.put("num", o.getIntValue("num"));
			it.put("price", o.getString("price"));
			it.put("comment", "");
			detail.add(it);
		}
		d.put("detail", detail);
		return d;
	}
}
