// Stub server standing in for the app's backend: routes of the Shop area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Shops of stubdata/shops.json (with their branches; reviews from ReviewRoutes) as the Shop tab, search, shop
 * detail and branch list read them; the Diangou tab's menu-order shops (type 2); group buys of
 * stubdata/groupons.json for search; events of stubdata/events.json for the Huodong tab.
 * Lists honour city, area (district or business area), category (main or sub), the filter flags,
 * the key word, the order (0 default, 1 nearest, 3 best rated) and page/limit.
 */
final class ShopRoutes {

	private ShopRoutes() {
	}

	static void register(StubServer s) {
		// Area: shops (Shop tab, detail, branches, photos, search; Diangou and Huodong tabs).

		// One path for three calls of ShopNewApi: getshoplist (the Shop tab and search), getfendian
		// (param mid: the shop's branches) and maplist (param radius: MapRoutes.maplist).
		// data: {"list","page","limit","total","bankcard":{"id","name"}}.
		s.on("/shop/getshoplist", r -> {
			if (r.p("radius") != null) {
				return MapRoutes.maplist(r);
			}
			int city = r.i("city_id", 0);
			String key = blank(r.p("key"));
			if (r.p("mid") != null) {
				JSONObject shop = Db.find("shops", "mid", r.p("mid"));
				List<JSONObject> list = new ArrayList<JSONObject>();
				if (shop != null) {
					for (Object o : shop.getJSONArray("branches")) {
						JSONObject b = branch(shop, (JSONObject) o);
						if (key == null || b.getString("subject").contains(key) || b.getString("address").contains(key)) {
							list.add(b);
						}
					}
				}
				return Reply.ok(Reply.page(list, r));
			}
			double lat = r.d("lat", 0), lng = r.d("long", 0);
			int areaid = r.i("areaid", 0), catid = r.i("catid", 0);
			boolean isfav = r.i("isfav", 0) == 1, isgroupon = r.i("isgroupon", 0) == 1;
			boolean iscoupon = r.i("iscoupon", 0) == 1, card = r.i("card", 0) == 1, bcard = r.i("bcard", 0) == 1;
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("shops")) {
				JSONObject shop = (JSONObject) o;
				if (shop.getIntValue("city_id") != city || !inArea(shop, areaid) || !inCat(shop, catid)) {
					continue;
				}
				if (isfav && shop.getIntValue("type") != 2 || card && shop.getIntValue("vipcard") != 1
						|| bcard && !hasBankCard(shop) || isgroupon && groupons(shop).isEmpty()
						|| iscoupon && !hasCoupon(shop)) {
					continue;
				}
				if (key != null && !shop.getString("subject").contains(key) && !shop.getString("catname").contains(key)
						&& !shop.getString("subcatname").contains(key)) {
					continue;
				}
				list.add(shopItem(shop));
			}
			order(list, r.i("order", 0), lat, lng);
			JSONObject d = Reply.page(list, r);
			d.put("bankcard", bankcard());
			return Reply.ok(d);
		});

		// Shop detail (ShopDetailActivity): data {"shop":{...},"shopcount","tel","discount",
		// "couponlist":{"cost","convert"},"grouplist","commentlist"}.
		s.on("/shop/index", r -> {
			JSONObject shop = Db.find("shops", "shopid", r.p("shopid"));
			if (shop == null) {
				shop = branchShop(r.p("shopid"));
			}
			if (shop == null) {
				return Reply.fail("商家不存在");
			}
			JSONObject info = shopItem(shop);
			info.put("tel", shop.getString("tel"));
			info.put("address", shop.getString("address"));
			info.put("introduce", "<p>" + shop.getString("content") + "</p>");
			info.put("shareurl", "/page/shop.html?shopid=" + shop.getString("shopid"));
			info.put("hours", "10:00-22:00");
			info.put("characteristic", shop.getString("subcatname"));
			JSONObject d = new JSONObject(true);
			d.put("shop", info);
			d.put("shopcount", shop.getJSONArray("branches").size());
			d.put("tel", shop.getString("tel"));

			JSONObject discount = new JSONObject(true);
			JSONArray rules = new JSONArray();
			if (shop.getJSONArray("isbcard") != null) {
				for (Object o : shop.getJSONArray("isbcard")) {
					JSONObject c = (JSONObject) o;
					JSONObject rule = new JSONObject(true);
					rule.put("showrules", c.getString("showrules"));
					rule.put("remark", c.getString("cardname"));
					rules.add(rule);
				}
			}
			discount.put("isdiscount", rules.isEmpty() ? "false" : "true");
			discount.put("discount", rules);
			d.put("discount", discount);
			FavRoutes.shopInfo(d, shop.getString("shopid"));

			JSONArray cost = new JSONArray();
			for (Object o : Db.data("coupons")) {
				JSONObject c = (JSONObject) o;
				if (c.getJSONArray("shopids") != null && c.getJSONArray("shopids").contains(shop.getIntValue("id"))) {
					cost.add(c);
				}
			}
			JSONObject couponlist = new JSONObject(true);
			couponlist.put("cost", listOf(cost));
			couponlist.put("convert", listOf(new JSONArray()));
			d.put("couponlist", couponlist);
			d.put("grouplist", listOf(new JSONArray(new ArrayList<Object>(groupons(shop)))));

			// The newest three of the reviews users wrote of the shop (ReviewRoutes keeps them).
			d.put("commentlist", ReviewRoutes.newest(ReviewRoutes.ofShop(shop.getIntValue("id"))));
			return Reply.ok(d);
		});

