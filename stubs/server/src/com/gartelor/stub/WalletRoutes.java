// Stub server standing in for the app's backend: routes of the Wallet area.
package com.gartelor.stub;

final class WalletRoutes {

	private WalletRoutes() {
	}

	static void register(StubServer s) {
		// Area: wallet (balance and flow, bank cards, withdrawals, recharge).
	}
}
