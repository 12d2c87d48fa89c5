package com.paypal.android.a.a;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class FundingSource {
	public String type = null;
	public String description = null;

	/**
	 * Reads the "type" and "description" children of a funding source; returns null when either
	 * is missing.
	 */
	public static FundingSource parse(Element fundingSourceElement) {
		FundingSource fundingSource = new FundingSource();
		NodeList nodeList = fundingSourceElement.getChildNodes();
		// Only direct children are read. A later tag with the same name overwrites an earlier one.
		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			// Text between the tags, as formatted XML has, is passed over.
			if (!(nodeList.item(i) instanceof Element)) {
				continue;
			}
			Element currentElement = (Element) nodeList.item(i);
			String currentTagName = currentElement.getTagName();
			if (currentTagName.equals("type")) {
				// getTextContent joins all the text below the tag and keeps it untrimmed.
				fundingSource.type = currentElement.getTextContent();
			} else if (currentTagName.equals("description")) {
				fundingSource.description = currentElement.getTextContent();
			}
		}
		if (fundingSource.type == null || fundingSource.description == null) {
			return null;
		}

		return fundingSource;
	}
}
