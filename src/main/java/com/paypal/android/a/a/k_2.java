package com.paypal.android.a.a;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class k_2 {
	public a_2 a = null;
	public g_2 b = null;

	/**
	 * Reads the "charge" and "fundingSource" children; returns null when either is missing.
	 */
	public static k_2 a(Element responseElement) {
		// A null element yields null rather than an empty result, the same as when a required
		// child is missing.
		if (responseElement == null) {
			return null;
		}
		k_2 paymentDetails = new k_2();
		paymentDetails.a = null;
		paymentDetails.b = null;
		NodeList nodeList = responseElement.getChildNodes();
		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			// Text between the tags, as formatted XML has, is passed over.
			if (!(nodeList.item(i) instanceof Element)) {
				continue;
			}
			Element currentElement = (Element) nodeList.item(i);
			String currentTagName = currentElement.getTagName();
			if (currentTagName.equals("charge")) {
				a_2 charge = a_2.a(currentElement);
				// A child that fails to parse leaves any earlier value in place. A later tag of
				// the same name that does parse replaces it.
				if (charge != null) {
					paymentDetails.a = charge;
				}
			} else if (currentTagName.equals("fundingSource")) {
				g_2 fundingSource = g_2
						.a(currentElement);
				if (fundingSource != null) {
					paymentDetails.b = fundingSource;
				}
			}
		}
		// Both a charge and a funding source are required. A partial result is never returned.
		if (paymentDetails.a == null || paymentDetails.b == null) {
			return null;
		}

		return paymentDetails;
	}
}
