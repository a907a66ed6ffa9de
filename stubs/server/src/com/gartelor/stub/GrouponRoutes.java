// Stub server standing in for the app's backend: routes of the Groupon area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Group-buy detail, cart and order; paying any order of Db.orders from the balance; my orders;
 * refunds. Ticket status: 0 unused, 1 used, 2 refunding, 3 refunded. A refund is kept on its
 * order under "refund" (one at a time), the order then has status 3.
 */
final class GrouponRoutes {

	/** ordertype of a row of my orders (OrderListItem): groupon 3, fav 4, coupon 7, voucher 9. */
	private static final String[] TYPES = { "groupon", "3", "fav", "4", "coupon", "7", "voucher", "9" };

	/**
	 * The order kinds an order list asks for by ordertype: UserOrderActivity 3 groupon, 4 fav,
	 * 5 coupon and voucher; JiayoukaActivity 6 gas; MobileActivity 7 mobile.
	 */
	private static final String[][] LISTS = { {}, {}, {}, { "groupon" }, { "fav" }, { "coupon", "voucher" }, { "gas" },
			{ "mobile" } };

	private static final String[] REASONS = { "买多了/买错了", "计划有变，没时间消费", "去过了，不太满意", "朋友网上评价不好", "其他" };

	private GrouponRoutes() {
	}

	static void register(StubServer s) {
		// Area: group buys (lists, detail, cart, order, pay, my orders, refunds).

		// Group-buy detail: the deal, its member and channel prices, its shop, its reviews; level
		// is the member level of the userid sent (0 for a guest).
		s.on("/Groupon/groupshow", r -> {
			JSONObject g = Db.find("groupons", "pid", r.p("pid"));
			if (g == null) {
				return Reply.fail("团购不存在");
			}
			JSONObject u = Db.users.get(r.p("userid") == null ? "" : r.p("userid"));
			JSONObject info = new JSONObject(true);
			for (String k : new String[] { "pid", "title", "thumb", "price", "marketprice", "cardprice", "starttime", "endtime",
					"introduce", "plan", "info", "msm_title", "content", "reserve" }) {
				info.put(k, g.get(k));
			}
			info.put("mid", g.get("shopid"));
			info.put("minimumprice", g.get("price"));
			info.put("isbuy", g.getLongValue("starttime") > now() ? 1 : 0);
			info.put("shareurl", "/page/groupon" + g.get("pid") + ".html");
			JSONObject shop = Db.find("shops", "id", g.get("shopid"));
			JSONArray shops = new JSONArray();
			int shopcount = 0;
			if (shop != null) {
				JSONObject sh = new JSONObject(true);
				sh.put("shopid", shop.get("id"));
				sh.put("subject", shop.get("subject"));
				sh.put("address", shop.get("address"));
				sh.put("tel", shop.get("tel"));
				sh.put("map_row", String.valueOf(shop.get("lat")));
				sh.put("map_column", String.valueOf(shop.get("lng")));
				shops.add(sh);
				JSONArray br = shop.getJSONArray("branches");
				shopcount = 1 + (br == null ? 0 : br.size());
			}
			JSONObject configs = new JSONObject(true);
			JSONArray users = levelPrices(g);
			if (!users.isEmpty()) {
				configs.put("user", users);
			}
			JSONArray channels = channelPrices(g);
			if (!channels.isEmpty()) {
				configs.put("channel", channels);
			}
			JSONObject d = new JSONObject(true);
			d.put("nowtime", now());
			d.put("level", u == null ? 0 : u.getIntValue("level"));
			d.put("shopcount", shopcount);
			d.put("grouponInfo", info);
			d.put("configs", configs);
			d.put("shopList", shops);
			d.put("commentlist", ReviewRoutes.newest(ReviewRoutes.ofProduct("pid", g.getIntValue("pid"))));
			return Reply.ok(d);
		});

		// The cart: the deal, the price for priceid (a member or channel price of the deal), else the
		// member price of the user's level, else the online price; how many can still be bought.
		// The app sends no user_token here, only its userid.
		s.on("/shoppingcart/grouponbuy", r -> {
			JSONObject u = Db.users.get(r.p("userid") == null ? "" : r.p("userid"));
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject g = Db.find("groupons", "pid", r.p("pid"));
			if (g == null) {
				return Reply.fail("团购不存在");
			}
			JSONObject info = new JSONObject(true);
			info.put("thumb", g.get("thumb"));
			info.put("title", g.get("title"));
			JSONObject rules = new JSONObject(true);
			rules.put("mobile", u.getString("mobile") == null ? "" : u.getString("mobile"));
			rules.put("maxNum", maxNum(g));
			rules.put("price", unitPrice(g, u, r.i("priceid", 0)));
			JSONObject d = new JSONObject(true);
			d.put("info", info);
			d.put("buyrules", rules);
			return Reply.ok(d);
		});

		// A new unpaid group-buy order of num at the cart's price, less a voucher of the user.
		s.on("/order/savagrouponorder", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject g = Db.find("groupons", "pid", r.p("pid"));
			if (g == null) {
				return Reply.fail("团购不存在");
			}
			int num = r.i("num", 0);
			if (num < 1 || num > maxNum(g)) {
				return Reply.fail("购买数量不正确");
			}
			if (u.getString("mobile") == null || u.getString("mobile").isEmpty()) {
				return Reply.fail("请先绑定手机");
			}
			double price = unitPrice(g, u, r.i("priceid", 0));
			double amount = price * num;
			String vid = r.p("vouchersid");
			if (vid != null && !vid.isEmpty()) {
				JSONObject v = voucher(u, vid);
				if (v == null) {
					return Reply.fail("抵用券不可用");
				}
				amount = Math.max(0, amount - v.getDoubleValue("price"));
				v.put("status", 1);
			}
			JSONObject o = new JSONObject(true);
			o.put("orderid", String.valueOf(Db.orderSeq.incrementAndGet()));
			o.put("orderno", "T" + o.getString("orderid"));
			o.put("userid", u.getString("userid"));
			o.put("type", "groupon");
			o.put("title", g.get("title"));
			o.put("num", num);
			o.put("price", price);
			o.put("amount", round(amount));
			o.put("status", 0);
			o.put("created", now());
			o.put("pid", g.get("pid"));
			o.put("priceid", r.i("priceid", 0));
			o.put("shopid", g.get("shopid"));
			o.put("thumb", g.get("thumb"));
			o.put("endtime", g.get("endtime"));
			o.put("vouchersid", vid == null ? "" : vid);
			Db.orders.add(o);
			JSONObject d = new JSONObject(true);
			d.put("orderid", o.getIntValue("orderid"));
			return Reply.ok(d);
		});

