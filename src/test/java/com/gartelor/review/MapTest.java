/*
 * Drives the map screens from Home: nearby shops as markers, a shop's location with a car route
 * and navigation, and the branches of a coupon on a city map. Each flow clicks a marker or a shop,
 * follows its buttons to LocationActivity or the shop page, and checks the shop's name on the
 * screen reached.
 */
package com.gartelor.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.gartelor.AppTest;
import com.gartelor.controller.HomeActivity;
import com.gartelor.controller.LocationActivity;
import com.gartelor.controller.MainActivity;
import com.gartelor.controller.NavActivity;
import com.gartelor.controller.NearbyActivity;
import com.gartelor.controller.NearbyCityActivity;
import com.gartelor.controller.QuanDetailActivity;
import com.gartelor.controller.QuanFendianActivity;
import com.gartelor.controller.RoutePlanActivity;
import com.gartelor.controller.RouteShowActivity;
import com.gartelor.controller.ShopDetailActivity;
import com.gartelor.fav.FavHomeActivity;
import com.gartelor.platform.R;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class MapTest extends AppTest {

	@Test
	public void nearbyShopsAsMarkers() throws Exception {
		MainActivity main = start();
		HomeActivity home = tab(main, HomeActivity.class);
		home.findViewById(R.id.btn_map).performClick();
		NearbyActivity nearby = next(home, NearbyActivity.class);
		BaiduMap map = ((MapView) nearby.findViewById(R.id.map_view)).getMap();
		// Markers come after the nearby shops load, so the test waits for a first overlay before
		// casting it to a Marker.
		waitFor(() -> !map.getOverlays().isEmpty());
		Marker m = (Marker) map.getOverlays().get(0);
		// performMarkerClick opens the info window for that marker; its tv_map button leads to the
		// shop's location.
		map.performMarkerClick(m);
		assertTrue(screenText(map.getInfoWindow().getView()).contains("星光KTV(北京路店)"));
		map.getInfoWindow().getView().findViewById(R.id.tv_map).performClick();
		LocationActivity loc = next(nearby, LocationActivity.class);
		assertTrue(screenText(loc).contains("星光KTV(北京路店)"));
	}

	@Test
	public void locationRoutePlanAndNavigation() throws Exception {
		MainActivity main = start();
		HomeActivity home = tab(main, HomeActivity.class);
		waitFor(() -> home.findViewById(R.id.lay_b).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.vip1).performClick();
		ShopDetailActivity shop = next(home, ShopDetailActivity.class);
		waitFor(() -> screenText(shop).contains("海底捞火锅(体育中心店)"));
		shop.findViewById(R.id.shop_address).performClick();
		LocationActivity loc = next(shop, LocationActivity.class);
		assertTrue(screenText(loc).contains("海底捞火锅(体育中心店)"));
		loc.findViewById(R.id.lay_traffic).performClick();
		RoutePlanActivity plan = next(loc, RoutePlanActivity.class);
		settle();
		// The car option leads to RouteShowActivity, whose map must carry the route's overlays
		// before navigation starts.
		plan.findViewById(R.id.routeplan_car).performClick();
		RouteShowActivity show = next(plan, RouteShowActivity.class);
		assertTrue(!((MapView) show.findViewById(R.id.map_view)).getMap().getOverlays().isEmpty());
		show.findViewById(R.id.route_show_nav).performClick();
		NavActivity nav = next(show, NavActivity.class);
		// the two ends, by their coordinates (the route's nodes have no names): the location fix and the shop
		String[] from = ((android.widget.TextView) nav.findViewById(R.id.tv_start)).getText().toString().replace("起点：", "").split(", ");
		// Each end's text loses its label and splits at the comma and space into latitude then
		// longitude, each compared within 0.01.
		String[] to = ((android.widget.TextView) nav.findViewById(R.id.tv_end)).getText().toString().replace("终点：", "").split(", ");
		assertEquals(23.1291, Double.parseDouble(from[0]), 0.01);
		assertEquals(113.2644, Double.parseDouble(from[1]), 0.01);
		assertEquals(23.13881, Double.parseDouble(to[0]), 0.01);
		assertEquals(113.32746, Double.parseDouble(to[1]), 0.01);
	}

	@Test
	public void cityMapOfCouponBranches() throws Exception {
		MainActivity main = start();
		HomeActivity home = tab(main, HomeActivity.class);
		waitFor(() -> screenText(home).contains("海底捞 50元通用券"));
		((LinearLayout) home.findViewById(R.id.list_tyq)).getChildAt(0).performClick();
		QuanDetailActivity detail = next(home, QuanDetailActivity.class);
		// The coupon's detail counts two branches, and the city map below must show one marker for
		// each.
		waitFor(() -> screenText(detail).contains("查看全部2家通用店铺"));
		detail.findViewById(R.id.lay_city).performClick();
		QuanFendianActivity branches = next(detail, QuanFendianActivity.class);
		waitFor(() -> screenText(branches).contains("海底捞火锅(北京路店)"));
		branches.findViewById(R.id.iv_map).performClick();
		NearbyCityActivity city = next(branches, NearbyCityActivity.class);
		BaiduMap map = ((MapView) city.findViewById(R.id.map_view)).getMap();
		waitFor(() -> map.getOverlays().size() == 2);
		Marker shop = null;
		// Each marker carries its shop as a JSONObject under info in its extra Bundle; the one
		// whose subject is 海底捞火锅(北京路店) is chosen.
		for (Overlay o : map.getOverlays()) {
			JSONObject info = (JSONObject) ((Marker) o).getExtraInfo().getSerializable("info");
			if ("海底捞火锅(北京路店)".equals(info.getString("subject"))) {
				shop = (Marker) o;
			}
		}
		map.performMarkerClick(shop);
		assertTrue(screenText(map.getInfoWindow().getView()).contains("海底捞火锅(北京路店)"));
		// tv_map leads to the branch's location, and the same info window's lay_map then opens the
		// branch's shop page.
		map.getInfoWindow().getView().findViewById(R.id.tv_map).performClick();
		LocationActivity loc = next(city, LocationActivity.class);
		assertTrue(screenText(loc).contains("海底捞火锅(北京路店)"));
		// the branch's shop button opens the branch's shop page
		map.getInfoWindow().getView().findViewById(R.id.lay_map).performClick();
		FavHomeActivity shopPage = next(city, FavHomeActivity.class);
		// The shop page loads later, so the test waits for its address before checking the name.
		waitFor(() -> screenText(shopPage).contains("广州市越秀区北京路238号名盛广场8楼"));
		assertTrue(screenText(shopPage).contains("海底捞火锅(北京路店)"));
	}
}
