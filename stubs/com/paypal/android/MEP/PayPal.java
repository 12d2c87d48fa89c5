package com.paypal.android.MEP;

/**
 * Stand-in for the payment service's own PayPal class, which is not part of this project: the one
 * instance, made by initWithServer, and the server it was made for (0 sandbox, 2 demo).
 */
public final class PayPal {
	private static PayPal instance;

	private final int server;

	private PayPal(int server) {
		this.server = server;
	}

	public static PayPal initWithServer(int server) {
		instance = new PayPal(server);
		return instance;
	}

	public static PayPal getInstance() {
		return instance;
	}

	public int getServer() {
		return server;
	}
}
