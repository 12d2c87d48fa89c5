package com.market.billing.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract class MarketBillingStub extends Binder implements MarketBillingInterface {
	/**
	 * Returns the object itself when it lives in the same process, otherwise a proxy over the
	 * binder.
	 */
	public static MarketBillingInterface asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}

		IInterface queriedInterface = binder.queryLocalInterface("com.android.vending.billing.IMarketBillingService");

		if (queriedInterface != null && (queriedInterface instanceof MarketBillingInterface)) {
			return (MarketBillingInterface) queriedInterface;
		}

		return new MarketBillingProxy(binder);
	}

	public MarketBillingStub() {
		attachInterface(this, "com.android.vending.billing.IMarketBillingService");
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
			// interface descriptor query
			case 1598968902: {
				reply.writeString("com.android.vending.billing.IMarketBillingService");
				return true;
			}

			// The leading int is a presence flag, where 0 means a null bundle. The proxy must
			// write and read this same layout.
			case 1: {
				data.enforceInterface("com.android.vending.billing.IMarketBillingService");
				Bundle inBundle;
				if (data.readInt() != 0) {
					inBundle = Bundle.CREATOR.createFromParcel(data);
				} else {
					inBundle = null;
				}
				Bundle outBundle = handleRequest(inBundle);
				// Written before the result so the caller's exception check reads first.
				reply.writeNoException();
				if (outBundle != null) {
					reply.writeInt(1);
					outBundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
		}

		return super.onTransact(code, data, reply, flags);
	}
}
