// Stub server standing in for the app's backend: routes of the Wallet area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wallet: balance and frozen amount (on the Db.users record), flows, bank cards bound for
 * withdrawals, cards saved by a quick card payment, withdrawals. Per-user state is keyed by the
 * user record itself, so Db.reset() (which makes new records) starts it afresh from
 * stubdata/bankcards.json and walletflows.json.
 */
final class WalletRoutes {

	private static final Map<JSONObject, List<JSONObject>> cards = new IdentityHashMap<JSONObject, List<JSONObject>>();
	private static final Map<JSONObject, List<JSONObject>> payCards = new IdentityHashMap<JSONObject, List<JSONObject>>();
	private static final Map<JSONObject, List<JSONObject>> cashes = new IdentityHashMap<JSONObject, List<JSONObject>>();
	private static final AtomicInteger cardSeq = new AtomicInteger(100);
	private static final AtomicInteger cashSeq = new AtomicInteger(500);

	private WalletRoutes() {
	}

	static void register(StubServer s) {
		// Area: wallet (balance and flow, bank cards, withdrawals, recharge).
		s.on("/usercenter/mywallet", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject d = new JSONObject(true);
			d.put("balance", money(u.getDoubleValue("balance")));
			d.put("frozen", money(u.getDoubleValue("frozen")));
			d.put("passwd", hasPayPasswd(u) ? "1" : "");
			return Reply.ok(d);
		});
		s.on("/usercenter/wallectlist", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject page = Reply.page(flows(u), r);
			page.put("pageSize", page.get("limit"));
			page.put("pageIndex", page.get("page"));
			return Reply.ok(page);
		});
		s.on("/card/getCardlist", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONArray a = new JSONArray();
			for (JSONObject c : cards(u)) {
				JSONObject o = cardView(c);
				o.put("cardno", tail(c.getString("cardno")));
				a.add(o);
			}
			return Reply.ok(a);
		});
		s.on("/card/bangway", r -> {
			if (Db.user(r) == null) {
				return Reply.unauth();
			}
			JSONArray a = new JSONArray();
			JSONObject union = new JSONObject(true);
			union.put("channel", "union");
			union.put("title", "银联快捷绑卡");
			a.add(union);
			// Binds after a small verifying payment (AddPayCardActivity, /card/gorecharge).
			JSONObject verify = new JSONObject(true);
			verify.put("channel", "verify");
			verify.put("title", "银行卡验证支付绑卡");
			a.add(verify);
			return Reply.ok(a);
		});
		s.on("/card/bangapply", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			// Cards the user paid with (OrderApi checkcard) and has not bound yet.
			JSONArray list = new JSONArray();
			for (JSONObject c : payCards(u)) {
				if (ownerOf(c.getString("cardno")) == null) {
					JSONObject o = new JSONObject(true);
					o.put("bankInfo", bankInfo(bank(c.getString("cardno"))));
					o.put("cardno", tail(c.getString("cardno")));
					o.put("raw", c.getString("cardno"));
					o.put("channel", r.p("channel"));
					o.put("truename", c.getString("truename"));
					list.add(o);
				}
			}
			JSONObject d = new JSONObject(true);
			d.put("list", list);
			return Reply.ok(d);
		});
		s.on("/card/checkCard", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String cardno = trim(r.p("cardno"));
			JSONObject d = new JSONObject(true);
			String bad = bindError(u, cardno, r.p("truename"));
			JSONObject owner = bad == null ? ownerOf(cardno) : null;
			if (bad != null) {
				d.put("ret", 0);
				d.put("msg", bad);
			} else if (owner == u) {
				d.put("ret", 0);
				d.put("msg", "该银行卡已绑定");
			} else {
				d.put("ret", owner != null ? 2 : 1);
			}
			return Reply.ok(d);
		});
		s.on("/card/cardverify", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String cardno = trim(r.p("cardno"));
			String bad = bindError(u, cardno, r.p("truename"));
			if (bad != null) {
				return Reply.fail(bad);
			}
			JSONObject d = new JSONObject(true);
			if (!"union".equals(r.p("channel"))) {
				// Other channels verify the card by a small payment first (AddPayCardActivity).
				d.put("ret", 0);
				return Reply.ok(d);
			}
			JSONObject owner = ownerOf(cardno);
			if (owner != null) {
				for (JSONObject c : new ArrayList<JSONObject>(cards(owner))) {
					if (cardno.equals(c.getString("cardno"))) {
						cards(owner).remove(c);
					}
				}
			}
			JSONObject c = new JSONObject(true);
			c.put("id", cardSeq.incrementAndGet());
			c.put("userid", u.getString("userid"));
			c.put("cardno", cardno);
			c.put("truename", r.p("truename") == null ? "" : r.p("truename").trim());
			c.put("channel", r.p("channel"));
			c.put("created", System.currentTimeMillis() / 1000);
			cards(u).add(c);
			d.put("ret", 1);
			return Reply.ok(d);
		});
		s.on("/card/gorecharge", r -> {
			if (Db.user(r) == null) {
				return Reply.unauth();
			}
			if ("union".equals(r.p("channel"))) {
				return page("bindcard");
			}
			return Reply.ok("/page/bindcard");
		});
		s.on("/card/unbandcard", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String pwdError = payPasswdError(u, r.p("paypwd"));
			if (pwdError != null) {
				return Reply.fail(pwdError);
			}
			JSONObject c = card(u, r.p("bandid"));
			if (c == null) {
				return Reply.fail("银行卡不存在");
			}
			cards(u).remove(c);
			return Reply.code(100, "解绑成功");
		});
		s.on("/cash/cashlist", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONArray a = new JSONArray();
			for (JSONObject c : cards(u)) {
				a.add(cardView(c));
			}
			return Reply.ok(a);
		});
		s.on("/cash/apply", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			if (card(u, r.p("bandid")) == null) {
				return Reply.fail("银行卡不存在");
			}
			JSONObject d = new JSONObject(true);
			d.put("cashprice", money(u.getDoubleValue("balance")));
			return Reply.ok(d);
		});
		s.on("/cash/cashconfirm", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject c = card(u, r.p("bandid"));
			if (c == null) {
				return Reply.fail("银行卡不存在");
			}
			double m = r.d("money", -1);
			String bad = amountError(u, m);
			if (bad != null) {
				return Reply.fail(bad);
			}
			JSONObject d = new JSONObject(true);
			d.put("amount", money(m));
			d.put("feeprice", money(fee(c, m)));
			d.put("realprice", money(m - fee(c, m)));
			d.put("cardname", c.getString("truename"));
			d.put("cardno", tail(c.getString("cardno")));
			d.put("bankInfo", bankInfo(bank(c.getString("cardno"))));
			d.put("bandid", c.getString("id"));
			return Reply.ok(d);
		});
		s.on("/cash/pwdconfirm", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject c = card(u, r.p("bandid"));
			if (c == null) {
				return Reply.fail("银行卡不存在");
			}
			String pwdError = payPasswdError(u, r.p("paypwd"));
			if (pwdError != null) {
				return Reply.fail(pwdError);
			}
			double m = r.d("money", -1);
			String bad = amountError(u, m);
			if (bad != null) {
				return Reply.fail(bad);
			}
			u.put("balance", round(u.getDoubleValue("balance") - m));
			u.put("frozen", round(u.getDoubleValue("frozen") + m));
			JSONObject w = new JSONObject(true);
			w.put("id", String.valueOf(cashSeq.incrementAndGet()));
			w.put("userid", u.getString("userid"));
			w.put("bandid", c.getString("id"));
			w.put("amount", money(m));
			w.put("feeprice", money(fee(c, m)));
			w.put("realprice", money(m - fee(c, m)));
			w.put("cardnoEnd", tail(c.getString("cardno")));
			w.put("truename", c.getString("truename"));
			w.put("bankInfo", bankInfo(bank(c.getString("cardno"))));
			w.put("status", 1);
			w.put("applytime", System.currentTimeMillis() / 1000);
			w.put("handletime", 0);
			w.put("remark", "");
			cashes(u).add(0, w);
			JSONObject d = new JSONObject(true);
			d.put("bandid", w.getString("id"));
			d.put("id", w.getString("id"));
			return Reply.ok(d);
		});
		s.on("/cash/cashinfo", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			for (JSONObject w : cashes(u)) {
				if (w.getString("id").equals(r.p("bandid"))) {
					return Reply.ok(w);
				}
			}
			return Reply.fail("提现记录不存在");
		});
		s.on("/cash/cashlogs", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			return Reply.ok(Reply.page(cashes(u), r));
		});
		s.on("/pay/getcardtype", r -> {
			if (Db.user(r) == null) {
				return Reply.unauth();
			}
			JSONObject b = bank(trim(r.p("accNo")));
			if (b == null) {
				return Reply.fail("暂不支持该银行的卡");
			}
			JSONObject info = new JSONObject(true);
			info.put("cardlogo", b.getString("logo"));
			info.put("title", b.getString("title"));
			JSONObject d = new JSONObject(true);
			d.put("cardInfo", info);
			return Reply.ok(d);
		});
		s.on("/pay/checkcard", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			String cardno = trim(r.p("param"));
			String bad = cardError(cardno);
			if (bad != null) {
				return Reply.fail(bad);
			}
			JSONObject d = new JSONObject(true);
			boolean known = ownerOf(cardno) == u || paidWith(u, cardno);
			// A new card is kept with the holder the app sent, if any (BackCardActivity sends the number only).
			if (!known) {
				JSONObject c = new JSONObject(true);
				c.put("cardno", cardno);
				c.put("truename", r.p("truename") == null ? "" : r.p("truename"));
				payCards(u).add(c);
			}
			d.put("status", known ? 0 : 1);
			return Reply.ok(d);
		});
		s.on("/pay/toBindUnionpayFastCard", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject order = null;
			for (JSONObject o : Db.orders) {
				if (o.getString("orderid").equals(r.p("orderid")) && u.getString("userid").equals(o.getString("userid"))) {
					order = o;
				}
			}
			if (order == null) {
				return "<html><head><meta charset=\"utf-8\"><title>银联快捷支付</title></head><body><p>订单不存在</p></body></html>";
			}
			JSONObject b = bank(trim(r.p("cardNumber")));
			return "<html><head><meta charset=\"utf-8\"><title>银联快捷支付</title></head><body><h3>银联快捷支付</h3>"
					+ "<p>订单：" + esc(order.getString("title")) + "</p><p>金额：" + money(order.getDoubleValue("amount"))
					+ "元</p><p>银行卡：" + (b == null ? "" : esc(b.getString("title"))) + " 尾号"
					+ tail(trim(r.p("cardNumber"))) + "</p></body></html>";
		});
	}

	/** The user's bound cards, seeded from stubdata/bankcards.json on first use after a reset. */
	private static List<JSONObject> cards(JSONObject u) {
		List<JSONObject> l = cards.get(u);
		if (l == null) {
			l = new ArrayList<JSONObject>();
			for (Object o : Db.data("bankcards")) {
				JSONObject c = (JSONObject) o;
				if (u.getString("userid").equals(c.getString("userid"))) {
					l.add((JSONObject) c.clone());
				}
			}
			cards.put(u, l);
		}
		return l;
	}

	private static List<JSONObject> payCards(JSONObject u) {
		return payCards.computeIfAbsent(u, k -> new ArrayList<JSONObject>());
	}

	/** Whether the user paid with the card (BackCardActivity, /pay/checkcard). */
	private static boolean paidWith(JSONObject u, String cardno) {
		for (JSONObject c : payCards(u)) {
			if (cardno.equals(c.getString("cardno"))) {
				return true;
			}
		}
		return false;
	}

	private static List<JSONObject> cashes(JSONObject u) {
		return cashes.computeIfAbsent(u, k -> new ArrayList<JSONObject>());
	}

	private static JSONObject card(JSONObject u, String id) {
		for (JSONObject c : cards(u)) {
			if (c.getString("id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject ownerOf(String cardno) {
		for (JSONObject u : Db.users.values()) {
			for (JSONObject c : cards(u)) {
				if (c.getString("cardno").equals(cardno)) {
					return u;
				}
			}
		}
		return null;
	}

	/** What the card lists show of a card: id, img, cardnoEnd, truename, bankInfo, charge, cardtype. */
	private static JSONObject cardView(JSONObject c) {
		JSONObject b = bank(c.getString("cardno"));
		JSONObject o = new JSONObject(true);
		o.put("id", c.getString("id"));
		o.put("img", b == null ? "" : b.getString("logo"));
		o.put("cardnoEnd", tail(c.getString("cardno")));
		o.put("truename", c.getString("truename"));
		o.put("bankInfo", bankInfo(b));
		o.put("charge", b == null ? 0 : b.getDoubleValue("charge"));
		o.put("cardtype", b == null ? 1 : b.getIntValue("cardtype"));
		return o;
	}

	private static JSONObject bankInfo(JSONObject b) {
		JSONObject o = new JSONObject(true);
		o.put("title", b == null ? "银行卡" : b.getString("title"));
		return o;
	}

	private static JSONObject bank(String cardno) {
		if (cardno == null || cardno.length() < 6) {
			return null;
		}
		return Db.find("banks", "bin", cardno.substring(0, 6));
	}

	/** What is wrong with a card to bind: the holder's name is asked unless the user paid with the card. */
	private static String bindError(JSONObject u, String cardno, String truename) {
		if (!paidWith(u, cardno) && (truename == null || truename.trim().isEmpty())) {
			return "请输入持卡人姓名";
		}
		return cardError(cardno);
	}

	private static String cardError(String cardno) {
		if (!cardno.matches("\\d{16,19}") || !luhn(cardno)) {
			return "银行卡号有误，请核对后重新输入";
		}
		if (bank(cardno) == null) {
			return "暂不支持该银行的卡";
		}
		return null;
	}

	private static boolean luhn(String n) {
		int sum = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = n.charAt(n.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static boolean hasPayPasswd(JSONObject u) {
		String p = u.getString("paypasswd");
		return p != null && !p.isEmpty();
	}

	private static String payPasswdError(JSONObject u, String paypwd) {
		if (!hasPayPasswd(u)) {
			return "请先设置支付密码";
		}
		if (!u.getString("paypasswd").equals(paypwd)) {
			return "支付密码错误";
		}
		return null;
	}

	private static String amountError(JSONObject u, double m) {
		if (m <= 0) {
			return "请输入正确的提现金额";
		}
		if (m > u.getDoubleValue("balance") + 1e-9) {
			return "提现金额不能大于可提现余额" + money(u.getDoubleValue("balance")) + "元";
		}
		return null;
	}

	private static double fee(JSONObject c, double m) {
		JSONObject b = bank(c.getString("cardno"));
		return b == null ? 0 : round(m * b.getDoubleValue("charge"));
	}

	/** Flows: the shipped ones, paid and refunded orders, withdrawals; newest first. */
	private static List<JSONObject> flows(JSONObject u) {
		String uid = u.getString("userid");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Object o : Db.data("walletflows")) {
			JSONObject f = (JSONObject) o;
			if (uid.equals(f.getString("userid"))) {
				l.add(f);
			}
		}
		for (JSONObject o : Db.orders) {
			int st = o.getIntValue("status");
			if (uid.equals(o.getString("userid")) && (st == 1 || st == 3 || st == 4)) {
				long t = o.getLongValue("paytime") > 0 ? o.getLongValue("paytime") : o.getLongValue("created");
				l.add(flow(2, o.getDoubleValue("amount"), "支付订单：" + o.getString("title"), t));
				if (st == 4) {
					l.add(flow(1, o.getDoubleValue("amount"), "订单退款：" + o.getString("title"), t));
				}
			}
		}
		for (JSONObject w : cashes(u)) {
			l.add(flow(2, w.getDoubleValue("amount"), "提现申请（尾号" + w.getString("cardnoEnd") + "）", w.getLongValue("applytime")));
		}
		l.sort(Comparator.comparingLong((JSONObject f) -> f.getLongValue("time")).reversed());
		return l;
	}

	private static JSONObject flow(int type, double amount, String comment, long time) {
		JSONObject f = new JSONObject(true);
		f.put("type", type);
		f.put("amount", money(amount));
		f.put("comment", comment);
		f.put("time", time);
		return f;
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static String tail(String cardno) {
		return cardno.length() > 4 ? cardno.substring(cardno.length() - 4) : cardno;
	}

	private static String trim(String s) {
		return s == null ? "" : s.replace(" ", "").trim();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
	}

	/** stubdata/pages/NAME.html. */
	private static String page(String name) throws IOException {
		InputStream in = WalletRoutes.class.getResourceAsStream("/stubdata/pages/" + name + ".html");
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		in.close();
		return new String(bo.toByteArray(), StandardCharsets.UTF_8);
	}
}
