// Stub server standing in for the app's backend: routes of the Topup area.
package com.gartelor.stub;

final class TopupRoutes {

	private TopupRoutes() {
	}

	static void register(StubServer s) {
		// Area: phone top-up and fuel card.
	}
}
