package com.market.billing.service;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketBillingProxyTest {
	/** A service that answers with the bundle it was sent, reached over a binder with no local interface. */
	private static MarketBillingInterface remoteEcho() {
		MarketBillingStub echo = new MarketBillingStub() {
			@Override public Bundle handleRequest(Bundle bundle) { return bundle; }
			// Returning the stub itself makes it serve as its own binder, so transact reaches its
			// onTransact.
			@Override public IBinder asBinder() { return this; }
		};
		// This Binder has no attached interface, so asInterface has to wrap it in the proxy.
		// onTransact hands the parcels to the stub, so the request and reply are really
		// marshalled.
		MarketBillingInterface proxy = MarketBillingStub.asInterface(new Binder() {
			@Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return echo.transact(code, data, reply, flags);
			}
		});
		assertTrue(proxy instanceof MarketBillingProxy);
		return proxy;
	}

	@Test
	public void bundleGoesThroughStubAndBack() throws Exception {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", "CHECK_BILLING_SUPPORTED");
		request.putLong("NONCE", 42L);
		Bundle reply = remoteEcho().handleRequest(request);
		assertEquals("CHECK_BILLING_SUPPORTED", reply.getString("BILLING_REQUEST"));
		assertEquals(42L, reply.getLong("NONCE"));
	}

	@Test
	public void nullGoesThroughStubAndBack() throws Exception {
		// A null bundle must come back as null after both marshalling directions.
		assertNull(remoteEcho().handleRequest(null));
	}
}
