package com.market.billing.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's side of a billing service in another process: writes each request in the layout
 * MarketBillingStub.onTransact reads and reads its reply the same way.
 */
class MarketBillingProxy implements MarketBillingInterface {
	private IBinder mRemote;

	MarketBillingProxy(IBinder remote) {
		mRemote = remote;
	}

	@Override
	public IBinder asBinder() {
		return mRemote;
	}

	@Override
	public Bundle handleRequest(Bundle bundle) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must match the descriptor the remote stub checks, or the call fails.
			data.writeInterfaceToken("com.android.vending.billing.IMarketBillingService");
			if (bundle != null) {
				// 1 marks a bundle that follows and 0 a null one. The reply uses the same flag.
				data.writeInt(1);
				bundle.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// Code 1 selects handleRequest on the stub. Flags of 0 make the call wait for the
			// reply.
			mRemote.transact(1, data, reply, 0);
			reply.readException();
			if (reply.readInt() != 0) {
				return Bundle.CREATOR.createFromParcel(reply);
			}
			return null;
		} finally {
			// Both parcels go back to the pool on every path, including exceptions.
			reply.recycle();
			data.recycle();
		}
	}
}