		// Diangou tab: the menu-order shops (type 2) of the city, each with "shoppid" and its
		// "favlist" {"total","list"} of its menu's dishes; card 1 keeps those with a VIP card.
		s.on("/Favapi/shopfavlist", r -> {
			int city = r.i("city_id", 0), areaid = r.i("areaid", 0), catid = r.i("catid", 0);
			boolean card = r.i("card", 0) == 1;
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("shops")) {
				JSONObject shop = (JSONObject) o;
				if (shop.getIntValue("type") != 2 || shop.getIntValue("city_id") != city || !inArea(shop, areaid)
						|| !inCat(shop, catid) || card && shop.getIntValue("vipcard") != 1) {
					continue;
				}
				JSONObject item = shopItem(shop);
				item.put("shoppid", shop.getIntValue("shopid"));
				JSONArray favs = FavRoutes.dishes(shop.getString("shopid"));
				item.put("favlist", listOf(favs));
				list.add(item);
			}
			order(list, r.i("order", 0), r.d("lat", 0), r.d("long", 0));
			return Reply.ok(Reply.page(list, r));
		});

		// The shops where a group buy can be used: its shop and that shop's branches.
		s.on("/groupon/grouponShoplist", r -> {
			JSONObject g = Db.find("groupons", "pid", r.p("grouponid"));
			String key = blank(r.p("key"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			JSONObject shop = g == null ? null : Db.find("shops", "id", g.get("shopid"));
			if (shop != null) {
				List<JSONObject> all = new ArrayList<JSONObject>();
				JSONObject self = shopItem(shop);
				self.put("address", shop.getString("address"));
				self.put("mobile", shop.getString("tel"));
				self.put("isauth", shop.getIntValue("type"));
				all.add(self);
				for (Object o : shop.getJSONArray("branches")) {
					all.add(branch(shop, (JSONObject) o));
				}
				for (JSONObject b : all) {
					if (key == null || b.getString("subject").contains(key) || b.getString("address").contains(key)) {
						list.add(b);
					}
				}
			}
			return Reply.ok(Reply.page(list, r));
		});

		// Group buys of the city (search and the group-buy lists): areaid and catid as for shops
		// (of the group buy's shop), bcard 1 those with a dragon-card price, isvip 1 those with a
		// card price, shopid those of one shop, key in the title.
		s.on("/groupon/grouponlist", r -> {
			int city = r.i("city_id", 0), areaid = r.i("areaid", 0), catid = r.i("catid", 0);
			int shopid = r.i("shopid", 0);
			boolean bcard = r.i("bcard", 0) == 1, isvip = r.i("isvip", 0) == 1;
			String key = blank(r.p("key"));
			double lat = r.d("lat", 0), lng = r.d("long", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("groupons")) {
				JSONObject g = (JSONObject) o;
				JSONObject shop = Db.find("shops", "id", g.get("shopid"));
				if (g.getIntValue("city_id") != city || shop == null || !inArea(shop, areaid)) {
					continue;
				}
				if (catid != 0 && g.getIntValue("catid") != catid && g.getIntValue("subcatid") != catid
						|| shopid != 0 && g.getIntValue("shopid") != shopid || bcard && g.getDoubleValue("dragonprice") == 0
						|| isvip && g.getDoubleValue("cardprice") == 0
						|| key != null && !g.getString("title").contains(key) && !shop.getString("subject").contains(key)) {
					continue;
				}
				JSONObject item = (JSONObject) g.clone();
				item.put("subject", shop.getString("subject"));
				item.put("sellprice", g.get("price"));
				item.put("map_row", shop.get("lat"));
				item.put("map_column", shop.get("lng"));
				item.put("avgscore", shop.get("avgscore"));
				list.add(item);
			}
			order(list, r.i("order", 0), lat, lng);
			return Reply.ok(Reply.page(list, r));
		});

		// Events of the city for the Huodong tab's event list (activityapi).
		s.on("/activity/activitylist", r -> {
			int city = r.i("city_id", 0);
			JSONObject site = Db.find("sites", "cityid", city);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("events")) {
				JSONObject e = (JSONObject) o;
				if (e.getIntValue("city_id") != city) {
					continue;
				}
				JSONObject item = (JSONObject) e.clone();
				item.put("activpic", e.getString("imgurl"));
				item.put("cityname", site == null ? "" : site.getString("name"));
				list.add(item);
			}
			return Reply.ok(Reply.page(list, r));
		});
	}

	/** The shop as the list rows read it (ShopListItem, DiangouListItem, ShuakaListItem). */
	static JSONObject shopItem(JSONObject shop) {
		JSONObject item = (JSONObject) shop.clone();
		item.remove("branches");
		item.put("map_row", shop.get("lat"));
		item.put("map_column", shop.get("lng"));
		item.put("reviewcount", ReviewRoutes.ofShop(shop.getIntValue("id")).size());
		JSONArray favinfo = new JSONArray();
		if (shop.getJSONArray("isbcard") != null) {
			for (Object o : shop.getJSONArray("isbcard")) {
				JSONObject c = (JSONObject) o;
				JSONObject f = new JSONObject(true);
				f.put("type", 1);
				f.put("title", c.getString("showrules"));
				favinfo.add(f);
			}
		}
		JSONObject fi = new JSONObject(true);
		fi.put("list", favinfo);
		item.put("favinfo", fi);
		return item;
	}

	/** A branch as ShopfendianListItem reads it. */
	static JSONObject branch(JSONObject shop, JSONObject b) {
		JSONObject item = (JSONObject) b.clone();
		item.put("shopid", b.get("id"));
		item.put("mid", shop.get("mid"));
		item.put("mobile", b.getString("tel"));
		item.put("map_row", b.get("lat"));
		item.put("map_column", b.get("lng"));
		item.put("isauth", shop.getIntValue("type"));
		return item;
	}

	/**
	 * A branch (a coupon's shop list and the city map carry their ids) as a shop: its shop's data with
	 * the branch's name, place and phone, shopid the branch's; id stays its shop's (coupons, group buys,
	 * reviews). Null if no branch has the id.
	 */
	static JSONObject branchShop(String id) {
		for (Object o : Db.data("shops")) {
			JSONObject shop = (JSONObject) o;
			for (Object b : shop.getJSONArray("branches")) {
				if (((JSONObject) b).getString("id").equals(id)) {
					JSONObject s = (JSONObject) shop.clone();
					s.putAll((JSONObject) b);
					s.put("id", shop.get("id"));
					s.put("shopid", ((JSONObject) b).get("id"));
					return s;
				}
			}
		}
		return null;
	}

	/** Area 0 is all; else the district or the business area. */
	static boolean inArea(JSONObject shop, int areaid) {
		return areaid == 0 || shop.getIntValue("area_id") == areaid || shop.getIntValue("street_id") == areaid;
	}

	/** Category 0 (or below, the app's "none") is all; else the main or the sub category. */
	static boolean inCat(JSONObject shop, int catid) {
		return catid <= 0 || shop.getIntValue("catid") == catid || shop.getIntValue("subcatid") == catid;
	}

	static boolean hasBankCard(JSONObject shop) {
		JSONArray c = shop.getJSONArray("isbcard");
		return c != null && !c.isEmpty();
	}

	static boolean hasCoupon(JSONObject shop) {
		for (Object o : Db.data("coupons")) {
			JSONArray ids = ((JSONObject) o).getJSONArray("shopids");
			if (ids != null && ids.contains(shop.getIntValue("id"))) {
				return true;
			}
		}
		return false;
	}

	static List<JSONObject> groupons(JSONObject shop) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : Db.data("groupons")) {
			JSONObject g = (JSONObject) o;
			if (g.getIntValue("shopid") == shop.getIntValue("id")) {
				JSONObject item = (JSONObject) g.clone();
				item.put("sellprice", g.get("price"));
				list.add(item);
			}
		}
		return list;
	}

	static JSONObject listOf(JSONArray list) {
		JSONObject o = new JSONObject(true);
		o.put("total", list.size());
		o.put("list", list);
		return o;
	}

	static JSONObject bankcard() {
		JSONObject card = Db.data("cards").getJSONObject(0);
		JSONObject bankcard = new JSONObject(true);
		bankcard.put("id", card.get("id"));
		bankcard.put("name", card.get("name"));
		return bankcard;
	}

	/** 1 nearest first (from lat/long), 3 best rated first; else as the data set has them. */
	static void order(List<JSONObject> list, int order, double lat, double lng) {
		if (order == 1 && (lat != 0 || lng != 0)) {
			list.sort(Comparator.comparingDouble(x -> distance(lat, lng, x)));
		} else if (order == 3) {
			list.sort(Comparator.comparingInt((JSONObject x) -> x.getIntValue("avgscore")).reversed());
		}
	}

	/** Metres from lat/lng to the item's map_row/map_column (or lat/lng). */
	static double distance(double lat, double lng, JSONObject x) {
		double la = x.containsKey("map_row") ? x.getDoubleValue("map_row") : x.getDoubleValue("lat");
		double lo = x.containsKey("map_column") ? x.getDoubleValue("map_column") : x.getDoubleValue("lng");
		double r = Math.PI / 180;
		double a = Math.sin((la - lat) * r / 2), b = Math.sin((lo - lng) * r / 2);
		double h = a * a + Math.cos(lat * r) * Math.cos(la * r) * b * b;
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String blank(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}
}
