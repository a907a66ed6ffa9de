// Stub server standing in for the app's backend: routes of the Fav area.
package com.gartelor.stub;

final class FavRoutes {

	private FavRoutes() {
	}

	static void register(StubServer s) {
		// Area: merchant menu ordering (package fav: menu, product, cart, order, pay, VIP cards, photos).
	}
}
