package app.http;

import static org.junit.Assert.*;

import android.util.Xml;
import app.api.ApiResultHandler;
import app.prepare.OptInStep;
import app.prepare.PrepareResponse;
import app.signing.MessageText;
import config.EnvConfig;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import paymentserver.PaymentServerStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class UrlRequesterTest {
    static PaymentServerStub server;

    /**
     * One stub signing with "key" serves every test of the class.
     */
    @BeforeClass public static void start() throws Exception { server = new PaymentServerStub("key"); }
    @AfterClass public static void stop() { server.stop(); }

    /**
     * An empty value among the signed parameters.
     */
    public static String signed(String url) {
        Map<String, String> params = new HashMap<>();
        params.put("merchant-id", "m1");
        params.put("note", "");
        return MessageText.signRequest(url, params, "key");
    }

    @Test public void signedCallsParseTheReplies() {
        UrlRequester http = new UrlRequester("key");
        PrepareResponse prepared = (PrepareResponse) http.fetchConfig(signed(EnvConfig.getInstance().getPrepareUrl()));
        assertEquals(0, prepared.getResultCode());
        OptInStep mo = prepared.getSteps().get(1);
        // Step 1 is the MO to short code 12345 with "PAY" and a number.
        assertTrue((mo.getType() + " " + mo.getTarget() + " " + mo.getText()).matches("SEND_MO 12345 PAY \\d+"));
        assertEquals(3, prepared.getSteps().size());
        // Step 0's target is a URL with a query; it is split and re-signed from its parsed
        // parameters.
        String[] step = prepared.getSteps().get(0).getTarget().split("\\?");
        assertEquals(0, http.fetchResult(MessageText.signRequest(step[0], http.parseQuery(step[1]), "key")).getResultCode());
        // Right after the result call nothing is paid yet.
        assertEquals(PaymentServerStub.UNPAID, http.fetchOptions(signed(EnvConfig.getInstance().getProgressUrl())).getResultCode());
    }

    @Test public void queryValuesMayBeEmptyOrHoldAnEqualsSign() {
        // Values split at the first "="; a key without "=" gets an empty value.
        Map<String, String> query = new UrlRequester().parseQuery("a=&b=c=d&e");
        assertEquals("", query.get("a"));
        assertEquals("c=d", query.get("b"));
        assertEquals("", query.get("e"));
    }

    @Test public void aReplyWithoutANumericCodeIsNoSuccess() {
        // One reply lacks a code, one has a non-numeric code; either may make the parse throw.
        for (String body : new String[] {"<result><result-msg>x</result-msg></result>", "<result><result-code>oops</result-code></result>"}) {
            ApiResultHandler handler = new ApiResultHandler();
            try {
                Xml.parse(new ByteArrayInputStream(body.getBytes()), Xml.Encoding.UTF_8, handler);
            } catch (Exception e) {
                // UrlRequester logs a reply that it can't read and answers what was read of it
            }
            assertNotEquals(0, handler.getResult().getResultCode());
        }
    }

    @Test public void badOrMissingSignatureGivesCode28() {
        String url = signed(EnvConfig.getInstance().getPrepareUrl());
        // 28 means the signature does not match.
        assertEquals(28, new UrlRequester("other").fetchConfig(url).getResultCode());
        assertEquals(28, new UrlRequester("other").fetchOptions(url).getResultCode());
        assertEquals(28, new UrlRequester().fetchResult(url).getResultCode());
    }

    @Test public void unreachableServerOrNoUrlGivesNull() {
        // An unreachable server (nothing on port 1) gives null, not a result code.
        assertNull(new UrlRequester("key").fetchResult("http://localhost:1/result"));
        assertNull(new UrlRequester("key").sendRequest(null));
    }
}
