package com.paypal.android.a.a;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Charge {
	public String amount = null;
	public String currency = null;

	/**
	 * Reads the "amount" and "currency" children of a charge; returns null when either is missing.
	 */
	public static Charge parse(Element chargeElement) {
		Charge charge = new Charge();
		NodeList nodeList = chargeElement.getChildNodes();
		// Only direct children are read. A later tag with the same name overwrites an earlier one.
		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			// Text between the tags, as formatted XML has, is passed over.
			if (!(nodeList.item(i) instanceof Element)) {
				continue;
			}
			Element currentElement = (Element) nodeList.item(i);
			String currentTagName = currentElement.getTagName();
			if (currentTagName.equals("amount")) {
				// getTextContent joins all the text below the tag and keeps it untrimmed.
				charge.amount = currentElement.getTextContent();
			} else if (currentTagName.equals("currency")) {
				charge.currency = currentElement.getTextContent();
			}
		}
		if (charge.amount == null || charge.currency == null) {
			return null;
		}

		return charge;
	}
}
