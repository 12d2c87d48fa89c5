/*
 * Builds payment details from an XML element by scanning its direct element children for charge
 * and fundingSource, handing each to its own parser, and gives null unless both parse.
 */
package com.paypal.android.a.a;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class PaymentDetails {
	public Charge charge = null;
	public FundingSource fundingSource = null;

	/**
	 * Reads the "charge" and "fundingSource" children; returns null when either is missing.
	 */
	public static PaymentDetails parse(Element responseElement) {
		if (responseElement == null) {
			return null;
		}
		PaymentDetails paymentDetails = new PaymentDetails();
		paymentDetails.charge = null;
		paymentDetails.fundingSource = null;
		NodeList nodeList = responseElement.getChildNodes();
		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			// Text between the tags, as formatted XML has, is passed over.
			if (!(nodeList.item(i) instanceof Element)) {
				continue;
			}
			Element currentElement = (Element) nodeList.item(i);
			String currentTagName = currentElement.getTagName();
			if (currentTagName.equals("charge")) {
				Charge charge = Charge.parse(currentElement);
				// A child whose parser returns null leaves the earlier value in place, so if a tag
				// repeats, the last one that parses wins.
				if (charge != null) {
					paymentDetails.charge = charge;
				}
			} else if (currentTagName.equals("fundingSource")) {
				FundingSource fundingSource = FundingSource
						.parse(currentElement);
				if (fundingSource != null) {
					paymentDetails.fundingSource = fundingSource;
				}
			}
		}
		// A tag that is present but whose parser returned null counts as missing here.
		if (paymentDetails.charge == null || paymentDetails.fundingSource == null) {
			return null;
		}

		return paymentDetails;
	}
}
