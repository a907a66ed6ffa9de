// Stub server standing in for the app's backend: routes of the Coupon area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Coupons (detail, branches, order), tickets of the user (from Db.tickets), vouchers (sold ones in
 * stubdata/vouchers.json; the user's in Db.vouchers, added by code), events (week deals) and the
 * co-branded card page. The vouchers of stubdata/coupon_seed.json are put into Db.vouchers at each
 * reset.
 */
final class CouponRoutes {

	private CouponRoutes() {
	}

	static void register(StubServer s) {
		// Area: coupons and vouchers (coupon detail and branches, coupon orders, my tickets, KFC and co-branded cards, vouchers).

		s.on("/coupon/couponshow", r -> {
			JSONObject c = product(r.p("couponid"));
			if (c == null) {
				return Reply.fail("优惠券不存在");
			}
			return Reply.ok(show(c, r, "4"));
		});

		// Shops (and branches) of a coupon: city=0 gives the cities, city=1 the shops of the
		// city, area and street.
		s.on("/coupon/getshoplist", r -> {
			JSONObject c = Db.find("coupons", "id", r.p("couponid"));
			if (c == null) {
				c = Db.find("events", "id", r.p("couponid"));
			}
			if (c == null) {
				return Reply.fail("优惠券不存在");
			}
			List<JSONObject> places = places(c);
			JSONObject data = new JSONObject(true);
			if (r.i("city", 0) == 0) {
				JSONArray cities = new JSONArray();
				List<Integer> seen = new ArrayList<Integer>();
				for (JSONObject p : places) {
					if (!seen.contains(p.getIntValue("city_id"))) {
						seen.add(p.getIntValue("city_id"));
						JSONObject city = new JSONObject(true);
						city.put("cityid", p.getIntValue("city_id"));
						city.put("cityname", p.getString("cityname"));
						cities.add(city);
					}
				}
				data.put("city", cities);
				return Reply.ok(data);
			}
			int city = r.i("city_id", 0), area = r.i("areaid", 0), street = r.i("streetid", 0);
			JSONArray sub = new JSONArray();
			for (JSONObject p : places) {
				if (p.getIntValue("city_id") == city && (area == 0 || p.getIntValue("area_id") == area)
						&& (street == 0 || p.getIntValue("street_id") == street)) {
					sub.add(p);
				}
			}
			if (!sub.isEmpty()) {
				JSONObject group = new JSONObject(true);
				group.put("citytotal", sub.size());
				group.put("sub", sub);
				JSONArray shoplist = new JSONArray();
				shoplist.add(group);
				data.put("shoplist", shoplist);
			}
			return Reply.ok(data);
		});

		// Areas and streets of the city where the coupon has shops: data {"allarea":[{areaid,
		// areaname, street:[{streetid, streetname}]}]}, "不限" first.
		s.on("/coupon/getcouponarea", r -> {
			JSONObject c = Db.find("coupons", "id", r.p("couponid"));
			if (c == null) {
				c = Db.find("events", "id", r.p("couponid"));
			}
			if (c == null) {
				return Reply.fail("优惠券不存在");
			}
			int city = r.i("city_id", 0);
			JSONArray areas = new JSONArray();
			for (JSONObject p : places(c)) {
				if (p.getIntValue("city_id") != city) {
					continue;
				}
				JSONObject area = null;
				for (int i = 0; i < areas.size(); i++) {
					if (areas.getJSONObject(i).getIntValue("areaid") == p.getIntValue("area_id")) {
						area = areas.getJSONObject(i);
					}
				}
				if (area == null) {
					area = new JSONObject(true);
					area.put("areaid", p.getIntValue("area_id"));
					area.put("areaname", p.getString("areaname"));
					JSONArray streets = new JSONArray();
					streets.add(street(0, "不限"));
					area.put("street", streets);
					areas.add(area);
				}
				JSONArray streets = area.getJSONArray("street");
				boolean has = false;
				for (int i = 0; i < streets.size(); i++) {
					has |= streets.getJSONObject(i).getIntValue("streetid") == p.getIntValue("street_id");
				}
				if (!has) {
					streets.add(street(p.getIntValue("street_id"), p.getString("streetname")));
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("allarea", areas);
			return Reply.ok(data);
		});

		s.on("/shoppingcart/couponconfirm", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject c = product(r.p("couponid"));
			if (c == null) {
				return Reply.fail("优惠券不存在");
			}
			JSONObject info = new JSONObject(true);
			info.put("imgurl", c.getString("imgurl"));
			info.put("title", c.getString("title"));
			JSONObject data = new JSONObject(true);
			data.put("info", info);
			data.put("buyrules", buyrules(u, c.getDoubleValue("sellprice"), favPrice(c, r.p("priceid"))));
			return Reply.ok(data);
		});

		s.on("/order/savecouponorder", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject c = product(r.p("couponid"));
			if (c == null) {
				return Reply.fail("优惠券不存在");
			}
			double price = c.getDoubleValue("sellprice");
			Double fav = favPrice(c, r.p("priceid"));
			if (fav != null) {
				price = fav;
			}
			JSONObject o = order(u, "coupon", c.getString("title"), r.i("num", 1), price, r.p("vouchersid"));
			if (o == null) {
				return Reply.fail("抵用券不可用");
			}
			o.put("couponid", c.getIntValue("id"));
			o.put("imgurl", c.getString("imgurl"));
			o.put("shopid", c.containsKey("shopids") ? c.getJSONArray("shopids").getIntValue(0) : c.getIntValue("shopid"));
			o.put("endtime", c.getLongValue("endtime"));
			return Reply.ok(orderid(o));
		});

		// Vouchers sold: detail.
		s.on("/vouchers/show", r -> {
			JSONObject v = Db.find("vouchers", "id", r.p("id"));
			if (v == null) {
				return Reply.fail("抵用券不存在");
			}
			JSONObject info = (JSONObject) v.clone();
			info.put("stock", String.valueOf(v.getIntValue("stock")));
			JSONObject checkinfo = new JSONObject(true);
			checkinfo.put("sellprice", v.getDoubleValue("sellprice"));
			checkinfo.put("markprice", v.getDoubleValue("markprice"));
			checkinfo.put("starttime", v.getLongValue("starttime"));
			checkinfo.put("endtime", v.getLongValue("endtime"));
			checkinfo.put("introduce", v.getString("introduce"));
			info.put("checkinfo", checkinfo);
			info.put("url", "");
			JSONObject data = new JSONObject(true);
			data.put("info", info);
			// What the voucher gives (DYQDetailActivity's Detaillist): one voucher of its name,
			// valid to its end time (vtimetype 1).
			JSONObject content = new JSONObject(true);
			content.put("name", v.getString("name"));
			content.put("num", "1");
			content.put("vtimetype", "1");
			content.put("vuseendtime", v.getLongValue("endtime"));
			JSONArray vouchers = new JSONArray();
			vouchers.add(content);
			info.put("vouchers", vouchers);
			return Reply.ok(data);
		});

		s.on("/shoppingcart/vouchersconfirm", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject v = Db.find("vouchers", "id", r.p("id"));
			if (v == null) {
				return Reply.fail("抵用券不存在");
			}
			JSONObject info = new JSONObject(true);
			info.put("img", v.getString("img"));
			info.put("name", v.getString("name"));
			JSONObject data = new JSONObject(true);
			data.put("info", info);
			data.put("buyrules", buyrules(u, v.getDoubleValue("sellprice"), null));
			data.put("isvouchers", 0);
			return Reply.ok(data);
		});

