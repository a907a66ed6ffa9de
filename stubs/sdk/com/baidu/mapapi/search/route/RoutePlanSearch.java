// Stand-in for the Baidu search SDK's RoutePlanSearch: answers a straight-line route between the two nodes.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Each search answers, on the main looper, with one route line from the first node to the second:
 * the haversine distance in metres, a duration from it (walking 1.2 m/s, driving 10 m/s, transit
 * 6 m/s) and a single step covering the whole way.
 */
public class RoutePlanSearch {
	private static final double EARTH_RADIUS_M = 6378137d;
	private static final double WALK_SPEED = 1.2d;
	private static final double DRIVE_SPEED = 10d;
	private static final double TRANSIT_SPEED = 6d;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing is sent over the network here, whereas the Baidu SDK queries its route service, so
	 * its results can carry an error code, several lines and many steps, none of which this stub
	 * produces.
	 */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final LatLng from = option.from.location;
		final LatLng to = option.to.location;
		final int distance = distance(from, to);
		final int duration = (int) Math.round(distance / DRIVE_SPEED);
		DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(distance, duration,
				Arrays.asList(from, to), "驾车行驶" + distance + "米到达终点");
		List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
		steps.add(step);
		final DrivingRouteResult result = new DrivingRouteResult(Collections.singletonList(
				new DrivingRouteLine(node(from), node(to), steps, distance, duration)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final LatLng from = option.from.location;
		final LatLng to = option.to.location;
		final int distance = distance(from, to);
		final int duration = (int) Math.round(distance / WALK_SPEED);
		WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(distance, duration,
				Arrays.asList(from, to), "步行" + distance + "米到达终点");
		List<WalkingRouteLine.WalkingStep> steps = new ArrayList<WalkingRouteLine.WalkingStep>();
		steps.add(step);
		final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(
				new WalkingRouteLine(node(from), node(to), steps, distance, duration)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetWalkingRouteResult(result);
				}
			}
		});
		return true;
	}

	/** The one step is a direct bus ride ("直达") over the whole distance. */
	public boolean transitSearch(TransitRoutePlanOption option) {
		final LatLng from = option.from.location;
		final LatLng to = option.to.location;
		final int distance = distance(from, to);
		final int duration = (int) Math.round(distance / TRANSIT_SPEED);
		TransitRouteLine.TransitStep step = new TransitRouteLine.TransitStep(
				TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE, new VehicleInfo("直达"),
				distance, duration, Arrays.asList(from, to), "乘坐直达，行驶" + distance + "米到达终点");
		List<TransitRouteLine.TransitStep> steps = new ArrayList<TransitRouteLine.TransitStep>();
		steps.add(step);
		final TransitRouteResult result = new TransitRouteResult(Collections.singletonList(
				new TransitRouteLine(node(from), node(to), steps, distance, duration)));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetTransitRouteResult(result);
				}
			}
		});
		return true;
	}

	/**
	 * The body is empty here, whereas the Baidu SDK's destroy releases the search object.
	 */
	public void destroy() {
	}

	private static RouteNode node(LatLng location) {
		return RouteNode.titleAndLocation(null, location);
	}

	/** Haversine distance in whole metres. */
	static int distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(b.longitude - a.longitude);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return (int) Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h)));
	}
}
