package config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One payment: who is paid for what (merchant, service and the app's secret), the SIM's network,
 * the parameters passed through with the MO, and the MT messages and PIN received so far.
 */
public final class PaymentTransaction {

	private String merchantId;
	private String serviceId;
	private String appSecret;
	private String mcc;
	private String mnc;
	private String country;
	private String passThroughParams;
	/**
	 * Written by the receiver on the main thread and read on the opt-in thread. Iteration works on
	 * a snapshot and never throws ConcurrentModificationException.
	 */
	private List<String> recentMessages = new CopyOnWriteArrayList<String>();
	/**
	 * Null until setPinText is called.
	 */
	private String pinText;

	/**
	 * Stored as given, null included. A missing intent extra arrives here as null.
	 */
	public PaymentTransaction(String merchantId, String serviceId, String appSecret, String mcc, String mnc, String country, String passThroughParams) {
		this.merchantId = merchantId;
		this.serviceId = serviceId;
		this.appSecret = appSecret;
		this.mcc = mcc;
		// mnc is whatever follows the first three digits of the SIM operator, at least two
		// characters.
		this.mnc = mnc;
		this.country = country;
		this.passThroughParams = passThroughParams;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public String getCountry() {
		return country;
	}

	public String getPassThroughParams() {
		return passThroughParams;
	}

	/** The MT messages received, in order; the payment panel adds each as it arrives. */
	public List<String> getRecentMessages() {
		return recentMessages;
	}

	public String getPinText() {
		return pinText;
	}

	public void setPinText(String pinText) {
		this.pinText = pinText;
	}
}
