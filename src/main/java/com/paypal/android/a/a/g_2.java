package com.paypal.android.a.a;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class g_2 {
	public String a = null;
	public String b = null;

	/**
	 * Reads the "type" and "description" children of a funding source; returns null when either
	 * is missing.
	 */
	public static g_2 a(Element fundingSourceElement) {
		g_2 fundingSource = new g_2();
		NodeList nodeList = fundingSourceElement.getChildNodes();
		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			// Text between the tags, as formatted XML has, is passed over.
			if (!(nodeList.item(i) instanceof Element)) {
				continue;
			}
			Element currentElement = (Element) nodeList.item(i);
			String currentTagName = currentElement.getTagName();
			if (currentTagName.equals("type")) {
				fundingSource.a = currentElement.getTextContent();
			} else if (currentTagName.equals("description")) {
				fundingSource.b = currentElement.getTextContent();
			}
		}
		if (fundingSource.a == null || fundingSource.b == null) {
			return null;
		}

		return fundingSource;
	}
}
