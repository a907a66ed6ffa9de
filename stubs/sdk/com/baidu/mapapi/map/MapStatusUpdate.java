// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of centre and zoom for BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final LatLng target;
	private final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus toStatus() {
		return new MapStatus(target, zoom);
	}
}
