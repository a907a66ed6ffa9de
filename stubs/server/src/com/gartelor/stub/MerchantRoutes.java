// Stub server standing in for the app's backend: routes of the Merchant area.
package com.gartelor.stub;

final class MerchantRoutes {

	private MerchantRoutes() {
	}

	static void register(StubServer s) {
		// Area: merchant side (see orders and detail, verify tickets).
	}
}
