package com.market.billing.service;

import android.os.Bundle;
import android.os.IBinder;

/**
 * Stand-in for the app store's billing service, which is not part of this project. It answers
 * every request unpaid: the reply names the request it answers and carries RESULT_UNPAID.
 */
public class MarketBillingService extends MarketBillingStub {
	/** "The user cancelled": nothing was bought. */
	public static final int RESULT_UNPAID = 1;

	@Override
	public Bundle handleRequest(Bundle request) {
		Bundle reply = new Bundle();
		if (request != null) {
			reply.putString("BILLING_REQUEST", request.getString("BILLING_REQUEST"));
		}
		reply.putInt("RESPONSE_CODE", RESULT_UNPAID);
		return reply;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