		// The pay screen's order, for each kind of order it pays.
		for (String path : new String[] { "/order/grouponinfo", "/order/couponinfo", "/order/gascardinfo",
				"/order/phonechargeinfo", "/order/vouchersinfo" }) {
			s.on(path, GrouponRoutes::payInfo);
		}

		// The chosen way to pay: the balance (wall 1) and/or a channel (paytype, "0" for none).
		s.on("/pay/confirmPay", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = order(u, r.p("orderid"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			if (o.getIntValue("status") != 0) {
				return Reply.fail("订单已支付，请勿重复支付");
			}
			String paytype = r.p("paytype") == null ? "" : r.p("paytype");
			boolean wall = "1".equals(r.p("wall"));
			double amount = o.getDoubleValue("amount");
			double fromWall = wall ? Math.min(amount, u.getDoubleValue("balance")) : 0;
			JSONObject oi = new JSONObject(true);
			oi.put("orderno", orderno(o));
			oi.put("amount", amount);
			oi.put("channelname", channelName(paytype));
			oi.put("channelLogo", "/img/pay_" + paytype + ".png");
			oi.put("wallPayAmount", round(fromWall));
			oi.put("linePayAmount", round(amount - fromWall));
			JSONObject d = new JSONObject(true);
			d.put("orderinfo", oi);
			d.put("cardinfo", "");
			d.put("paytype", "0".equals(paytype) ? "" : paytype);
			d.put("wall", String.valueOf(wall));
			return Reply.ok(d);
		});

		// Pays: the balance pays all (paytype "0") with the pay password, or a channel is asked,
		// whose stand-ins answer unpaid (status 3 hands the app the channel's pay data, status 4
		// sends it to the bank-card page).
		s.on("/pay/subpay", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = order(u, r.p("orderid"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			if (o.getIntValue("status") != 0) {
				return Reply.fail("订单已支付，请勿重复支付");
			}
			String paytype = r.p("paytype") == null ? "" : r.p("paytype");
			boolean wall = "1".equals(r.p("wall"));
			if (wall) {
				String pw = u.getString("paypasswd");
				if (pw == null || pw.isEmpty()) {
					return Reply.fail("请先设置支付密码");
				}
				if (!pw.equals(r.p("paypwd"))) {
					return Reply.fail("支付密码错误");
				}
			}
			JSONObject d = new JSONObject(true);
			if ("0".equals(paytype) || paytype.isEmpty()) {
				if (!wall) {
					return Reply.fail("请选择支付渠道");
				}
				double amount = o.getDoubleValue("amount");
				if (u.getDoubleValue("balance") < amount) {
					return Reply.fail("余额不足");
				}
				u.put("balance", round(u.getDoubleValue("balance") - amount));
				paid(o);
				d.put("status", 2);
				return Reply.ok(d);
			}
			if ("unionfast".equals(paytype)) {
				// Bank card: the app asks for the card (BackCardActivity), whose bank page ends unpaid.
				d.put("status", 4);
				return Reply.ok(d);
			}
			d.put("status", 3);
			if ("unionapp".equals(paytype)) {
				JSONObject p = new JSONObject(true);
				p.put("tn", "TN" + o.getString("orderid") + now());
				d.put("payurl", p);
			} else if ("wechatapp".equals(paytype)) {
				JSONObject p = new JSONObject(true);
				p.put("appid", "wxstub");
				p.put("mchid", "0");
				p.put("prepayid", "WX" + o.getString("orderid"));
				p.put("noncestr", Long.toHexString(now()));
				p.put("timestamp", String.valueOf(now()));
				p.put("sign", Db.md5(o.getString("orderid")));
				d.put("payurl", p);
			} else {
				d.put("payurl", "/page/pay.html");
			}
			return Reply.ok(d);
		});

		// The bank's SMS code for a card payment, sent to the user's mobile.
		s.on("/pay/sendBankCode", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			if (order(u, r.p("orderid")) == null) {
				return Reply.fail("订单不存在");
			}
			Db.sendSms(u.getString("mobile"));
			return Reply.code(100, "验证码已发送");
		});

		// Whether the order is paid now: 2 paid, 3 not paid.
		s.on("/pay/timecheck", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = order(u, r.p("orderid"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			JSONObject d = new JSONObject(true);
			d.put("status", o.getIntValue("status") == 0 ? 3 : 2);
			return Reply.ok(d);
		});

		// A paid order and its tickets (read at the top level, next to code).
		s.on("/ticket/success", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = order(u, r.p("orderid"));
			if (o == null || o.getIntValue("status") == 0) {
				return Reply.fail("订单未支付");
			}
			JSONObject res = Reply.ok();
			JSONObject oi = new JSONObject(true);
			oi.put("orderno", orderno(o));
			oi.put("totalamount", o.get("amount"));
			oi.put("time", o.get("paytime"));
			res.put("orderInfo", oi);
			JSONArray list = new JSONArray();
			for (JSONObject t : tickets(o)) {
				JSONObject ti = new JSONObject(true);
				ti.put("sn", t.get("code"));
				ti.put("password", t.get("passwd"));
				list.add(ti);
			}
			res.put("ticketList", list);
			return res;
		});

		// My orders of an ordertype (LISTS) and a state (0 all, 1 unpaid, 2 paid, 3 refund);
		// deleted orders are not listed, cancelled ones only in the top-up and fuel-card records.
		s.on("/userorder/orderlist", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			int ordertype = r.i("ordertype", 3);
			List<String> kinds = Arrays.asList(ordertype >= 0 && ordertype < LISTS.length ? LISTS[ordertype] : new String[0]);
			boolean topup = ordertype == 6 || ordertype == 7;
			int state = r.i("status", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = Db.orders.size() - 1; i >= 0; i--) {
				JSONObject o = Db.orders.get(i);
				int st = o.getIntValue("status");
				if (!u.getString("userid").equals(o.getString("userid")) || (st == 2 && !topup) || o.getBooleanValue("deleted")
						|| !kinds.contains(o.getString("type"))) {
					continue;
				}
				if ((state == 1 && st != 0) || (state == 2 && st != 1) || (state == 3 && st != 3 && st != 4)) {
					continue;
				}
				list.add(topup ? topupItem(o) : listItem(o, orderType(o.getString("type"))));
			}
			return Reply.ok(Reply.page(list, r));
		});

