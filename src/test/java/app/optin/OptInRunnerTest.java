package app.optin;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import app.api.ResultCode;
import app.http.UrlRequester;
import app.http.UrlRequesterTest;
import app.signing.MessageText;
import app.prepare.OptInStep;
import app.prepare.PrepareResponse;
import com.garsafen.mobile.android.PaymentPanelActivity;
import config.EnvConfig;
import config.PaymentTransaction;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.Semaphore;
import app.http.ShadowXml;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import paymentserver.PaymentServerStub;
import transport.NetworkFactory;
import transport.SmsScheduler;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class OptInRunnerTest {
    static PaymentServerStub server;
    List<Integer> told = new ArrayList<>();
    List<Object> results = new ArrayList<>();
    /**
     * Records each message's what and obj; add returns true, so the message counts as handled.
     */
    Handler panel = new Handler(Looper.getMainLooper(), m -> told.add(m.what) && results.add(m.obj));
    /**
     * "ref=7" is appended to each MO as pass-through parameters.
     */
    PaymentTransaction trx = new PaymentTransaction("m1", "s1", "key", "310", "260", "us", "ref=7");

    @BeforeClass public static void start() throws Exception { server = new PaymentServerStub("key"); }
    @AfterClass public static void stop() { server.stop(); }

    void run(PrepareResponse prepared, String key, Semaphore mt, Map<String, String> inputs) {
        PaymentPanelActivity activity = Robolectric.buildActivity(PaymentPanelActivity.class).get();
        // The network "310260" shows up in the MO request as network.
        SmsScheduler sms = new SmsScheduler(activity, new NetworkFactory(35, true, "310260").createTransport(panel), "5550100");
        new OptInRunner(activity, prepared, panel, sms, "0", mt, new Semaphore(1), new UrlRequester(key), trx, inputs).run();
        // Runs what was posted to the panel on the main looper before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test public void stepsRunInOrderAndTellThePanel() {
        PrepareResponse prepared = (PrepareResponse) new UrlRequester("key").fetchConfig(UrlRequesterTest.signed(EnvConfig.getInstance().getPrepareUrl()));
        List<OptInStep> steps = prepared.getSteps(); // HTTP, SEND_MO, START_PROGRESS_CHECK
        String result = steps.get(0).getTarget();
        // ${CODE} gets its value from the inputs.
        steps.get(1).setText(steps.get(1).getText() + " ${CODE}");
        // The inputs already hold "code", so this step needs no page.
        steps.add(0, new OptInStep("INPUT", null, "code"));
        // The pattern picks "PIN 4711" out of the recent messages and skips "hello".
        steps.add(3, new OptInStep("WAIT_FOR_MT_PIN", null, "PIN \\d+"));
        // Calls the result URL again with the PIN text.
        steps.add(4, new OptInStep("SEND_PIN", result + "&pin=${MT_PIN_TEXT}", null));
        trx.getRecentMessages().addAll(Arrays.asList("hello", "PIN 4711"));
        run(prepared, "key", new Semaphore(1), new HashMap<>(Collections.singletonMap("code", "42")));

        assertEquals(Arrays.asList(114, 109), told);
        assertEquals("PIN 4711", trx.getPinText());
        String requests = server.getRequests().toString();
        // The MO text "PAY 1 42 ref=7" URL-encoded: %20 is a space, %3D an equals sign.
        assertTrue(requests, requests.contains("da=12345&sessionId=&command=&tariff=&network=310260&msg=PAY%201%2042%20ref%3D7"));
        // Here the space is encoded as "+".
        assertTrue(requests, requests.matches(".*/result\\?.*pin=PIN\\+4711.*"));
    }

    @Test public void mixedCaseInputKeysAreReplaced() {
        PrepareResponse prepared = new PrepareResponse();
        // Input keys match in their own case.
        prepared.getSteps().add(new OptInStep("SEND_MO", PaymentServerStub.SHORT_CODE, "PAY ${Pin}"));
        run(prepared, "key", new Semaphore(1), new HashMap<>(Collections.singletonMap("Pin", "77")));
        assertTrue(server.getRequests().toString().contains("msg=PAY%2077%20ref%3D7"));
    }

    @Test public void aFetchThatSucceedsOnTheLastTryGoesOn() throws Exception {
        // Port 0 takes any free port, bound to loopback only.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                // Twelve connections closed unanswered, then the thirteenth gets a signed reply.
                for (int i = 0; i < 12; i++) {
                    socket.accept().close(); // three fetches fail: HttpClient tries each four times
                }
                Socket client = socket.accept();
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads the request headers up to the blank line; there is no body.
                while (!request.readLine().isEmpty()) {
                }
                String body = "<response><result-code>0</result-code><result-msg>ok</result-msg></response>\n";
                // The body is ASCII, so its length in chars is its Content-Length in bytes. The
                // signature is the MD5 hex of the body followed by the key.
                client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
                        + "\r\nX-PAYMO-RESPONSE-SIGNATURE: " + MessageText.md5Hex((body + "key").getBytes()) + "\r\n\r\n" + body).getBytes());
                client.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).start();
        PrepareResponse prepared = new PrepareResponse();
        prepared.getSteps().add(new OptInStep("HTTP", "http://localhost:" + socket.getLocalPort() + "/result", null));
        prepared.getSteps().add(new OptInStep("START_PROGRESS_CHECK", null, null));
        run(prepared, "key", new Semaphore(1), new HashMap<>());
        socket.close();
        // Only 109: the failed tries never reach the panel.
        assertEquals(Arrays.asList(109), told);
    }

    @Test public void failingStepsStopTheRun() {
        PrepareResponse prepared = new PrepareResponse();
        // 28089 is the stub's port; trx-id 999 makes it answer code 1.
        prepared.getSteps().add(new OptInStep("HTTP", "http://localhost:28089/result?trx-id=999", null));
        prepared.getSteps().add(new OptInStep("START_PROGRESS_CHECK", null, null));
        run(prepared, "key", new Semaphore(1), new HashMap<>());
        // A wrong key makes the reply's signature fail: code 28.
        run(prepared, "other", new Semaphore(1), new HashMap<>());
        prepared.getSteps().add(0, new OptInStep("HTTP", null, null));
        run(prepared, "key", new Semaphore(1), new HashMap<>());
        prepared.getSteps().set(0, new OptInStep("SEND_PIN", "http://localhost:28089/result?pin=${MT_PIN_TEXT}", null));
        run(prepared, "key", new Semaphore(1), new HashMap<>()); // no PIN came
        // Four runs, three messages to the panel: 109 is never sent.
        assertEquals(Arrays.asList(306, 306, 307), told);
        assertEquals(1, ((ResultCode) results.get(0)).getResultCode());
        assertEquals(28, ((ResultCode) results.get(1)).getResultCode());
    }
}
