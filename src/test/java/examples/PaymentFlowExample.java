package examples;

import static com.garsafen.mobile.android.PaymentPanelActivityTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import app.http.ShadowXml;
import app.http.UrlRequester;
import app.optin.OptInRunner;
import app.prepare.OptInStep;
import app.prepare.PrepareResponse;
import app.signing.MessageText;
import com.garsafen.mobile.android.PaymentPanelActivity;
import com.garsafen.mobile.android.ui.PanelInputHandler;
import com.garsafen.mobile.android.ui.PanelResizer;
import config.EnvConfig;
import config.PaymentTransaction;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import paymentserver.PaymentServerStub;
import transport.NetworkFactory;
import transport.SmsScheduler;

/**
 * The payment flow under Robolectric, against the payment server stand-in on localhost:
 * a signed call, the opt-in steps, the MO transport and the payment panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class PaymentFlowExample {

    @Test public void paymentFlow() throws Exception {
        // Replies are signed with "key", and UrlRequester below checks with the same key. The
        // server is stopped in finally so that a failing step does not leave it running.
        PaymentServerStub server = new PaymentServerStub("key");
        try {
            System.out.println("1. Signed API call");
            // Signed with the same key the server and UrlRequester use.
            String url = MessageText.signRequest(EnvConfig.getInstance().getPrepareUrl(), new HashMap<>(Map.of("merchant-id", "m1")), "key");
            System.out.println("   GET " + url);
            UrlRequester http = new UrlRequester("key");
            PrepareResponse prepared = (PrepareResponse) http.fetchConfig(url);
            System.out.println("   prepare reply: code " + prepared.getResultCode());
            for (OptInStep step : prepared.getSteps()) {
                System.out.println("     step " + step.getType() + " " + step.getTarget() + " " + step.getText());
            }
            // Checking the same reply with another key prints the result code that a failed
            // signature check gives.
            System.out.println("   the same reply checked with another key: code " + new UrlRequester("other").fetchConfig(url).getResultCode());

            System.out.println("2. Opt-in steps");
            // Messages meant for the panel are printed here. Returning true marks each one as
            // handled.
            Handler panel = new Handler(Looper.getMainLooper(), m -> {
                System.out.println("   panel told " + m.what);
                return true;
            });
            // The activity is built but never created. It only gives the runner and transport a
            // context.
            PaymentPanelActivity activity = Robolectric.buildActivity(PaymentPanelActivity.class).get();
            PaymentTransaction trx = new PaymentTransaction("m1", "s1", "key", "310", "260", "us", null);
            SmsScheduler sms = new SmsScheduler(activity, new NetworkFactory(35, true, "310260").createTransport(panel), "5550100");
            // Both semaphores start with no permits, and run() executes on this thread.
            new OptInRunner(activity, prepared, panel, sms, "0", new Semaphore(0), new Semaphore(0), http, trx, new HashMap<>()).run();
            // Runs everything the steps posted to the main looper before the server's request log
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : server.getRequests()) {
                System.out.println("   server took " + request);
            }

            System.out.println("3. MO transport");
            // Each API level builds one transport with development mode off and one with it on,
            // showing which class each case gets.
            for (int api : new int[] {35, 3}) {
                System.out.println("   API level " + api + ": " + new NetworkFactory(api, false, "310260").createTransport(panel).getClass().getName()
                        + ", in development: " + new NetworkFactory(api, true, "310260").createTransport(panel).getClass().getName());
            }

            System.out.println("4. Payment panel");
            PaymentPanelActivity paymentPanel = start("310260", "s1");
            // The web view exists only after posted work runs, so the looper is idled until it
            // appears.
            idleUntil(() -> panel(paymentPanel) != null);
            WebView web = panel(paymentPanel);
            System.out.println("   page " + shadowOf(web).getLastLoadedUrl());
            PanelResizer resizer = (PanelResizer) shadowOf(web).getJavascriptInterface("resizer");
            // A plain size, an overlarge width and a non-numeric width. The printed layout params
            // show how each is taken.
            for (String[] size : new String[][] {{"280", "150"}, {"9999", "150"}, {"wide", "150"}}) {
                resizer.reportDimensions(size[0], size[1]);
                // The reported size reaches the layout only once the main looper runs the posted
                // change.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("   page reports " + size[0] + "x" + size[1] + ", panel: " + web.getLayoutParams().width + "x" + web.getLayoutParams().height);
            }
            idleUntil(paymentPanel::isFinishing);
            System.out.println("   ended with result code " + shadowOf(paymentPanel).getResultIntent().getIntExtra("result-code", -1)
                    + " (" + PaymentServerStub.UNPAID + ": unpaid)");

            System.out.println("5. A payment whose steps ask the user for input");
            PaymentPanelActivity inputPanel = start("310260", PaymentServerStub.INPUT_SERVICE);
            // Waits until the page ending in input=pin is loaded, the page the INPUT step shows.
            idleUntil(() -> panel(inputPanel) != null && shadowOf(panel(inputPanel)).getLastLoadedUrl().endsWith("input=pin"));
            System.out.println("   INPUT step: the panel shows " + shadowOf(panel(inputPanel)).getLastLoadedUrl());
            ((PanelInputHandler) shadowOf(panel(inputPanel)).getJavascriptInterface("inputHandler")).submitInput("pin", "1234");
            System.out.println("   the page enters pin 1234");
            idleUntil(inputPanel::isFinishing);
            for (String request : server.getRequests()) {
                // Only the MO request ending in the entered 1234 is printed, showing the input
                // reached the next step.
                if (request.startsWith("/mo/test") && request.endsWith("1234")) {
                    System.out.println("   next step, the MO: server took " + request);
                }
            }
            System.out.println("   ended with result code " + shadowOf(inputPanel).getResultIntent().getIntExtra("result-code", -1));
        } finally {
            server.stop();
        }
    }
}
