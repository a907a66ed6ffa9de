// Stub server standing in for the app's backend: routes of the Coupon area.
package com.gartelor.stub;

final class CouponRoutes {

	private CouponRoutes() {
	}

	static void register(StubServer s) {
		// Area: coupons and vouchers (coupon detail and branches, coupon orders, my tickets, KFC and co-branded cards, vouchers).
	}
}
