// Stub server standing in for the app's backend: routes of the Map area.
package com.gartelor.stub;

final class MapRoutes {

	private MapRoutes() {
	}

	static void register(StubServer s) {
		// Area: map (nearby shops, city map, shop location).
	}
}
