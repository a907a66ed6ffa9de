// Stub server standing in for the app's backend: routes of the Account area.
package com.gartelor.stub;

final class AccountRoutes {

	private AccountRoutes() {
	}

	static void register(StubServer s) {
		// Area: account (register, login by password and SMS, third-party sign-in, forgot and reset password, logout).
	}
}
