package tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import app.http.UrlRequester;
import app.http.UrlRequesterTest;
import app.response.SignedResponse;
import config.EnvConfig;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import paymentserver.PaymentServerStub;

@RunWith(RobolectricTestRunner.class)
public class HttpCallTaskTest {
    List<Object> got = new ArrayList<>();
    List<Integer> told = new ArrayList<>();
    /**
     * Only the message's what is kept: it is the code each failure reports.
     */
    Handler handler = new Handler(Looper.getMainLooper(), m -> told.add(m.what));

    class Call extends HttpCallTask {
        Call(UrlRequester http) { super(http, HttpCallTaskTest.this.handler); }
        @Override protected void onPostExecute(SignedResponse response) { got.add(response); }
    }

    /**
     * Polls for up to 500 × 10 ms = 5 s. Idling the main looper runs the posted onPostExecute
     * calls.
     */
    void await(int calls) throws InterruptedException {
        for (int i = 0; i < 500 && got.size() < calls; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test public void responseOrNullReachesOnPostExecuteAndFailureTellsTheHandler() throws Exception {
        PaymentServerStub server = new PaymentServerStub("key");
        try {
            new Call(new UrlRequester("key")).execute(UrlRequesterTest.signed(EnvConfig.getInstance().getPrepareUrl()));
            await(1);
            // A null URL must give onPostExecute a null without telling the handler.
            new Call(new UrlRequester("key")).execute((String) null);
            await(2);
            // A null requester must give a null and send 307 to the handler. It is the only code
            // told.
            new Call(null).execute("http://localhost:28089/prepare");
            await(3);
        } finally {
            server.stop();
        }
        assertTrue(((SignedResponse) got.get(0)).isSignatureValid());
        assertNull(got.get(1));
        assertNull(got.get(2));
        assertEquals(List.of(307), told);
    }
}
