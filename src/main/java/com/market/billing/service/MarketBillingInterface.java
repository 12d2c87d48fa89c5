package com.market.billing.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface MarketBillingInterface extends IInterface {
	/**
	 * A null bundle may be passed in and returned.
	 */
	Bundle handleRequest(Bundle bundle) throws RemoteException;
}
