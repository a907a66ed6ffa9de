// Stand-in for the Baidu navigation SDK's BNaviPoint: a navigation end point (longitude, latitude, name).
package com.baidu.navisdk;

public class BNaviPoint {
	final double longitude;
	final double latitude;
	final String name;

	public BNaviPoint(double longitude, double latitude, String name) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
	}
}
