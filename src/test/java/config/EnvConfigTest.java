package config;

import static org.junit.Assert.*;

import app.api.ResultCode;
import com.garsafen.mobile.android.ErrorCodes;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvConfigTest {

    @Test public void settingsPointAtThisMachineInDevelopment() {
        EnvConfig env = EnvConfig.getInstance();
        assertTrue(env.isDevelopment());
        // In development every service URL must point at localhost:28089.
        for (String url : new String[] {env.getPrepareUrl(), env.getProgressUrl(), env.getDummyMoUrl(), env.getWebcontentHost()}) {
            assertTrue(url, url.startsWith("http://localhost:28089"));
        }
    }

    /**
     * The result code followed by the text of the "message" entry, for example "304 The SIM card
     * of this phone could not be read."
     */
    static String text(ResultCode result) {
        return result.getResultCode() + " " + result.getLocalizedMessages().get("message").getMessage();
    }

    @Test public void errorResultsCarryTheTextsOfTheLocale() {
        assertEquals("303 Die Zahlung konnte das Netz nicht erreichen. Bitte versuchen Sie es sp\u00e4ter noch einmal.",
                text(ErrorCodes.networkErrorResult(new MessageBundle(Locale.GERMANY))));
        // A null bundle gives the English texts.
        assertEquals("304 The SIM card of this phone could not be read.", text(ErrorCodes.simCardErrorResult(null)));
        // A French bundle still yields the English text here.
        assertTrue(text(ErrorCodes.smsSendErrorResult(new MessageBundle(Locale.FRANCE))).startsWith("305 The payment SMS"));
        // the invalid signature result always has the internal error's text of the default locale
        assertEquals(text(ErrorCodes.internalErrorResult(null)).replace("35 ", "28 "),
                text(ErrorCodes.invalidSignatureResult(new MessageBundle(Locale.GERMAN))));
    }
}
