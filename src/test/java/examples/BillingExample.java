package examples;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import com.market.billing.service.MarketBillingInterface;
import com.market.billing.service.MarketBillingService;
import com.market.billing.service.MarketBillingStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Asks the billing stand-in in the same process and through the binder proxy; it answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {
	@Test
	public void askBothWays() throws Exception {
		MarketBillingService service = new MarketBillingService();
		MarketBillingInterface local = MarketBillingStub.asInterface(service);
		// On the service's own binder, asInterface returns the service itself, with no
		// marshalling.
		assertSame(service, local);

		// A binder of another process answers no queryLocalInterface, so asInterface gives the proxy.
		MarketBillingInterface remote = MarketBillingStub.asInterface(new Binder() {
			@Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Forwarding to the service's transact means the request is marshalled and the
				// reply unmarshalled, just as across processes.
				return service.transact(code, data, reply, flags);
			}
		});
		assertNotSame(service, remote);

		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", "REQUEST_PURCHASE");
		// The same request goes both ways and must get the same unpaid reply.
		for (MarketBillingInterface billing : new MarketBillingInterface[] { local, remote }) {
			Bundle reply = billing.handleRequest(request);
			System.out.println(reply.getString("BILLING_REQUEST") + " -> RESPONSE_CODE " + reply.getInt("RESPONSE_CODE"));
			assertEquals("REQUEST_PURCHASE", reply.getString("BILLING_REQUEST"));
			assertEquals(MarketBillingService.RESULT_UNPAID, reply.getInt("RESPONSE_CODE"));
			// A null request still gets a reply bundle carrying the unpaid code. getInt on it must
			// not fail.
			reply = billing.handleRequest(null);
			System.out.println("(no request) -> RESPONSE_CODE " + reply.getInt("RESPONSE_CODE"));
			assertEquals(MarketBillingService.RESULT_UNPAID, reply.getInt("RESPONSE_CODE"));
		}
	}
}
