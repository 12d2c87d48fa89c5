package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the payment service's own PayPalActivity, which is not part of this project: a
 * plain Activity that is the running one from onCreate until onDestroy.
 */
public class PayPalActivity extends Activity {
	private static PayPalActivity instance;

	public static PayPalActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
