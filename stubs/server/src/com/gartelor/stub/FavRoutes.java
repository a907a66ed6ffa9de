// Stub server standing in for the app's backend: routes of the Fav area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A merchant's menu (stubdata/fav.json: categories and dishes, activities, albums, the shop's VIP
 * card), the user's cart per shop (kept in the user record as "favcart", so Db.reset clears it),
 * menu orders (Db.orders of type "fav", paid by the group-buy area's pay endpoints) and the user's
 * VIP cards (user record "vipcards").
 */
final class FavRoutes {

	/** delcart sends no user: the cart of the shop cleared is that of its last user. */
	private static final Map<String, String> lastCartUser = new HashMap<String, String>();

	private FavRoutes() {
	}

	static void register(StubServer s) {
		// Area: merchant menu ordering (package fav: menu, product, cart, order, pay, VIP cards, photos).
		s.on("/favapi/favlist", r -> {
			JSONObject f = fav(r.p("shopid"));
			JSONObject d = new JSONObject(true);
			d.put("favlist", f == null ? new JSONArray() : f.getJSONArray("menu"));
			return Reply.ok(d);
		});

		s.on("/favapi/favinfo", r -> {
			JSONObject f = fav(r.p("shopid"));
			JSONObject dish = dish(f, r.i("favid", 0));
			if (dish == null) {
				return Reply.fail("商品不存在");
			}
			JSONObject d = new JSONObject(true);
			d.put("favInfo", dish);
			d.put("shop", shop(r.p("shopid")));
			JSONObject discount = new JSONObject(true);
			discount.put("shopcarddiscount", f.getString("discount"));
			// as /shop/getcard answers it: "true" while the user has no card of the shop
			JSONObject u = Db.users.get(r.p("userid"));
			discount.put("shopcarduser", u != null && cards(u).contains(f.getString("mid")) ? "false" : "true");
			d.put("discount", discount);
			d.put("commentlist", ReviewRoutes.newest(ReviewRoutes.ofProduct("favid", r.i("favid", 0))));
			d.put("shopwifi", wifi(f));
			return Reply.ok(d);
		});

		s.on("/activity/shopactivitylist", r -> {
			JSONObject f = fav(r.p("shopid"));
			List<Object> list = f == null ? new ArrayList<Object>() : f.getJSONArray("activities");
			return Reply.ok(Reply.page(list, r));
		});

		s.on("/activity/shopactivityshow", r -> {
			JSONObject f = fav(r.p("shopid"));
			JSONObject act = null;
			if (f != null) {
				for (Object o : f.getJSONArray("activities")) {
					if (((JSONObject) o).getIntValue("aid") == r.i("aid", 0)) {
						act = (JSONObject) o;
					}
				}
			}
			if (act == null) {
				return Reply.fail("活动不存在");
			}
			JSONArray dishes = new JSONArray();
			for (Object id : act.getJSONArray("favids")) {
				JSONObject dish = (JSONObject) dish(f, ((Number) id).intValue()).clone();
				dish.put("aid", act.getString("aid"));
				dishes.add(dish);
			}
			JSONObject d = new JSONObject(true);
			d.put("favactivity", act);
			JSONObject favlist = new JSONObject(true);
			favlist.put("list", dishes);
			d.put("favlist", favlist);
			JSONObject u = Db.user(r);
			d.put("totalSum", u == null ? 0 : sum(lines(u, r.p("shopid"))));
			return Reply.ok(d);
		});

		// AlbumListBean and PhotoListBean read their lists beside code and msg.
		s.on("/shop/albumlist", r -> {
			JSONObject o = Reply.ok();
			o.put("albumlist", albums(fav(r.p("shopid"))));
			return o;
		});

		s.on("/shop/photolist", r -> {
			JSONObject o = Reply.ok();
			JSONArray photos = new JSONArray();
			for (Object x : Db.data("fav")) {
				for (Object a : ((JSONObject) x).getJSONArray("albums")) {
					if (((JSONObject) a).getString("id").equals(r.p("catid"))) {
						photos.addAll(((JSONObject) a).getJSONArray("photos"));
					}
				}
			}
			o.put("photolist", photos);
			return o;
		});

		// The reviews users wrote of the shop (ReviewRoutes keeps them), newest first, by page.
		s.on("/comment/shopcomment", r -> ReviewRoutes.summary(ReviewRoutes.ofShop(r.i("shopid", 0)), r));

		s.on("/shop/getcard", r -> {
			JSONObject f = fav(r.p("shopid"));
			JSONObject d = new JSONObject(true);
			d.put("shopcarddiscount", f == null ? "false" : f.getString("discount"));
			JSONObject u = Db.users.get(r.p("userid"));
			d.put("shopcarduser", u != null && f != null && cards(u).contains(f.getString("mid")) ? "false" : "true");
			return Reply.ok(d);
		});

		s.on("/shoppingcart/addgoods", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				u = Db.users.get(r.p("userid"));
			}
			if (u == null) {
				return Reply.unauth();
			}
			String shopid = r.p("shopid");
			JSONObject dish = dish(fav(shopid), r.i("favid", 0));
			if (dish == null) {
				return Reply.fail("商品不存在");
			}
			String attrid = r.p("attrid") == null ? "0" : r.p("attrid");
			JSONObject line = line(u, shopid, r.p("favid"), r.i("aid", 0), attrid);
			if (line == null) {
				line = new JSONObject(true);
				line.put("favid", r.p("favid"));
				line.put("aid", r.i("aid", 0));
				line.put("attrid", attrid);
				line.put("title", dish.getString("title"));
				line.put("price", dish.getDoubleValue("price"));
				line.put("pic", dish.getString("pic"));
				line.put("sum", 0);
				if (dish.getJSONArray("attr") != null) {
					for (Object a : dish.getJSONArray("attr")) {
						JSONObject at = (JSONObject) a;
						if (at.getString("id").equals(attrid)) {
							line.put("title", dish.getString("title") + "(" + at.getString("content") + ")");
							line.put("price", at.getDoubleValue("price"));
						}
					}
				}
				lines(u, shopid).add(line);
			}
			line.put("sum", line.getIntValue("sum") + Math.max(1, r.i("sum", 1)));
			lastCartUser.put(shopid, u.getString("userid"));
			return Reply.code(100, "加入购物车成功");
		});

		s.on("/shoppingcart/reduction", r -> {
			JSONObject u = Db.user(r) != null ? Db.user(r) : Db.users.get(r.p("userid"));
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject line = line(u, r.p("shopid"), r.p("favid"), r.i("aid", 0), r.p("attrid"));
			if (line == null) {
				return Reply.fail("购物车中没有此商品");
			}
			line.put("sum", line.getIntValue("sum") - 1);
			if (line.getIntValue("sum") <= 0) {
				lines(u, r.p("shopid")).remove(line);
			}
			return Reply.code(100, "已减少");
		});

		s.on("/shoppingcart/delgoods", r -> {
			JSONObject u = Db.user(r) != null ? Db.user(r) : Db.users.get(r.p("userid"));
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject line = line(u, r.p("shopid"), r.p("favid"), r.i("aid", 0), r.p("attrid"));
			if (line == null) {
				return Reply.fail("购物车中没有此商品");
			}
			lines(u, r.p("shopid")).remove(line);
			return Reply.code(100, "删除成功");
		});

		s.on("/shoppingcart/delcart", r -> {
			JSONObject u = Db.users.get(lastCartUser.get(r.p("shopid")));
			if (u != null) {
				lines(u, r.p("shopid")).clear();
			}
			return Reply.code(100, "购物车已清空");
		});

		// An empty cart answers short (CarActivity shows its hint for an answer under 100 characters).
		s.on("/shoppingcart/cartlist", r -> {
			JSONObject u = Db.users.get(r.p("userid"));
			if (u == null) {
				return Reply.unauth();
			}
			JSONArray lines = lines(u, r.p("shopid"));
			if (lines.isEmpty()) {
				JSONObject d = new JSONObject(true);
				d.put("totalSum", 0);
				return Reply.ok(d);
			}
			return Reply.ok(byActivity(cart(u, r.p("shopid"), lines), fav(r.p("shopid")), lines));
		});

		// Buy one dish at once (FavCarActivity): the same totals as a cart of that one line.
		s.on("/shoppingcart/confirmfav", r -> {
			JSONObject u = Db.users.get(r.p("userid"));
			if (u == null) {
				return Reply.unauth();
			}
			JSONArray one = single(r);
			if (one == null) {
				return Reply.fail("商品不存在");
			}
			return Reply.ok(cart(u, r.p("shopid"), one));
		});

		s.on("/order/buyfav", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONArray one = single(r);
			if (one == null) {
				return Reply.fail("商品不存在");
			}
			return order(u, r.p("shopid"), one, r.p("vouchersid"));
		});

		s.on("/order/savefavorder", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONArray lines = lines(u, r.p("shopid"));
			if (lines.isEmpty()) {
				return Reply.fail("购物车是空的");
			}
			JSONObject reply = order(u, r.p("shopid"), (JSONArray) lines.clone(), r.p("vouchersid"));
			if (reply.getIntValue("code") == 100) {
				lines.clear();
			}
			return reply;
		});

		s.on("/order/favorderinfo", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			synchronized (Db.class) {
				for (JSONObject o : Db.orders) {
					if (o.getString("orderid").equals(r.p("orderid")) && o.getString("userid").equals(u.getString("userid"))) {
						JSONObject d = new JSONObject(true);
						d.put("orderid", o.getString("orderid"));
						d.put("orderno", o.getString("orderid"));
						d.put("title", o.getString("title"));
						d.put("amount", o.getDoubleValue("amount"));
						d.put("status", o.getIntValue("status"));
						d.put("balance", u.getDoubleValue("balance"));
						d.put("bindmobile", u.getString("mobile"));
						d.put("isSetPasswd", u.getString("paypasswd") == null || u.getString("paypasswd").isEmpty() ? "false" : "true");
						d.put("address", "");
						d.put("paychannels", new JSONArray());
						// no "dislist": the shop offers no delivery, so the pay screen asks for no address
						return Reply.ok(d);
					}
				}
			}
			return Reply.fail("订单不存在");
		});

		// My VIP cards, by page.
		s.on("/usercenter/vipcard", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			List<Object> list = new ArrayList<Object>();
			for (Object mid : cards(u)) {
				list.add(card(byMid(String.valueOf(mid)), u));
			}
			return Reply.ok(Reply.page(list, r));
		});

		s.on("/usercenter/vipcardshow", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject f = byMid(r.p("mid"));
			if (f == null) {
				return Reply.fail("会员卡不存在");
			}
			JSONObject d = new JSONObject(true);
			d.put("card", card(f, u));
			d.put("url", "/help/vipcard.html");
			return Reply.ok(d);
		});

		s.on("/shopcard/obtaincard", r -> {
			JSONObject u = Db.user(r);
			if (u == null) {
				return Reply.unauth();
			}
			JSONObject f = byMid(r.p("mid"));
			if (f == null) {
				return Reply.fail("该商户没有会员卡");
			}
			if (r.p("truename") == null || r.p("truename").trim().isEmpty()) {
				return Reply.fail("请填写真实姓名");
			}
			if (cards(u).contains(f.getString("mid"))) {
				return Reply.fail("您已领取过本店会员卡");
			}
			cards(u).add(f.getString("mid"));
			u.put("truename", r.p("truename"));
			return Reply.code(100, "领取成功");
		});
	}

	/**
	 * What the merchant home (FavHomeActivity) reads of a menu shop in the shop detail: the card
	 * discount ("false" without a card), the albums with their photo count, and the wifi.
	 */
	static void shopInfo(JSONObject d, String shopid) {
		JSONObject f = fav(shopid);
		d.getJSONObject("discount").put("shopcarddiscount", f == null ? "false" : f.getString("discount"));
		JSONArray albums = albums(f);
		int photos = 0;
		for (Object a : albums) {
			photos += ((JSONObject) a).getIntValue("count");
		}
		d.put("albumcount", photos);
		d.put("albumlist", albums);
		d.put("shopwifi", wifi(f));
	}

	/** The dishes of a shop's menu, of all its categories, as the Diangou tab's rows show them. */
	static JSONArray dishes(String shopid) {
		JSONArray list = new JSONArray();
		JSONObject f = fav(shopid);
		if (f != null) {
			for (Object c : f.getJSONArray("menu")) {
				list.addAll(((JSONObject) c).getJSONArray("favlist"));
			}
		}
		return list;
	}

	private static JSONArray albums(JSONObject f) {
		JSONArray albums = new JSONArray();
		if (f != null) {
			for (Object a : f.getJSONArray("albums")) {
				JSONObject al = (JSONObject) ((JSONObject) a).clone();
				al.put("count", al.getJSONArray("photos").size());
				al.remove("photos");
				albums.add(al);
			}
		}
		return albums;
	}

	private static JSONObject fav(String shopid) {
		return Db.find("fav", "shopid", shopid);
	}

	private static JSONObject byMid(String mid) {
		return Db.find("fav", "mid", mid);
	}

	private static JSONObject dish(JSONObject f, int favid) {
		if (f == null) {
			return null;
		}
		for (Object c : f.getJSONArray("menu")) {
			for (Object d : ((JSONObject) c).getJSONArray("favlist")) {
				if (((JSONObject) d).getIntValue("favid") == favid) {
					return (JSONObject) d;
				}
			}
		}
		return null;
	}

	/** The shop as FavProductDetailsActivity reads it. */
	private static JSONObject shop(String shopid) {
		JSONObject s = Db.find("shops", "shopid", shopid);
		JSONObject d = new JSONObject(true);
		if (s == null) {
			return d;
		}
		d.put("shopid", s.getString("shopid"));
		d.put("mid", s.getString("mid"));
		d.put("subject", s.getString("subject"));
		d.put("address", s.getString("address"));
		d.put("tel", s.getString("tel"));
		d.put("map_row", s.getString("lat"));
		d.put("map_column", s.getString("lng"));
		d.put("avgscore", s.getString("avgscore"));
		d.put("avgprice", s.getString("avgprice"));
		d.put("hours", "10:00-22:00");
		d.put("shareurl", "/shop/" + s.getString("shopid") + ".html");
		return d;
	}

	private static JSONObject wifi(JSONObject f) {
		JSONObject w = new JSONObject(true);
		JSONArray list = new JSONArray();
		if (f != null && f.getJSONObject("wifi") != null) {
			list.add(f.getJSONObject("wifi"));
		}
		w.put("total", list.size());
		w.put("list", list);
		return w;
	}

	private static JSONArray cards(JSONObject u) {
		JSONArray c = u.getJSONArray("vipcards");
		if (c == null) {
			c = new JSONArray();
			u.put("vipcards", c);
		}
		return c;
	}

	private static JSONObject card(JSONObject f, JSONObject u) {
		JSONObject shop = Db.find("shops", "shopid", f.getString("shopid"));
		JSONObject c = new JSONObject(true);
		c.put("mid", f.getString("mid"));
		c.put("shopid", f.getString("shopid"));
		c.put("cardname", f.getString("cardname"));
		c.put("cardno", "VIP" + f.getString("mid") + u.getString("userid"));
		c.put("discount", f.getString("discount"));
		c.put("mername", shop == null ? "" : shop.getString("subject"));
		c.put("countshop", "1");
		c.put("remark", f.getString("remark"));
		c.put("closetime", 1924905600L);
		c.put("ratioshare", f.getString("ratioshare"));
		c.put("spreadtitle", f.getString("cardname"));
		c.put("spreadcontent", f.getString("remark"));
		c.put("spreadpic", "/img/vipcard.png");
		return c;
	}

	private static JSONArray lines(JSONObject u, String shopid) {
		JSONObject carts = u.getJSONObject("favcart");
		if (carts == null) {
			carts = new JSONObject();
			u.put("favcart", carts);
		}
		JSONArray l = carts.getJSONArray(String.valueOf(shopid));
		if (l == null) {
			l = new JSONArray();
			carts.put(String.valueOf(shopid), l);
		}
		return l;
	}

	private static JSONObject line(JSONObject u, String shopid, String favid, int aid, String attrid) {
		for (Object o : lines(u, shopid)) {
			JSONObject l = (JSONObject) o;
			if (l.getString("favid").equals(favid) && l.getIntValue("aid") == aid
					&& (attrid == null || "0".equals(attrid) || l.getString("attrid").equals(attrid))) {
				return l;
			}
		}
		return null;
	}

	private static int sum(JSONArray lines) {
		int n = 0;
		for (Object o : lines) {
			n += ((JSONObject) o).getIntValue("sum");
		}
		return n;
	}

	private static JSONArray single(Req r) {
		JSONObject dish = dish(fav(r.p("shopid")), r.i("favid", 0));
		if (dish == null) {
			return null;
		}
		JSONObject line = new JSONObject(true);
		line.put("favid", dish.getString("favid"));
		line.put("aid", r.i("activityid", 0));
		line.put("attrid", r.p("attrid"));
		line.put("title", dish.getString("title"));
		line.put("price", dish.getDoubleValue("price"));
		line.put("pic", dish.getString("pic"));
		line.put("sum", Math.max(1, r.i("num", 1)));
		if (dish.getJSONArray("attr") != null) {
			for (Object a : dish.getJSONArray("attr")) {
				JSONObject at = (JSONObject) a;
				if (at.getString("id").equals(r.p("attrid"))) {
					line.put("title", dish.getString("title") + "(" + at.getString("content") + ")");
					line.put("price", at.getDoubleValue("price"));
				}
			}
		}
		JSONArray one = new JSONArray();
		one.add(line);
		return one;
	}

	/**
	 * The totals of lines: the shop's VIP card discount for a holder, then the shop's type 2
	 * activities (spend full, get favourable off) on what they cover: the dishes of their favids,
	 * at the holder's card rate.
	 */
	private static JSONObject cart(JSONObject u, String shopid, JSONArray lines) {
		JSONObject f = fav(shopid);
		double total = 0;
		for (Object o : lines) {
			JSONObject l = (JSONObject) o;
			total += l.getDoubleValue("price") * l.getIntValue("sum");
		}
		double pay = total;
		if (f != null && cards(u).contains(f.getString("mid"))) {
			pay = Math.round(total * f.getDoubleValue("discount") * 10) / 100.0;
		}
		if (f != null) {
			for (Object a : f.getJSONArray("activities")) {
				JSONObject act = (JSONObject) a;
				JSONObject rule = act.getJSONArray("discountlist").getJSONObject(0);
				double covered = 0;
				for (Object o : lines) {
					JSONObject l = (JSONObject) o;
					if (act.getJSONArray("favids").contains(l.getIntValue("favid"))) {
						covered += l.getDoubleValue("price") * l.getIntValue("sum");
					}
				}
				if ("2".equals(act.getString("type")) && covered * pay / total >= rule.getDoubleValue("full")) {
					pay -= rule.getDoubleValue("favourable");
				}
			}
		}
		JSONArray shopLines = new JSONArray();
		for (Object o : lines) {
			JSONObject l = (JSONObject) o;
			JSONObject it = new JSONObject(true);
			it.put("favid", l.getString("favid"));
			it.put("title", l.getString("title"));
			it.put("price", l.getString("price"));
			it.put("pic", l.getString("pic"));
			it.put("sum", l.getString("sum"));
			shopLines.add(it);
		}
		JSONObject shopOrder = new JSONObject(true);
		shopOrder.put("list", shopLines);
		JSONObject list = new JSONObject(true);
		list.put("shopOrder", shopOrder);
		JSONObject d = new JSONObject(true);
		d.put("mobile", u.getString("mobile") == null ? "" : u.getString("mobile"));
		d.put("totalSum", sum(lines));
		d.put("totalPrice", total);
		d.put("discountPrice", pay);
		d.put("priceSaved", Math.round((total - pay) * 100) / 100.0);
		d.put("list", list);
		return d;
	}

	/**
	 * The cart as CarActivity lists it: the lines added from an activity (aid not 0) taken out of
	 * "shopOrder" into "activityOrder", under their activity, whose rows send that aid.
	 */
	private static JSONObject byActivity(JSONObject d, JSONObject f, JSONArray lines) {
		JSONArray shopLines = d.getJSONObject("list").getJSONObject("shopOrder").getJSONArray("list");
		JSONArray acts = new JSONArray();
		for (Object a : f.getJSONArray("activities")) {
			JSONObject act = (JSONObject) a;
			JSONArray products = new JSONArray();
			for (int i = 0; i < lines.size(); i++) {
				if (lines.getJSONObject(i).getIntValue("aid") == act.getIntValue("aid")) {
					JSONObject p = (JSONObject) shopLines.getJSONObject(i).clone();
					p.put("pid", p.remove("favid"));
					products.add(p);
				}
			}
			if (!products.isEmpty()) {
				JSONObject ad = new JSONObject(true);
				ad.put("aid", act.getString("aid"));
				ad.put("name", act.getString("title"));
				ad.put("productlist", products);
				acts.add(ad);
			}
		}
		for (int i = lines.size() - 1; i >= 0; i--) {
			if (lines.getJSONObject(i).getIntValue("aid") != 0) {
				shopLines.remove(i);
			}
		}
		JSONObject activityOrder = new JSONObject(true);
		activityOrder.put("productlist", acts);
		d.getJSONObject("list").put("activityOrder", activityOrder);
		return d;
	}

	/** A new unpaid "fav" order of the lines, less the user's voucher if one is named. */
	private static JSONObject order(JSONObject u, String shopid, JSONArray lines, String vouchersid) {
		JSONObject totals = cart(u, shopid, lines);
		double amount = totals.getDoubleValue("discountPrice");
		synchronized (Db.class) {
			if (vouchersid != null && !vouchersid.isEmpty()) {
				for (JSONObject v : Db.vouchers) {
					if (vouchersid.equals(v.getString("id")) && u.getString("userid").equals(v.getString("userid"))) {
						amount = Math.max(0, amount - v.getDoubleValue("price"));
					}
				}
			}
			JSONObject shop = Db.find("shops", "shopid", shopid);
			JSONObject o = new JSONObject(true);
			o.put("orderid", String.valueOf(Db.orderSeq.incrementAndGet()));
			o.put("userid", u.getString("userid"));
			o.put("type", "fav");
			o.put("title", (shop == null ? "" : shop.getString("subject")) + " 点购");
			o.put("num", totals.getIntValue("totalSum"));
			o.put("price", totals.getDoubleValue("totalPrice"));
			o.put("amount", amount);
			o.put("status", 0);
			o.put("created", System.currentTimeMillis() / 1000);
			o.put("shopid", shopid);
			o.put("goods", lines);
			Db.orders.add(o);
			JSONObject d = new JSONObject(true);
			d.put("orderid", o.getIntValue("orderid"));
			return Reply.ok(d);
		}
	}
}
