// Stand-in for the Baidu search SDK's RouteNode: a route's start or end point with its title.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
	private final String title;
	private final LatLng location;

	private RouteNode(String title, LatLng location) {
		this.title = title;
		this.location = location;
	}

	public static RouteNode titleAndLocation(String title, LatLng location) {
		return new RouteNode(title, location);
	}

	public String getTitle() {
		return title;
	}

	public LatLng getLocation() {
		return location;
	}
}
