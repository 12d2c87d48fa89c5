package com.paypal.android.a.a;

import static org.junit.Assert.*;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class k_2Test {
	private static final String CHARGE = "<charge><amount>4.99</amount><currency>EUR</currency></charge>";
	private static final String FUNDING = "<fundingSource><type>BALANCE</type><description>Balance</description></fundingSource>";

	static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	@Test
	public void readsChargeAndFundingSource() throws Exception {
		// the trailing charge lacks its currency and leaves the first in place
		k_2 details = k_2.a(parse("<details>" + CHARGE + FUNDING + "<charge><amount>1</amount></charge></details>"));
		assertEquals("4.99", details.a.a);
		assertEquals("EUR", details.a.b);
		assertEquals("BALANCE", details.b.a);
		assertEquals("Balance", details.b.b);
	}

	@Test
	public void readsFormattedXml() throws Exception {
		k_2 details = k_2.a(parse("<details>\n  <charge>\n    <amount>4.99</amount>\n    <currency>EUR</currency>\n  </charge>\n  "
				+ "<fundingSource>\n    <type>BALANCE</type>\n    <description>Balance</description>\n  </fundingSource>\n</details>\n"));
		assertEquals("4.99", details.a.a);
		assertEquals("BALANCE", details.b.a);
	}

	@Test
	public void nullWithoutBothParts() throws Exception {
		assertNull(k_2.a(null));
		assertNull(k_2.a(parse("<details>" + CHARGE + "</details>")));
		assertNull(k_2.a(parse("<details>" + FUNDING + "</details>")));
		assertNull(k_2.a(parse("<details><charge><currency>EUR</currency></charge>" + FUNDING + "</details>")));
		assertNull(k_2.a(parse("<details>" + CHARGE + "<fundingSource><type>BALANCE</type></fundingSource></details>")));
	}
}
