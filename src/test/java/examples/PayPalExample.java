package examples;

import static org.junit.Assert.*;

import android.widget.TextView;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.a.a.PaymentDetails;
import com.paypal.android.ui.PanelOverlay;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

/** Reads the payment details of a reply and shows them in the dialog panel over the sandbox. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-mdpi")
public class PayPalExample {
	@Test
	public void readAndShow() throws Exception {
		String reply = "<paymentDetails><charge><amount>4.99</amount><currency>EUR</currency></charge>"
				+ "<fundingSource><type>BALANCE</type><description>Balance</description></fundingSource></paymentDetails>";
		PaymentDetails details = PaymentDetails.parse(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(reply))).getDocumentElement());
		assertNotNull(details);

		// Server 0 adds the banner, which is why the panel ends with two children.
		PayPal.initWithServer(0);
		PayPalActivity activity = Robolectric.buildActivity(PayPalActivity.class).setup().get();
		PanelOverlay panel = new PanelOverlay(activity) {
			@Override public void a() {}
			@Override public void b() {}
		};
		TextView text = new TextView(activity);
		text.setText(details.charge.amount + " " + details.charge.currency + " from " + details.fundingSource.description);
		// The text goes into the inner panel, so it does not become a third child of the overlay.
		panel.addView(text);
		activity.setContentView(panel);
		// With 1280x800 dp qualifiers the printed padding is 240,80.
		System.out.println("panel padding " + panel.getPaddingLeft() + "," + panel.getPaddingTop()
				+ "; " + panel.getChildCount() + " children (panel, sandbox banner); shows: " + text.getText());
		assertEquals(2, panel.getChildCount());
	}
}
