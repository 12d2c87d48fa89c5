package com.garsafen.mobile.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.garsafen.mobile.android.ui.PanelInputHandler;
import com.garsafen.mobile.android.ui.PanelResizer;
import java.util.Map;
import java.util.function.BooleanSupplier;
import app.http.ShadowXml;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import paymentserver.PaymentServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowXml.class, PaymentPanelActivityTest.ShadowMainThreadWebView.class})
public class PaymentPanelActivityTest {

    /** A WebView that notes a page loaded off the main thread, which a device's WebView refuses. */
    @Implements(WebView.class)
    public static class ShadowMainThreadWebView extends ShadowWebView {
        static boolean offMainThread;

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            // Once set it stays set; static, so it spans the whole test class.
            offMainThread |= Looper.myLooper() != Looper.getMainLooper();
            super.loadUrl(url, headers);
        }
    }

    /** Starts the panel as an app would, on a phone with a SIM of the given operator. */
    public static PaymentPanelActivity start(String simOperator, String serviceId) {
        // An empty SIM operator stands for a phone with no readable SIM.
        Context app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimOperator(simOperator);
        phone.setSimCountryIso("us");
        Intent intent = new Intent(app, PaymentPanelActivity.class).putExtra("merchant-id", "m1")
                .putExtra("service-id", serviceId).putExtra("app-secret", "key");
        // setup runs create, start and resume.
        return Robolectric.buildActivity(PaymentPanelActivity.class, intent).setup().get();
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds; it gives up without failing, leaving
        // that to the caller's asserts.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static WebView panel(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view holds a container whose first child is the WebView; null until it is
        // added.
        return content.getChildCount() == 0 ? null : (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test public void panelShowsTheSignedPageResizesWithinTheDisplayAndEndsUnpaid() throws Exception {
        PaymentServerStub server = new PaymentServerStub("key");
        try {
            PaymentPanelActivity activity = start("310260", "s1");
            idleUntil(() -> panel(activity) != null);
            WebView web = panel(activity);
            // 32 word characters, the length of an MD5 hex digest.
            assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://localhost:28089/panel\\?.*merchant-id=m1.*&sig=\\w{32}.*"));
            assertFalse(shadowOf(web).getLastLoadedUrl().contains("password"));
            // the settings' empty user name and password, in a header
            assertEquals("Basic Og==", shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
            assertFalse(ShadowMainThreadWebView.offMainThread);
            PanelResizer resizer = (PanelResizer) shadowOf(web).getJavascriptInterface("resizer");
            // Sizes arrive as strings; "100.4" gives a height of 100. The three reports after it
            // are refused, so the first one stands.
            resizer.reportDimensions("200", "100.4");
            resizer.reportDimensions("320", "100"); // as wide as the display
            resizer.reportDimensions("200", "0");
            resizer.reportDimensions("wide", "100");
            // The new size is applied on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(200, web.getLayoutParams().width);
            assertEquals(100, web.getLayoutParams().height);

            idleUntil(activity::isFinishing);
            assertEquals(PaymentServerStub.UNPAID, shadowOf(activity).getResultIntent().getIntExtra("result-code", -1));
            // The requests in order, their query strings stripped.
            assertEquals("[/prepare, /result, /mo/test, /progress]", server.getRequests().toString().replaceAll("\\?[^,\\]]*", ""));
        } finally {
            server.stop();
        }
    }

    @Test public void anInputStepShowsItsPageAndTheMoCarriesWhatTheUserEntered() throws Exception {
        PaymentServerStub server = new PaymentServerStub("key");
        try {
            PaymentPanelActivity activity = start("310260", PaymentServerStub.INPUT_SERVICE);
            // Waits for the page of the input step.
            idleUntil(() -> panel(activity) != null && shadowOf(panel(activity)).getLastLoadedUrl().endsWith("input=pin"));
            WebView web = panel(activity);
            assertEquals("http://localhost:28089/panel?input=pin", shadowOf(web).getLastLoadedUrl());
            ((PanelInputHandler) shadowOf(web).getJavascriptInterface("inputHandler")).submitInput("pin", "1234");
            idleUntil(activity::isFinishing);
            assertEquals(PaymentServerStub.UNPAID, shadowOf(activity).getResultIntent().getIntExtra("result-code", -1));
            // The entered 1234 ends the MO text.
            assertTrue(server.getRequests().toString().matches(".*/mo/test\\?.*msg=PAY%20\\d+%201234.*"));
        } finally {
            server.stop();
        }
    }

    @Test public void withoutSimItEndsWithTheSimError() {
        // Finishes at once with 304 and a toast; no server is needed.
        PaymentPanelActivity activity = start("", "s1");
        assertTrue(activity.isFinishing());
        assertEquals(304, shadowOf(activity).getResultIntent().getIntExtra("result-code", -1));
        assertEquals("The SIM card of this phone could not be read.", ShadowToast.getTextOfLatestToast());
    }
}
