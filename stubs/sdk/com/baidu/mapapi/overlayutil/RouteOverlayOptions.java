// Part of the Baidu overlayutil stand-in: the start marker, end marker and line shared by route overlays.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

final class RouteOverlayOptions {
	private RouteOverlayOptions() {
	}

	/** Start, every step's way points, end. */
	static List<LatLng> points(RouteLine<?> line) {
		List<LatLng> points = new ArrayList<LatLng>();
		if (line == null) {
			return points;
		}
		add(points, line.getStarting());
		if (line.getAllStep() != null) {
			for (RouteStep step : line.getAllStep()) {
				if (step.getWayPoints() != null) {
					for (LatLng p : step.getWayPoints()) {
						if (points.isEmpty() || !same(points.get(points.size() - 1), p)) {
							points.add(p);
						}
					}
				}
			}
		}
		RouteNode end = line.getTerminal();
		if (end != null && end.getLocation() != null
				&& (points.isEmpty() || !same(points.get(points.size() - 1), end.getLocation()))) {
			points.add(end.getLocation());
		}
		return points;
	}

	/** A marker at each end (title from the node) and a polyline along the route. */
	static List<OverlayOptions> options(RouteLine<?> line) {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (line == null) {
			return options;
		}
		// Only the start and end get markers, with no icon set; the SDK's route overlays give them
		// start and end icons and also put a marker at each step's entrance.
		marker(options, line.getStarting());
		marker(options, line.getTerminal());
		List<LatLng> points = points(line);
		if (points.size() >= 2) {
			options.add(new PolylineOptions().points(points).zIndex(10));
		}
		return options;
	}

	private static void marker(List<OverlayOptions> options, RouteNode node) {
		if (node != null && node.getLocation() != null) {
			options.add(new MarkerOptions().position(node.getLocation()).title(node.getTitle())
					.zIndex(10));
		}
	}

	private static void add(List<LatLng> points, RouteNode node) {
		if (node != null && node.getLocation() != null) {
			points.add(node.getLocation());
		}
	}

	private static boolean same(LatLng a, LatLng b) {
		return a.latitude == b.latitude && a.longitude == b.longitude;
	}
}
