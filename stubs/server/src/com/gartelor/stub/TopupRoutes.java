// Stub server standing in for the app's backend: routes of the Topup area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Phone top-up and fuel card: products (stubdata/topup.json), speed options
 * (topupchannels.json), number segments (mobileareas.json), fuel cards and their holders
 * (gascards.json). Orders go into Db.orders with type "mobile" (ordertype 7) or "gas" (ordertype
 * 6), unpaid; the group-buy area's pay endpoints pay them from the balance. Each order also holds
 * the fields the top-up record lists and the order detail screens read.
 */
final class TopupRoutes {

	private TopupRoutes() {
	}

	static void register(StubServer s) {
		// Area: phone top-up and fuel card.
		s.on("/conservice/chargeinfo", r -> {
			JSONObject u = Db.user(r);
			JSONObject d = notices("手机充值7x24小时服务，移动、联通、电信均可充值", "mobileterms");
			d.put("list", products("mobile", 0));
			// The numbers the user topped up before, newest first.
			Map<String, JSONObject> nos = new LinkedHashMap<String, JSONObject>();
			for (int i = Db.orders.size() - 1; u != null && i >= 0; i--) {
				JSONObject o = Db.orders.get(i);
				if ("mobile".equals(o.getString("type")) && u.getString("userid").equals(o.getString("userid"))
						&& !nos.containsKey(o.getString("remobile"))) {
					JSONObject n = new JSONObject(true);
					n.put("remobile", o.getString("remobile"));
					n.put("area", o.getString("area"));
					n.put("type", o.getString("mobiletype"));
					nos.put(o.getString("remobile"), n);
				}
			}
			JSONObject ml = new JSONObject(true);
			ml.put("total", nos.size());
			ml.put("list", new JSONArray(new java.util.ArrayList<Object>(nos.values())));
			d.put("mobilelist", ml);
			return Reply.ok(d);
		});
		s.on("/conservice/checkmobileinfo", r -> {
			JSONObject seg = segment(r.p("mobile"));
			if (seg == null) {
				return Reply.fail("请输入正确的手机号码");
			}
			JSONObject d = new JSONObject(true);
			d.put("msg", seg);
			return Reply.ok(d);
		});
		s.on("/conservice/checkPhonecharge", r -> {
			if (Db.user(r) == null) {
				return Reply.unauth();
			}
			String bad = mobileError(r.p("mobile"));
			if (bad != null) {
				return Reply.fail(bad);
			}
			if (product("mobile", r.p("id")) == null) {
				return Reply.fail("请选择充值金额");
			}
			return Reply.ok();
		});
		s.on("/conservice/getphoneconfig", r -> {
			JSONObject p = product("mobile", r.p("pid"));
			if (p == null) {
				return Reply.fail("充值产品不存在");
			}
			JSONObject d = new JSONObject(true);
			d.put("channel", channels(p));
			return Reply.ok(d);
		});
		s.on("/shoppingcart/phoneconfirm", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject p = product("mobile", r.p("pid"));
			String bad = mobileError(r.p("phonenum"));
			if (bad != null) {
				return Reply.fail(bad);
			}
			if (p == null) {
				return Reply.fail("充值产品不存在");
			}
			JSONObject d = confirm(u, p, r.p("priceid"));
			JSONObject mi = new JSONObject(true);
			mi.put("mobile", r.p("phonenum"));
			d.put("mobileInfo", mi);
			return Reply.ok(d);
		});
		s.on("/order/savephoneorder", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject p = product("mobile", r.p("pid"));
			String mobile = r.p("phonenum");
			String bad = mobileError(mobile);
			if (bad != null) {
				return Reply.fail(bad);
			}
			if (p == null) {
				return Reply.fail("充值产品不存在");
			}
			JSONObject seg = segment(mobile);
			JSONObject o = order(u, p, "mobile", 7, r.p("priceid"), p.getDoubleValue("marketprice"));
			o.put("remobile", mobile);
			o.put("area", seg.getString("area"));
			o.put("mobiletype", seg.getString("type"));
			o.getJSONArray("orderDetail").getJSONObject(0).put("remobile", mobile);
			return Reply.ok(orderid(o));
		});
		s.on("/conservice/index", r -> {
			JSONObject u = Db.user(r);
			int gastype = r.i("type", 1);
			JSONObject d = notices("加油卡充值：中石化卡19位，中石油卡16位，充值后请到加油站圈存", "gasterms");
			d.put("list", products("gas", gastype));
			// The cards of this kind the user topped up before, newest first.
			Map<String, JSONObject> nos = new LinkedHashMap<String, JSONObject>();
			for (int i = Db.orders.size() - 1; u != null && i >= 0; i--) {
				JSONObject o = Db.orders.get(i);
				if ("gas".equals(o.getString("type")) && u.getString("userid").equals(o.getString("userid"))
						&& o.getIntValue("gastype") == gastype && !nos.containsKey(o.getString("cardno"))) {
					JSONObject n = new JSONObject(true);
					n.put("cardno", o.getString("cardno"));
					n.put("cardname", o.getString("cardname"));
					nos.put(o.getString("cardno"), n);
				}
			}
			JSONObject cl = new JSONObject(true);
			cl.put("total", nos.size());
			cl.put("list", new JSONArray(new java.util.ArrayList<Object>(nos.values())));
			d.put("cardnolist", cl);
			return Reply.ok(d);
		});
		s.on("/conservice/getpayconfig", r -> {
			JSONObject p = product("gas", r.p("id"));
			if (p == null) {
				return Reply.fail("充值产品不存在");
			}
			return Reply.ok(channels(p));
		});
		s.on("/shoppingcart/gascardconfirm", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject p = product("gas", r.p("pid"));
			if (p == null) {
				return Reply.fail("充值产品不存在");
			}
			JSONObject card = gasCard(r.p("cardno"), p);
			if (card == null) {
				return Reply.fail("加油卡号有误，请核对后重新输入");
			}
			String bad = moneyError(p, r.p("money"));
			if (bad != null) {
				return Reply.fail(bad);
			}
			JSONObject d = confirm(u, typed(p, r.p("money")), r.p("priceid"));
			JSONObject ci = new JSONObject(true);
			ci.put("cardno", card.getString("cardno"));
			ci.put("cardname", card.getString("cardname"));
			d.put("cardinfo", ci);
			return Reply.ok(d);
		});
		s.on("/order/savegascard", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject p = product("gas", r.p("pid"));
			if (p == null) {
				return Reply.fail("充值产品不存在");
			}
			JSONObject card = gasCard(r.p("cardno"), p);
			if (card == null) {
				return Reply.fail("加油卡号有误，请核对后重新输入");
			}
			String bad = moneyError(p, r.p("money"));
			if (bad != null) {
				return Reply.fail(bad);
			}
			JSONObject tp = typed(p, r.p("money"));
			JSONObject o = order(u, tp, "gas", 6, r.p("priceid"), tp.getDoubleValue("marketprice"));
			o.put("gastype", p.getIntValue("gastype"));
			o.put("cardno", card.getString("cardno"));
			o.put("cardname", card.getString("cardname"));
			JSONObject det = o.getJSONArray("orderDetail").getJSONObject(0);
			det.put("cardno", card.getString("cardno"));
			det.put("cardname", card.getString("cardname"));
			return Reply.ok(orderid(o));
		});
		s.on("/explain/gashelp", r -> {
			JSONObject d = new JSONObject(true);
			d.put("explain", "/page/gashelp");
			return Reply.ok(d);
		});
	}

	/** lb (the scrolling notice), wxts.info (tips as HTML), serurl (the terms page). */
	private static JSONObject notices(String lb, String terms) {
		JSONObject d = new JSONObject(true);
		d.put("lb", lb);
		JSONObject wxts = new JSONObject(true);
		wxts.put("info", "<p>温馨提示：充值前请核对号码，支付成功后一般30分钟内到账。</p>");
		d.put("wxts", wxts);
		d.put("serurl", "/page/" + terms);
		return d;
	}

	/** {info: {status, note}, list: products}; status 1 would close the service. */
	private static JSONObject products(String kind, int gastype) {
		JSONArray a = new JSONArray();
		for (Object o : Db.data("topup")) {
			JSONObject p = (JSONObject) o;
			if (kind.equals(p.getString("kind")) && (gastype == 0 || p.getIntValue("gastype") == gastype)) {
				a.add(p);
			}
		}
		JSONObject info = new JSONObject(true);
		info.put("status", 0);
		info.put("note", "");
		JSONObject l = new JSONObject(true);
		l.put("info", info);
		l.put("list", a);
		return l;
	}

	private static JSONObject product(String kind, String id) {
		JSONObject p = Db.find("topup", "id", id);
		return p != null && kind.equals(p.getString("kind")) ? p : null;
	}

	/** The product's speed options: id, name, prices (its price less the option's reduction). */
	private static JSONArray channels(JSONObject p) {
		JSONArray a = new JSONArray();
		for (Object o : Db.data("topupchannels")) {
			JSONObject c = (JSONObject) o;
			JSONObject x = new JSONObject(true);
			x.put("id", c.getString("id"));
			x.put("name", c.getString("name"));
			x.put("prices", WalletRoutes.round(p.getDoubleValue("sellprice") - c.getDoubleValue("off")));
			a.add(x);
		}
		return a;
	}

	/** The "any amount" product at the typed money, else the product itself. */
	private static JSONObject typed(JSONObject p, String money) {
		if (p.getIntValue("ptype") != 2) {
			return p;
		}
		JSONObject t = (JSONObject) p.clone();
		double m = Double.parseDouble(money.trim());
		t.put("name", p.getString("name") + (int) m + "元");
		t.put("marketprice", m);
		t.put("sellprice", m);
		t.put("minprice", m);
		return t;
	}

	private static String moneyError(JSONObject p, String money) {
		if (p.getIntValue("ptype") != 2) {
			return null;
		}
		try {
			double m = Double.parseDouble(money.trim());
			if (m >= 100 && m <= 5000 && m % 100 == 0) {
				return null;
			}
		} catch (Exception e) {
		}
		return "充值金额须为100至5000元之间100的整数倍";
	}

	/** info.name, buyrules (the user's mobile, price, rules of the chosen option), channlinfo.id. */
	private static JSONObject confirm(JSONObject u, JSONObject p, String priceid) {
		JSONObject d = new JSONObject(true);
		JSONObject info = new JSONObject(true);
		info.put("name", p.getString("name"));
		d.put("info", info);
		JSONObject br = new JSONObject(true);
		br.put("mobile", u.getString("mobile") == null ? "" : u.getString("mobile"));
		br.put("price", p.getDoubleValue("sellprice"));
		JSONObject c = option(priceid);
		if (c != null && c.getDoubleValue("off") > 0) {
			JSONObject rules = new JSONObject(true);
			rules.put("rules", c.getString("name") + "，立减" + WalletRoutes.money(c.getDoubleValue("off")) + "元");
			rules.put("price", WalletRoutes.round(p.getDoubleValue("sellprice") - c.getDoubleValue("off")));
			br.put("rules", rules);
		}
		d.put("buyrules", br);
		JSONObject ch = new JSONObject(true);
		ch.put("id", priceid == null ? "" : priceid);
		d.put("channlinfo", ch);
		return d;
	}

	private static JSONObject option(String priceid) {
		return priceid == null || priceid.isEmpty() ? null : Db.find("topupchannels", "id", priceid);
	}

	/** A new unpaid order of the product in Db.orders, with the fields the lists and details read. */
	private static JSONObject order(JSONObject u, JSONObject p, String type, int ordertype, String priceid,
			double total) {
		JSONObject c = option(priceid);
		double amount = WalletRoutes.round(p.getDoubleValue("sellprice") - (c == null ? 0 : c.getDoubleValue("off")));
		long now = System.currentTimeMillis() / 1000;
		String id = String.valueOf(Db.orderSeq.incrementAndGet());
		JSONObject o = new JSONObject(true);
		o.put("orderid", id);
		o.put("userid", u.getString("userid"));
		o.put("type", type);
		o.put("ordertype", ordertype);
		o.put("title", p.getString("name"));
		o.put("num", 1);
		o.put("price", amount);
		o.put("amount", amount);
		o.put("status", 0);
		o.put("created", now);
		o.put("time", now);
		o.put("paytime", 0);
		o.put("orderno", "Q" + id);
		o.put("mobile", u.getString("mobile"));
		o.put("productnum", 1);
		o.put("totalamount", WalletRoutes.round(total));
		o.put("img", "/img/topup_" + type + ".png");
		o.put("priceid", priceid == null ? "" : priceid);
		JSONArray detail = new JSONArray();
		JSONObject det = new JSONObject(true);
		det.put("title", p.getString("name"));
		det.put("marketprice", WalletRoutes.money(total));
		detail.add(det);
		o.put("detail", detail);
		o.put("orderDetail", detail);
		JSONArray save = new JSONArray();
		if (total > amount) {
			JSONObject sv = new JSONObject(true);
			sv.put("detail", "优惠" + WalletRoutes.money(total - amount) + "元");
			save.add(sv);
		}
		o.put("saveinfo", save);
		Db.orders.add(o);
		return o;
	}

	private static JSONObject orderid(JSONObject o) {
		JSONObject d = new JSONObject(true);
		d.put("orderid", o.getIntValue("orderid"));
		return d;
	}

	/** area and type (carrier) of a number from its first 7 digits, or null. */
	private static JSONObject segment(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{6}.*")) {
			return null;
		}
		String carrier = carrier(mobile.substring(0, 3));
		JSONObject seg = Db.find("mobileareas", "prefix", mobile.substring(0, 7));
		if (carrier == null) {
			return null;
		}
		JSONObject d = new JSONObject(true);
		d.put("area", seg == null ? "全国" : seg.getString("area"));
		d.put("type", carrier);
		return d;
	}

	private static String carrier(String p) {
		if (p.matches("13[4-9]|15[0-27-9]|18[2-478]|147|178")) {
			return "移动";
		}
		if (p.matches("13[0-2]|15[56]|18[56]|145|176")) {
			return "联通";
		}
		if (p.matches("133|153|18[019]|177|173")) {
			return "电信";
		}
		return null;
	}

	private static String mobileError(String mobile) {
		if (mobile == null || !mobile.matches("1\\d{10}") || segment(mobile) == null) {
			return "请输入正确的手机号码";
		}
		return null;
	}

	/** The known fuel card of that number and of the product's kind, or null. */
	private static JSONObject gasCard(String cardno, JSONObject p) {
		String n = cardno == null ? "" : cardno.replace(" ", "");
		boolean shape = p.getIntValue("gastype") == 1 ? n.matches("100011\\d{13}") : n.matches("9\\d{15}");
		JSONObject c = Db.find("gascards", "cardno", n);
		return shape && c != null && c.getIntValue("gastype") == p.getIntValue("gastype") ? c : null;
	}
}
