// Stub server standing in for the app's backend: routes of the Review area.
package com.gartelor.stub;

final class ReviewRoutes {

	private ReviewRoutes() {
	}

	static void register(StubServer s) {
		// Area: reviews (write with photos, list, groupon and shop reviews).
	}
}
