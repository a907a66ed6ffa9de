// Stub server standing in for the app's backend: routes of the start and the Home tab.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The key, the open sites (AreaManager), and what HomeActivity shows: ads, VIP shops, the week's
 * deals (zhappy), the general coupons; also the recommended group buys of HomeApi.
 */
final class HomeRoutes {

	private HomeRoutes() {
	}

	static void register(StubServer s) {
		s.on("/key/getkey", r -> {
			JSONObject d = new JSONObject();
			d.put("key", Db.newKey());
			return Reply.ok(d);
		});

		// data is the array itself; AreaManager reads "cityid" of each.
		s.on("/site/getlist", r -> Reply.ok(Db.data("sites")));

		// data: {"top":[...],"left":[...],"right1":[...],"right2":[...]}, only the slots that have ads.
		s.on("/ad/getlist", r -> {
			String alias = r.p("alias");
			int city = r.i("city_id", 0);
			List<JSONObject> ads = new ArrayList<JSONObject>();
			for (Object o : Db.data("ads")) {
				JSONObject ad = (JSONObject) o;
				if (alias != null && !alias.equals(ad.getString("alias"))) {
					continue;
				}
				int c = ad.getIntValue("city_id");
				if (c != 0 && c != city) {
					continue;
				}
				ads.add(ad);
			}
			ads.sort(Comparator.comparingInt(a -> a.getIntValue("sort")));
			JSONObject d = new JSONObject(true);
			for (JSONObject ad : ads) {
				String pos = ad.getString("position");
				JSONArray slot = d.getJSONArray(pos);
				if (slot == null) {
					slot = new JSONArray();
					d.put(pos, slot);
				}
				slot.add(ad);
			}
			return Reply.ok(d);
		});

		// Shops of the city recommended for the type (type 2: VIP card shops), with the card:
		// data: {"bankcard":{"id","name"},"list":[shop...],"page","perpage","total"}.
		s.on("/shop/getrecommendlist", r -> {
			int city = r.i("city_id", 0);
			int type = r.i("type", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("shops")) {
				JSONObject shop = (JSONObject) o;
				if (shop.getIntValue("city_id") != city) {
					continue;
				}
				JSONArray rec = shop.getJSONArray("recommend");
				if (type != 0 ? rec == null || !rec.contains(type) : rec == null || rec.isEmpty()) {
					continue;
				}
				list.add(ShopRoutes.shopItem(shop));
			}
			JSONObject d = Reply.page(list, r);
			JSONObject card = Db.data("cards").getJSONObject(0);
			JSONObject bankcard = new JSONObject(true);
			bankcard.put("id", card.get("id"));
			bankcard.put("name", card.get("name"));
			d.put("bankcard", bankcard);
			return Reply.ok(d);
		});

		// Recommended group buys of the city, of the channel if channelshow is given.
		s.on("/groupon/getrecommendlist", r -> {
			int city = r.i("city_id", 0);
			int channel = r.i("channelshow", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("groupons")) {
				JSONObject g = (JSONObject) o;
				if (g.getIntValue("city_id") != city || g.getIntValue("recommend") != 1) {
					continue;
				}
				JSONArray ch = g.getJSONArray("channels");
				if (channel != 0 && (ch == null || !ch.contains(channel))) {
					continue;
				}
				list.add(g);
			}
			return Reply.ok(Reply.page(list, r));
		});

		// Recommended week deals (events) of the city: data {"list":[...],...}.
		s.on("/zhappy/getrecommendList", r -> {
			int city = r.i("city_id", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("events")) {
				JSONObject e = (JSONObject) o;
				if (e.getIntValue("city_id") == city && e.getIntValue("recommend") == 1) {
					list.add(e);
				}
			}
			return Reply.ok(Reply.page(list, r));
		});

		// General coupons of the city, each with "shopcount": its shops and their branches in
		// that city (Home's and the Huodong tab's coupon list).
		s.on("/coupon/couponlist", r -> {
			int city = r.i("city_id", 0);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : Db.data("coupons")) {
				JSONObject c = (JSONObject) o;
				if (c.getIntValue("city_id") != city) {
					continue;
				}
				JSONObject item = (JSONObject) c.clone();
				item.put("shopcount", shopCount(c.getJSONArray("shopids"), city));
				list.add(item);
			}
			return Reply.ok(Reply.page(list, r));
		});
	}

	/** Shops of the ids, and their branches, that are in the city. */
	static int shopCount(JSONArray shopids, int city) {
		int n = 0;
		if (shopids == null) {
			return 0;
		}
		for (Object id : shopids) {
			JSONObject shop = Db.find("shops", "id", id);
			if (shop == null) {
				continue;
			}
			if (shop.getIntValue("city_id") == city) {
				n++;
			}
			JSONArray branches = shop.getJSONArray("branches");
			if (branches != null) {
				for (int i = 0; i < branches.size(); i++) {
					if (branches.getJSONObject(i).getIntValue("city_id") == city) {
						n++;
					}
				}
			}
		}
		return n;
	}
}
