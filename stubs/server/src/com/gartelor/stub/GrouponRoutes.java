// Stub server standing in for the app's backend: routes of the Groupon area.
package com.gartelor.stub;

final class GrouponRoutes {

	private GrouponRoutes() {
	}

	static void register(StubServer s) {
		// Area: group buys (lists, detail, cart, order, pay, my orders, refunds).
	}
}
