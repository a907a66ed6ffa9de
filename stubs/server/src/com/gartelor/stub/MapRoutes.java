// Stub server standing in for the app's backend: routes of the Map area.
package com.gartelor.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map's points: the shops of stubdata/shops.json around a point (ShopNewApi.maplist) and the
 * shop count of each district of a city (countshoptotal).
 */
public final class MapRoutes {

	private MapRoutes() {
	}

	static void register(StubServer s) {
		// Area: map (nearby shops, city map, shop location).
		s.on("/shop/countshoptotal", r -> {
			Map<Integer, JSONObject> areas = new LinkedHashMap<Integer, JSONObject>();
			for (Object o : Db.data("shops")) {
				JSONObject shop = (JSONObject) o;
				if (shop.getIntValue("city_id") != r.i("city_id", 0)) {
					continue;
				}
				JSONObject a = areas.get(shop.getIntValue("area_id"));
				if (a == null) {
					a = new JSONObject(true);
					a.put("areaid", shop.getIntValue("area_id"));
					a.put("areaname", shop.getString("areaname"));
					a.put("shoptotal", 0);
					a.put("map_row", 0.0);
					a.put("map_column", 0.0);
					areas.put(shop.getIntValue("area_id"), a);
				}
				int n = a.getIntValue("shoptotal");
				// the district's point is the mean of its shops' points
				a.put("map_row", (a.getDoubleValue("map_row") * n + shop.getDoubleValue("lat")) / (n + 1));
				a.put("map_column", (a.getDoubleValue("map_column") * n + shop.getDoubleValue("lng")) / (n + 1));
				a.put("shoptotal", n + 1);
			}
			JSONObject d = new JSONObject(true);
			d.put("list", new ArrayList<JSONObject>(areas.values()));
			return Reply.ok(d);
		});
		// The shop area serves /shop/getshoplist; it hands requests with a radius to maplist.
	}

	/**
	 * ShopNewApi.maplist (path /shop/getshoplist with lat, long, radius): the shops within radius
	 * metres of the point, nearest first, as map points (map_row latitude, map_column longitude).
	 */
	public static Object maplist(Req r) {
		double lat = r.d("lat", 0), lng = r.d("long", 0), radius = r.d("radius", 1000);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : Db.data("shops")) {
			JSONObject shop = (JSONObject) o;
			double dist = distance(lat, lng, shop.getDoubleValue("lat"), shop.getDoubleValue("lng"));
			if (dist > radius) {
				continue;
			}
			JSONObject p = new JSONObject(true);
			p.put("shoppid", shop.getIntValue("shopid"));
			p.put("shopid", shop.getString("shopid"));
			p.put("type", shop.getIntValue("type"));
			p.put("catid", shop.getIntValue("catid"));
			p.put("subject", shop.getString("subject"));
			p.put("address", shop.getString("address"));
			p.put("tel", shop.getString("tel"));
			p.put("map_row", shop.getString("lat"));
			p.put("map_column", shop.getString("lng"));
			p.put("distance", Math.round(dist));
			list.add(p);
		}
		list.sort((a, b) -> Long.compare(a.getLongValue("distance"), b.getLongValue("distance")));
		return Reply.ok(Reply.page(list, r));
	}

	/** Metres between two points on the earth (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