		// Cancels an unpaid order.
		s.on("/usercenter/cancleorder", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = order(u, r.p("orderid"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			if (o.getIntValue("status") != 0) {
				return Reply.fail("该订单不能取消");
			}
			o.put("status", 2);
			return Reply.code(100, "订单已取消");
		});

		// Deletes an order that is not paid (unpaid, cancelled) or whose refund is done.
		s.on("/userorder/delorder", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = order(u, r.p("orderid"));
			if (o == null) {
				return Reply.fail("订单不存在");
			}
			int st = o.getIntValue("status");
			if (st == 1 || st == 3) {
				return Reply.fail("该订单不能删除");
			}
			o.put("deleted", true);
			return Reply.code(100, "订单已删除");
		});

		// The refund form: the order's tickets and the reasons.
		s.on("/userorder/refundinfo", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = order(u, r.p("orderid"));
			if (o == null || o.getIntValue("status") == 0 || o.getIntValue("status") == 2) {
				return Reply.fail("该订单不能退款");
			}
			JSONArray ts = new JSONArray();
			for (JSONObject t : tickets(o)) {
				JSONObject ti = new JSONObject(true);
				ti.put("id", t.get("ticketid"));
				ti.put("sn", t.get("code"));
				ti.put("status", new int[] { 1, 4, 6, 7 }[t.getIntValue("status")]);
				ti.put("price", t.get("price"));
				ts.add(ti);
			}
			JSONArray reasons = new JSONArray();
			for (int i = 0; i < REASONS.length; i++) {
				JSONObject re = new JSONObject(true);
				re.put("reasonid", String.valueOf(i + 1));
				re.put("reasoninfo", REASONS[i]);
				reasons.add(re);
			}
			JSONObject d = new JSONObject(true);
			d.put("ticket", ts);
			d.put("reason", reasons);
			return Reply.ok(d);
		});

		// Applies for the refund of unused tickets (ids comma separated) of the order.
		s.on("/userorder/refundapply", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = order(u, r.p("orderid"));
			if (o == null || o.getIntValue("status") != 1) {
				return Reply.fail("该订单不能退款");
			}
			String ids = r.p("ticketid") == null ? "" : r.p("ticketid");
			List<JSONObject> chosen = new ArrayList<JSONObject>();
			for (JSONObject t : tickets(o)) {
				for (String id : ids.split(",")) {
					if (id.equals(t.getString("ticketid"))) {
						if (t.getIntValue("status") != 0) {
							return Reply.fail("所选券不能退款");
						}
						chosen.add(t);
					}
				}
			}
			if (chosen.isEmpty()) {
				return Reply.fail("请选择要退款的券");
			}
			if (r.p("reasonid") == null || r.p("reasonid").isEmpty()) {
				return Reply.fail("请选择退款原因");
			}
			double amount = 0;
			JSONArray tids = new JSONArray();
			for (JSONObject t : chosen) {
				t.put("status", 2);
				amount += t.getDoubleValue("price");
				tids.add(t.getString("ticketid"));
			}
			JSONObject re = new JSONObject(true);
			re.put("id", "R" + o.getString("orderid"));
			re.put("amount", round(amount));
			re.put("tickets", tids);
			re.put("reasonid", r.p("reasonid"));
			re.put("reason", r.p("reason"));
			re.put("addtime", now());
			re.put("status", 1);
			re.put("accounttime", "1-3个工作日");
			o.put("refund", re);
			o.put("status", 3);
			return Reply.code(100, "退款申请已提交");
		});

		// The order's refund.
		s.on("/userorder/refunddetail", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = order(u, r.p("orderid"));
			if (o == null || o.getJSONObject("refund") == null) {
				return Reply.fail("暂无退款信息");
			}
			JSONObject d = new JSONObject(true);
			d.put("refund", o.getJSONObject("refund"));
			d.put("refundtime", 3);
			return Reply.ok(d);
		});

		// Cancels a refund not yet done: its tickets are unused again, the order paid.
		s.on("/userorder/cancelrefund", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			for (JSONObject o : Db.orders) {
				JSONObject re = o.getJSONObject("refund");
				if (re == null || !re.getString("id").equals(r.p("refundid")) || !u.getString("userid").equals(o.getString("userid"))) {
					continue;
				}
				if (re.getIntValue("status") != 1) {
					return Reply.fail("该退款不能取消");
				}
				for (JSONObject t : tickets(o)) {
					if (re.getJSONArray("tickets").contains(t.getString("ticketid"))) {
						t.put("status", 0);
					}
				}
				o.remove("refund");
				o.put("status", 1);
				return Reply.code(100, "退款已取消");
			}
			return Reply.fail("退款不存在");
		});
	}

	/** The pay screen's order: number, amount, the user's balance, pay password set, channels. */
	private static Object payInfo(Req r) {
		JSONObject u = Db.user(r);
		if (u == null) {
			return Reply.unauth();
		}
		JSONObject o = order(u, r.p("orderid"));
		if (o == null) {
			return Reply.fail("订单不存在");
		}
		if (o.getIntValue("status") != 0) {
			return Reply.fail("订单已支付，请勿重复支付");
		}
		boolean set = u.getString("paypasswd") != null && !u.getString("paypasswd").isEmpty();
		JSONObject d = new JSONObject(true);
		d.put("orderno", orderno(o));
		d.put("amount", o.get("amount"));
		d.put("balance", u.getDoubleValue("balance"));
		d.put("iswallectsetpasswd", set);
		d.put("isSetPasswd", String.valueOf(set));
		JSONArray ch = new JSONArray();
		for (String alias : new String[] { "unionapp", "wechatapp", "unionfast" }) {
			JSONObject c = new JSONObject(true);
			c.put("channelname", channelName(alias));
			c.put("channelalias", alias);
			c.put("logo", "/img/pay_" + alias + ".png");
			c.put("cardno", "");
			c.put("cardid", "");
			ch.add(c);
		}
		d.put("paychannels", ch);
		return Reply.ok(d);
	}

	/** Marks the order paid and makes one ticket a unit for a groupon or coupon order. */
	private static void paid(JSONObject o) {
		o.put("status", 1);
		o.put("paytime", now());
		String type = o.getString("type");
		if ("voucher".equals(type)) {
			CouponRoutes.bought(o);
		}
		if (!"groupon".equals(type) && !"coupon".equals(type)) {
			return;
		}
		int num = Math.max(1, o.getIntValue("num"));
		for (int i = 0; i < num; i++) {
			int id = Db.ticketSeq.incrementAndGet();
			JSONObject t = new JSONObject(true);
			t.put("ticketid", String.valueOf(id));
			t.put("orderid", o.getString("orderid"));
			t.put("userid", o.getString("userid"));
			t.put("type", type);
			t.put("code", String.format("%012d", 880000000000L + id));
			t.put("passwd", String.format("%06d", (id * 7919) % 1000000));
			t.put("status", 0);
			t.put("title", o.get("title"));
			t.put("shopid", o.get("shopid"));
			t.put("pid", o.get("pid"));
			t.put("couponid", o.get("couponid"));
			t.put("price", round(o.getDoubleValue("amount") / num));
			t.put("created", now());
			Db.tickets.add(t);
		}
	}

	private static JSONObject listItem(JSONObject o, int ot) {
		int st = o.getIntValue("status");
		JSONObject it = new JSONObject(true);
		it.put("orderid", o.getIntValue("orderid"));
		it.put("orderno", orderno(o));
		it.put("amount", o.get("amount"));
		it.put("time", o.get("created"));
		it.put("status", st == 0 ? 0 : 1);
		it.put("ordertype", ot);
		int unused = 0;
		for (JSONObject t : tickets(o)) {
			if (t.getIntValue("status") == 0) {
				unused++;
			}
		}
		it.put("ticketnum", unused);
		if (st == 3 || st == 4) {
			it.put("isrefund", 2);
			it.put("statusname", st == 3 ? "退款中" : "已退款");
		}
		JSONObject de = new JSONObject(true);
		de.put("orderid", o.getString("orderid"));
		de.put("pic", o.get("thumb"));
		de.put("subject", o.get("title"));
		de.put("num", o.get("num"));
		de.put("price", o.get("price"));
		de.put("pid", o.get("pid"));
		JSONArray detail = new JSONArray();
		detail.add(de);
		it.put("detail", detail);
		return it;
	}

	/**
	 * A row of the top-up and fuel-card records (MobilelogListItem, JiayoukalogListItem); their
	 * status: 0 unpaid, 1 done, 2 refunded, 3 cancelled, 5 refunding.
	 */
	private static JSONObject topupItem(JSONObject o) {
		JSONObject it = new JSONObject(true);
		it.put("orderid", o.getString("orderid"));
		it.put("img", o.get("img"));
		it.put("remobile", o.get("remobile"));
		it.put("area", o.get("area"));
		it.put("type", o.get("mobiletype"));
		it.put("cardno", o.get("cardno"));
		it.put("cardname", o.get("cardname"));
		it.put("totalamount", WalletRoutes.money(o.getDoubleValue("totalamount")));
		it.put("time", o.get("created"));
		it.put("status", new int[] { 0, 1, 3, 5, 2 }[o.getIntValue("status")]);
		it.put("detail", o.get("detail"));
		return it;
	}

	static int orderType(String type) {
		for (int i = 0; i < TYPES.length; i += 2) {
			if (TYPES[i].equals(type)) {
				return Integer.parseInt(TYPES[i + 1]);
			}
		}
		return 0;
	}

	/** Member prices (sub_type 1..3, bronze to gold) of the deal. */
	private static JSONArray levelPrices(JSONObject g) {
		JSONArray a = new JSONArray();
		JSONArray p = g.getJSONArray("userprices");
		for (int i = 0; p != null && i < p.size(); i++) {
			JSONObject e = new JSONObject(true);
			e.put("id", g.getIntValue("pid") * 10 + i + 1);
			e.put("sub_type", i + 1);
			e.put("prices", p.getDoubleValue(i));
			e.put("max", maxNum(g));
			a.add(e);
		}
		return a;
	}

	/** The Long card's channel price (sub_type 1) of the deal, if it has one. */
	private static JSONArray channelPrices(JSONObject g) {
		JSONArray a = new JSONArray();
		if (g.getDoubleValue("dragonprice") > 0) {
			JSONObject e = new JSONObject(true);
			e.put("id", g.getIntValue("pid") * 10 + 4);
			e.put("sub_type", 1);
			e.put("name", "龙卡支付");
			e.put("prices", g.getDoubleValue("dragonprice"));
			e.put("max", maxNum(g));
			a.add(e);
		}
		return a;
	}

	private static double unitPrice(JSONObject g, JSONObject u, int priceid) {
		JSONArray all = levelPrices(g);
		all.addAll(channelPrices(g));
		for (int i = 0; i < all.size(); i++) {
			if (all.getJSONObject(i).getIntValue("id") == priceid) {
				return all.getJSONObject(i).getDoubleValue("prices");
			}
		}
		JSONArray p = g.getJSONArray("userprices");
		int level = u.getIntValue("level");
		if (level > 0 && p != null && level <= p.size()) {
			return p.getDoubleValue(level - 1);
		}
		return g.getDoubleValue("price");
	}

	private static int maxNum(JSONObject g) {
		return Math.min(50, g.getIntValue("reserve"));
	}

	/** An unused voucher of the user by its id (vouchersid or id). */
	private static JSONObject voucher(JSONObject u, String vid) {
		for (JSONObject v : Db.vouchers) {
			if (u.getString("userid").equals(v.getString("userid")) && v.getIntValue("status") == 0
					&& (vid.equals(v.getString("vouchersid")) || vid.equals(v.getString("id")))) {
				return v;
			}
		}
		return null;
	}

	private static JSONObject order(JSONObject u, String orderid) {
		for (JSONObject o : Db.orders) {
			if (o.getString("orderid").equals(orderid) && u.getString("userid").equals(o.getString("userid"))) {
				return o;
			}
		}
		return null;
	}

	private static List<JSONObject> tickets(JSONObject o) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject t : Db.tickets) {
			if (o.getString("orderid").equals(t.getString("orderid"))) {
				l.add(t);
			}
		}
		return l;
	}

	private static String orderno(JSONObject o) {
		return o.getString("orderno") != null ? o.getString("orderno") : o.getString("orderid");
	}

	private static String channelName(String alias) {
		return "unionapp".equals(alias) ? "银联支付" : "wechatapp".equals(alias) ? "微信支付"
				: "unionfast".equals(alias) ? "银行卡快捷支付" : "余额支付";
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
