package com.paypal.android.a.a;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class a_2 {
	public String a = null;
	public String b = null;

	/**
	 * Reads the "amount" and "currency" children of a charge; returns null when either is missing.
	 */
	public static a_2 a(Element chargeElement) {
		a_2 charge = new a_2();
		NodeList nodeList = chargeElement.getChildNodes();
		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			// Text between the tags, as formatted XML has, is passed over.
			if (!(nodeList.item(i) instanceof Element)) {
				continue;
			}
			Element currentElement = (Element) nodeList.item(i);
			String currentTagName = currentElement.getTagName();
			if (currentTagName.equals("amount")) {
				charge.a = currentElement.getTextContent();
			} else if (currentTagName.equals("currency")) {
				charge.b = currentElement.getTextContent();
			}
		}
		if (charge.a == null || charge.b == null) {
			return null;
		}

		return charge;
	}
}
