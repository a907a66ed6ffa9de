// Stand-in for the Baidu map SDK's PolylineOptions: builds a Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;
	private int zIndex;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions zIndex(int zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	@Override
	Overlay build() {
		Polyline line = new Polyline();
		// Fewer than two points are accepted here, unlike the Baidu SDK, which throws when a
		// polyline is added with under two.
		line.points = new ArrayList<LatLng>(points);
		line.zIndex = zIndex;
		return line;
	}
}
