// Stand-in for the Baidu map SDK's overlayutil OverlayManager: adds a group of overlays to a BaiduMap.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	private static final float SPAN_ZOOM_MAX = 19f;
	private static final float SPAN_ZOOM_MIN = 3f;

	BaiduMap mBaiduMap;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	/** The overlays this manager puts on the map. */
	public abstract List<OverlayOptions> getOverlayOptions();

	/** The points zoomToSpan fits. */
	abstract List<LatLng> getSpanPoints();

	public final void addToMap() {
		if (mBaiduMap == null) {
			return;
		}
		removeFromMap();
		List<OverlayOptions> options = getOverlayOptions();
		if (options != null) {
			for (OverlayOptions option : options) {
				mOverlayList.add(mBaiduMap.addOverlay(option));
			}
		}
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList) {
			overlay.remove();
		}
		mOverlayList.clear();
	}

	/**
	 * Centres the map on the middle of the overlay's points, zoomed so their span fits: the zoom
	 * level falls by one for each doubling of the span (19 for about 0.001 degree).
	 */
	public void zoomToSpan() {
		List<LatLng> points = getSpanPoints();
		if (mBaiduMap == null || points == null || points.isEmpty()) {
			return;
		}
		double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLon = Math.min(minLon, p.longitude);
			maxLon = Math.max(maxLon, p.longitude);
		}
		double span = Math.max(maxLat - minLat, maxLon - minLon);
		float zoom = SPAN_ZOOM_MAX;
		if (span > 0.001d) {
			zoom = (float) (SPAN_ZOOM_MAX - Math.log(span / 0.001d) / Math.log(2));
		}
		zoom = Math.max(SPAN_ZOOM_MIN, Math.min(SPAN_ZOOM_MAX, zoom));
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2), zoom));
	}

	/** Consumes a tap on one of this manager's markers. */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return mOverlayList.contains(marker);
	}
}