		s.on("/order/savevouchers", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject v = Db.find("vouchers", "id", r.p("id"));
			if (v == null) {
				return Reply.fail("抵用券不存在");
			}
			JSONObject o = order(u, "voucher", v.getString("name"), r.i("num", 1), v.getDoubleValue("sellprice"), null);
			o.put("voucherproductid", v.getIntValue("id"));
			o.put("imgurl", v.getString("img"));
			return Reply.ok(orderid(o));
		});

		// My vouchers: unused and in time; history: used or expired.
		s.on("/vouchers/userVouchers", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			return Reply.ok(Reply.page(vouchersOf(u, false), r));
		});

		s.on("/vouchers/userhistoryvouchers", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			return Reply.ok(Reply.page(vouchersOf(u, true), r));
		});

		// Vouchers usable at payment: the user's unused ones; data is the array.
		s.on("/vouchers/getvouchers", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			List<JSONObject> list = vouchersOf(u, false);
			return Reply.ok(list.isEmpty() ? null : new JSONArray(new ArrayList<Object>(list)));
		});

		s.on("/vouchers/adduservouchers", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String pwd = r.p("pwd") == null ? "" : r.p("pwd").trim();
			for (JSONObject v : Db.vouchers) {
				if (v.getString("pwd").equalsIgnoreCase(pwd)) {
					if (!"".equals(v.getString("userid"))) {
						return Reply.fail("该抵用券已被绑定");
					}
					v.put("userid", u.getString("userid"));
					return Reply.code(100, "添加成功");
				}
			}
			return Reply.fail("抵用券密码错误");
		});

		s.on("/explain/vouexplain", r -> {
			JSONObject data = new JSONObject(true);
			data.put("explain", "/page/vouexplain");
			return Reply.ok(data);
		});

		// My coupon tickets (QlTicketActivity): data {lists, page, limit, total}.
		s.on("/usercenter/couponlist", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject page = Reply.page(ticketsOf(u, -1, -1), r);
			page.put("lists", page.remove("list"));
			return Reply.ok(page);
		});

		// Tickets by type (TicketActivity reads the page at the top level).
		s.on("/usercenter/ticket", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			int type = r.i("tickettype", 0);
			JSONObject page = Reply.page(ticketsOf(u, type == 0 ? -1 : type, r.i("status", 0) == 0 ? -1 : r.i("status", 0)), r);
			JSONObject o = Reply.ok(page);
			o.put("list", page.get("list"));
			o.put("pageSize", page.get("limit"));
			o.put("pageIndex", page.get("page"));
			o.put("total", page.get("total"));
			return o;
		});

		s.on("/ticket/ticketcode", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			for (JSONObject t : ticketsOf(u, -1, -1)) {
				if (t.getString("id").equals(r.p("ticketid"))) {
					JSONObject data = (JSONObject) t.clone();
					data.put("img", "/img/code" + t.getString("sn") + ".png");
					data.put("typename", t.getIntValue("type") == 5 ? "肯德基券" : "优惠券");
					return Reply.ok(data);
				}
			}
			return Reply.fail("券不存在");
		});

		s.on("/usercenter/ticketinfo", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			for (JSONObject t : ticketsOf(u, -1, -1)) {
				if (t.getString("id").equals(r.p("ticketid"))) {
					JSONObject o = orderOf(t.getString("orderid"));
					JSONObject info = (JSONObject) t.clone();
					info.put("orderno", t.getString("orderid"));
					info.put("mobile", u.getString("mobile"));
					JSONObject data = new JSONObject(true);
					data.put("ticketinfo", info);
					data.put("order", o);
					return Reply.ok(data);
				}
			}
			return Reply.fail("券不存在");
		});

		// Detail of one of the user's coupon or voucher orders, with its tickets.
		s.on("/userorder/detail", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject o = orderOf(r.p("orderid"));
			if (o == null || !u.getString("userid").equals(o.getString("userid"))) {
				return Reply.fail("订单不存在");
			}
			// Top-up and fuel-card orders (TopupRoutes) hold their own ordertype, totalamount,
			// orderDetail and saveinfo.
			boolean topup = "mobile".equals(o.getString("type")) || "gas".equals(o.getString("type"));
			JSONObject info = new JSONObject(true);
			info.put("ordertype", topup ? o.getIntValue("ordertype") : GrouponRoutes.orderType(o.getString("type")));
			// QlTicketDetailActivity: 0 unpaid, 1 done (tickets listed, a refund under way shows on
			// its tickets), 2 refunded, 3 cancelled.
			info.put("status", topup ? o.getIntValue("status") : new int[] { 0, 1, 3, 1, 2 }[o.getIntValue("status")]);
			info.put("time", o.getLongValue("created"));
			info.put("paytime", o.getLongValue("paytime"));
			info.put("orderno", o.containsKey("orderno") ? o.getString("orderno") : o.getString("orderid"));
			info.put("mobile", u.getString("mobile"));
			info.put("productnum", String.valueOf(o.getIntValue("num")));
			info.put("totalamount", topup ? o.getDoubleValue("totalamount") : o.getDoubleValue("price") * o.getIntValue("num"));
			info.put("amount", o.getDoubleValue("amount"));
			info.put("paytypename", o.getIntValue("status") == 1 ? "余额支付" : "未支付");
			info.put("walletamount", o.getIntValue("status") == 1 ? o.getDoubleValue("amount") : 0);
			info.put("linepayamount", 0);
			JSONArray saveinfo = topup ? o.getJSONArray("saveinfo") : new JSONArray();
			if (o.getDoubleValue("vouchermoney") > 0) {
				JSONObject save = new JSONObject(true);
				save.put("detail", "抵用券抵扣" + o.getDoubleValue("vouchermoney") + "元");
				saveinfo.add(save);
			}
			info.put("saveinfo", saveinfo);
			if (topup) {
				JSONObject data = new JSONObject(true);
				data.put("isRefund", "0");
				data.put("orderInfo", info);
				data.put("orderDetail", o.getJSONArray("orderDetail"));
				data.put("saveinfo", saveinfo);
				return Reply.ok(data);
			}
			JSONArray tickets = new JSONArray();
			boolean refund = false;
			for (JSONObject t : ticketsOf(u, -1, -1)) {
				if (t.getString("orderid").equals(o.getString("orderid"))) {
					tickets.add(t);
					refund |= o.getIntValue("status") == 1 && t.getIntValue("status") == 1;
				}
			}
			JSONObject item = new JSONObject(true);
			item.put("pic", o.containsKey("thumb") ? o.getString("thumb") : o.getString("imgurl"));
			item.put("subject", o.getString("title"));
			item.put("price", o.getDoubleValue("price"));
			item.put("num", o.getIntValue("num"));
			item.put("couponid", o.getIntValue("couponid"));
			item.put("grouponid", o.getIntValue("pid"));
			JSONArray detail = new JSONArray();
			detail.add(item);
			JSONObject data = new JSONObject(true);
			data.put("isRefund", String.valueOf(refund));
			data.put("orderInfo", info);
			data.put("ticket", tickets.isEmpty() ? null : tickets);
			data.put("orderDetail", detail);
			data.put("saveinfo", saveinfo);
			return Reply.ok(data);
		});

		// Events (week deals) of the city, by week day ("week" 0 = all).
		s.on("/zhappy/gethappylist", r -> {
			int city = r.i("city_id", 0), week = r.i("week", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("events")) {
				JSONObject e = (JSONObject) o;
				if (e.getIntValue("city_id") == city && (week == 0 || e.getIntValue("week") == week)) {
					list.add(e);
				}
			}
			return Reply.ok(Reply.page(list, r));
		});

		s.on("/zhappy/zhappyshow", r -> {
			JSONObject e = Db.find("events", "id", r.p("couponid"));
			if (e == null) {
				return Reply.fail("活动不存在");
			}
			JSONObject data = show(e, r, "5");
			JSONArray week = new JSONArray();
			week.add(e);
			data.put("week", week);
			return Reply.ok(data);
		});

		// Co-branded card page: banner (ads of the alias), week deals, card shops.
		s.on("/ad/getchannelList", r -> {
			int city = r.i("city_id", 0);
			JSONArray top = new JSONArray();
			JSONArray channel = new JSONArray();
			for (Object o : Db.data("ads")) {
				JSONObject a = (JSONObject) o;
				if (a.getIntValue("city_id") == city && String.valueOf(a.getString("alias")).equals(r.p("alias"))) {
					top.add(a);
					JSONObject c = (JSONObject) a.clone();
					c.put("name", a.getString("title"));
					c.put("des", a.getString("title"));
					channel.add(c);
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("top", top.isEmpty() ? null : top);
			data.put("channel", channel.isEmpty() ? null : channel);
			return Reply.ok(data);
		});

		s.on("/coupon/getccbList", r -> {
			int city = r.i("city_id", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("events")) {
				JSONObject e = (JSONObject) o;
				if (e.getIntValue("city_id") == city && e.getJSONArray("favinfo") != null && !e.getJSONArray("favinfo").isEmpty()) {
					JSONObject item = (JSONObject) e.clone();
					item.put("shopcount", places(e).size());
					list.add(item);
				}
			}
			for (Object o : Db.data("coupons")) {
				JSONObject c = (JSONObject) o;
				if (c.getIntValue("city_id") == city && c.getJSONArray("favinfo") != null && !c.getJSONArray("favinfo").isEmpty()) {
					JSONObject item = (JSONObject) c.clone();
					item.put("shopcount", HomeRoutes.shopCount(c.getJSONArray("shopids"), city));
					list.add(item);
				}
			}
			return Reply.ok(Reply.page(list, r));
		});

		s.on("/shop/cardshop", r -> {
			int city = r.i("city_id", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("shops")) {
				JSONObject shop = (JSONObject) o;
				if (shop.getIntValue("city_id") == city && shop.getJSONArray("isbcard") != null && !shop.getJSONArray("isbcard").isEmpty()) {
					JSONObject item = new JSONObject(true);
					item.put("shopid", shop.getIntValue("id"));
					item.put("logo", shop.getString("logo"));
					item.put("subject", shop.getString("subject"));
					item.put("type", String.valueOf(shop.getIntValue("type")));
					JSONObject rule = new JSONObject(true);
					rule.put("title", shop.getJSONArray("isbcard").getJSONObject(0).getString("showrules"));
					JSONArray rules = new JSONArray();
					rules.add(rule);
					JSONObject favinfo = new JSONObject(true);
					favinfo.put("list", rules);
					item.put("favinfo", favinfo);
					list.add(item);
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("list", list);
			return Reply.ok(data);
		});
	}

	/** The vouchers of stubdata/coupon_seed.json into Db.vouchers; Db.reset() calls it. */
	static void seed() {
		for (Object x : Db.data("coupon_seed")) {
			JSONObject v = (JSONObject) ((JSONObject) x).clone();
			v.put("id", String.valueOf(Db.voucherSeq.incrementAndGet()));
			Db.vouchers.add(v);
		}
	}

	/** A paid voucher order: num vouchers of the product, each with its own code, into the user's vouchers. */
	static void bought(JSONObject o) {
		JSONObject p = Db.find("vouchers", "id", o.getString("voucherproductid"));
		if (p == null) {
			return;
		}
		for (int i = 0; i < Math.max(1, o.getIntValue("num")); i++) {
			JSONObject v = new JSONObject(true);
			v.put("id", String.valueOf(Db.voucherSeq.incrementAndGet()));
			v.put("name", p.getString("name"));
			v.put("price", p.getBigDecimal("markprice"));
			v.put("pwd", "DY" + o.getString("orderid") + v.getString("id"));
			v.put("userid", o.getString("userid"));
			v.put("status", 0);
			v.put("description", p.getString("summary"));
			v.put("minamount", 0);
			v.put("starttime", p.getLongValue("starttime"));
			v.put("endtime", p.getLongValue("endtime"));
			v.put("orderid", o.getString("orderid"));
			Db.vouchers.add(v);
		}
	}

	/** The user's vouchers: unused and in time, or (history) used or expired. */
	private static List<JSONObject> vouchersOf(JSONObject u, boolean history) {
		long now = System.currentTimeMillis() / 1000;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject v : Db.vouchers) {
			if (!u.getString("userid").equals(v.getString("userid"))) {
				continue;
			}
			boolean old = v.getIntValue("status") != 0 || v.getLongValue("endtime") < now;
			if (old == history) {
				list.add(v);
			}
		}
		return list;
	}

	/**
	 * The user's tickets as the ticket screens read them: id, sn, password, subject, type (3 group
	 * buy, 7 coupon), tickettype, status (1 unused, 4 used, 6 refunding, 7 refunded), endtime,
	 * orderid, shopcount.
	 */
	private static List<JSONObject> ticketsOf(JSONObject u, int type, int status) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject t : Db.tickets) {
			if (!u.getString("userid").equals(t.getString("userid"))) {
				continue;
			}
			JSONObject o = orderOf(t.getString("orderid"));
			int ttype = o != null && "coupon".equals(o.getString("type")) ? 7 : 3;
			int tstatus = new int[] { 1, 4, 6, 7 }[t.getIntValue("status")];
			if ((type >= 0 && ttype != type) || (status >= 0 && tstatus != status)) {
				continue;
			}
			JSONObject v = new JSONObject(true);
			v.put("id", t.getString("ticketid"));
			v.put("sn", t.getString("code"));
			v.put("password", t.getString("passwd"));
			v.put("subject", t.getString("title"));
			v.put("type", ttype);
			v.put("tickettype", ttype);
			v.put("status", tstatus);
			v.put("orderid", t.getIntValue("orderid"));
			v.put("endtime", o == null ? 0 : o.getLongValue("endtime"));
			JSONObject c = o == null ? null : Db.find("coupons", "id", o.getString("couponid"));
			v.put("shopcount", String.valueOf(c == null ? 1 : HomeRoutes.shopCount(c.getJSONArray("shopids"), c.getIntValue("city_id"))));
			list.add(v);
		}
		return list;
	}

	private static JSONObject orderOf(String orderid) {
		for (JSONObject o : Db.orders) {
			if (o.getString("orderid").equals(orderid)) {
				return o;
			}
		}
		return null;
	}

	/** A coupon, or an event (week deals are bought as coupons). */
	private static JSONObject product(String id) {
		JSONObject c = Db.find("coupons", "id", id);
		return c != null ? c : Db.find("events", "id", id);
	}

	/** The card price of the chosen channel (favinfo cardid), or null for the plain price. */
	private static Double favPrice(JSONObject c, String priceid) {
		JSONArray fav = c.getJSONArray("favinfo");
		if (fav != null && priceid != null) {
			for (int i = 0; i < fav.size(); i++) {
				if (priceid.equals(fav.getJSONObject(i).getString("cardid"))) {
					return fav.getJSONObject(i).getDoubleValue("price");
				}
			}
		}
		return null;
	}

	private static JSONObject buyrules(JSONObject u, double price, Double fav) {
		JSONObject buyrules = new JSONObject(true);
		buyrules.put("price", String.format("%.2f", price));
		buyrules.put("mobile", u.getString("mobile") == null ? "" : u.getString("mobile"));
		buyrules.put("maxNum", 10);
		if (fav != null) {
			JSONObject rules = new JSONObject(true);
			rules.put("rules", "持卡优惠价");
			rules.put("price", fav);
			rules.put("maxNum", 10);
			buyrules.put("rules", rules);
		}
		return buyrules;
	}

	/**
	 * A new unpaid order; a voucher (of the user, unused) is marked used and taken off the amount.
	 * Null if the voucher can't be used.
	 */
	private static JSONObject order(JSONObject u, String type, String title, int num, double price, String vouchersid) {
		num = Math.max(1, num);
		double amount = price * num, off = 0;
		JSONObject voucher = null;
		if (vouchersid != null && !vouchersid.equals("") && !vouchersid.equals("0")) {
			for (JSONObject v : vouchersOf(u, false)) {
				if (v.getString("id").equals(vouchersid)) {
					voucher = v;
				}
			}
			if (voucher == null || amount < voucher.getDoubleValue("minamount")) {
				return null;
			}
			off = Math.min(amount, voucher.getDoubleValue("price"));
			voucher.put("status", 1);
		}
		JSONObject o = new JSONObject(true);
		o.put("orderid", String.valueOf(Db.orderSeq.incrementAndGet()));
		o.put("userid", u.getString("userid"));
		o.put("type", type);
		o.put("title", title);
		o.put("num", num);
		o.put("price", price);
		o.put("amount", Math.round((amount - off) * 100) / 100.0);
		o.put("vouchermoney", off);
		o.put("vouchersid", voucher == null ? "" : voucher.getString("id"));
		o.put("status", 0);
		o.put("created", System.currentTimeMillis() / 1000);
		Db.orders.add(o);
		return o;
	}

	private static JSONObject orderid(JSONObject o) {
		JSONObject data = new JSONObject(true);
		data.put("orderid", o.getIntValue("orderid"));
		data.put("amount", o.getDoubleValue("amount"));
		return data;
	}

	/** The shop and branches of a coupon (shopids) or event (shopid), flat, as branch rows. */
	private static List<JSONObject> places(JSONObject c) {
		JSONArray ids = c.getJSONArray("shopids");
		if (ids == null) {
			ids = new JSONArray();
			ids.add(c.getIntValue("shopid"));
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object id : ids) {
			JSONObject shop = Db.find("shops", "id", id);
			if (shop == null) {
				continue;
			}
			out.add(place(shop, shop));
			JSONArray branches = shop.getJSONArray("branches");
			for (int i = 0; branches != null && i < branches.size(); i++) {
				out.add(place(shop, branches.getJSONObject(i)));
			}
		}
		return out;
	}

	private static JSONObject place(JSONObject shop, JSONObject b) {
		JSONObject p = new JSONObject(true);
		p.put("shopid", b.getIntValue("id"));
		p.put("subject", b.getString("subject"));
		p.put("address", b.getString("address"));
		p.put("tel", b.getString("tel"));
		p.put("city_id", b.getIntValue("city_id"));
		p.put("cityname", shop.getString("cityname"));
		p.put("area_id", b.getIntValue("area_id"));
		p.put("areaname", b.getString("areaname"));
		p.put("street_id", b.getIntValue("street_id"));
		p.put("streetname", b.getString("streetname"));
		p.put("map_row", b.getDoubleValue("lat"));
		p.put("map_column", b.getDoubleValue("lng"));
		p.put("distance", 0);
		return p;
	}

	private static JSONObject street(int id, String name) {
		JSONObject s = new JSONObject(true);
		s.put("streetid", id);
		s.put("streetname", name);
		return s;
	}

	/**
	 * Detail of a coupon or event as QuanDetailActivity/WeekDetailActivity read it: price channels
	 * (favinfo as favpayinfo.channel), nearest shop, shop count, times and the user's state.
	 */
	private static JSONObject show(JSONObject c, Req r, String type) {
		JSONObject d = (JSONObject) c.clone();
		d.put("type", type);
		d.put("subtitle", c.getString("content"));
		d.put("rule", c.getString("content"));
		d.put("stock", "100");
		d.put("isbuy", 1);
		d.put("uptime", c.getLongValue("starttime"));
		d.put("offtime", c.getLongValue("endtime"));
		d.put("shareurl", "/page/coupon");
		List<JSONObject> places = places(c);
		d.put("count", String.valueOf(places.size()));
		d.put("shopcount", places.size());
		JSONArray channel = new JSONArray();
		JSONArray fav = c.getJSONArray("favinfo");
		for (int i = 0; fav != null && i < fav.size(); i++) {
			JSONObject ch = new JSONObject(true);
			ch.put("id", fav.getJSONObject(i).getString("cardid"));
			ch.put("name", fav.getJSONObject(i).getString("cardname"));
			ch.put("prices", fav.getJSONObject(i).getDoubleValue("price"));
			channel.add(ch);
		}
		JSONObject favpayinfo = new JSONObject(true);
		favpayinfo.put("channel", channel.isEmpty() ? null : channel);
		d.put("favpayinfo", favpayinfo);
		if (!places.isEmpty()) {
			JSONObject near = (JSONObject) places.get(0).clone();
			near.put("mobile", near.getString("tel"));
			near.put("type", 1);
			d.put("nearshop", near);
		}
		d.put("commentlist", ReviewRoutes.newest(ReviewRoutes.ofProduct("couponid", c.getIntValue("id"))));
		return d;
	}
}
