// Stub server standing in for the app's backend: routes of the Center area.
package com.gartelor.stub;

final class CenterRoutes {

	private CenterRoutes() {
	}

	static void register(StubServer s) {
		// Area: my center and security (profile, points, collects, VIP cards, settings, version, merchant application, passwords, phone, email).
	}
}
