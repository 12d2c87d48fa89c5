package com.paypal.android.a.a;

import static org.junit.Assert.*;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class PaymentDetailsTest {
	private static final String CHARGE = "<charge><amount>4.99</amount><currency>EUR</currency></charge>";
	private static final String FUNDING = "<fundingSource><type>BALANCE</type><description>Balance</description></fundingSource>";

	/**
	 * Uses the JDK's default factory, which keeps whitespace text nodes between elements.
	 * readsFormattedXml depends on that.
	 */
	static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	@Test
	public void readsChargeAndFundingSource() throws Exception {
		// the trailing charge lacks its currency and leaves the first in place
		PaymentDetails details = PaymentDetails.parse(parse("<details>" + CHARGE + FUNDING + "<charge><amount>1</amount></charge></details>"));
		assertEquals("4.99", details.charge.amount);
		assertEquals("EUR", details.charge.currency);
		assertEquals("BALANCE", details.fundingSource.type);
		assertEquals("Balance", details.fundingSource.description);
	}

	@Test
	public void readsFormattedXml() throws Exception {
		// Indentation puts whitespace text nodes between the elements, and parse must step over
		// them.
		PaymentDetails details = PaymentDetails.parse(parse("<details>\n  <charge>\n    <amount>4.99</amount>\n    <currency>EUR</currency>\n  </charge>\n  "
				+ "<fundingSource>\n    <type>BALANCE</type>\n    <description>Balance</description>\n  </fundingSource>\n</details>\n"));
		assertEquals("4.99", details.charge.amount);
		assertEquals("BALANCE", details.fundingSource.type);
	}

	@Test
	public void nullWithoutBothParts() throws Exception {
		// Null input gives null. So does details missing the charge, the funding source, the
		// charge's amount or the funding source's description.
		assertNull(PaymentDetails.parse(null));
		assertNull(PaymentDetails.parse(parse("<details>" + CHARGE + "</details>")));
		assertNull(PaymentDetails.parse(parse("<details>" + FUNDING + "</details>")));
		assertNull(PaymentDetails.parse(parse("<details><charge><currency>EUR</currency></charge>" + FUNDING + "</details>")));
		assertNull(PaymentDetails.parse(parse("<details>" + CHARGE + "<fundingSource><type>BALANCE</type></fundingSource></details>")));
	}
}
