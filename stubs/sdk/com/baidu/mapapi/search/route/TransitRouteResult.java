// Stand-in for the Baidu search SDK's TransitRouteResult: the route lines a transit search found.
package com.baidu.mapapi.search.route;

import java.util.List;

public class TransitRouteResult {
	private final List<TransitRouteLine> routeLines;

	TransitRouteResult(List<TransitRouteLine> routeLines) {
		this.routeLines = routeLines;
	}

	public List<TransitRouteLine> getRouteLines() {
		return routeLines;
	}
}
