// Stub server standing in for the app's backend: routes of the Shop area.
package com.gartelor.stub;

final class ShopRoutes {

	private ShopRoutes() {
	}

	static void register(StubServer s) {
		// Area: shops (Shop tab, detail, branches, photos, search; Diangou and Huodong tabs).
	}
}
