package transport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import org.robolectric.RuntimeEnvironment;
import app.api.ResultCode;
import com.garsafen.mobile.android.DummyMoSender;
import compat.CompatFactory;
import compat.LegacyCompat;
import compat.ModernCompat;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

@RunWith(RobolectricTestRunner.class)
public class NetworkFactoryTest {
    Context context = RuntimeEnvironment.getApplication();
    List<Object> told = new ArrayList<>();
    /**
     * Only m.obj is kept; the failure test casts it to ResultCode.
     */
    Handler handler = new Handler(Looper.getMainLooper(), m -> told.add(m.obj));

    @Test public void transportByModeAndApiLevelSendsTheMoAsSms() {
        // The second argument true gives DummyMoSender at any API level.
        assertTrue(new NetworkFactory(35, true, "n").createTransport(handler) instanceof DummyMoSender);
        MoHandler modern = new NetworkFactory(35, false, "n").createTransport(handler);
        MoHandler legacy = new NetworkFactory(3, false, "n").createTransport(handler);
        // Level 35 must give exactly ModernTransport, while level 3 gives a LegacyTransport. For
        // CompatFactory, 4 and 3 fall on either side of the modern/legacy split.
        assertEquals(ModernTransport.class, modern.getClass());
        assertTrue(legacy instanceof LegacyTransport);
        assertTrue(new CompatFactory(4).createCompat() instanceof ModernCompat);
        assertTrue(new CompatFactory(3).createCompat() instanceof LegacyCompat);

        new SmsScheduler(context, modern, "5550100").scheduleSms("12345", "ref=7", "PAY 1");
        TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The text is the message, a space, then the reference: "PAY 1 ref=7".
        assertEquals("12345 PAY 1 ref=7", sms.getDestinationAddress() + " " + sms.getText());
        // A blank reference adds nothing, so the text is just "PAY 2".
        new SmsScheduler(context, legacy, "5550100").scheduleSms("54321", " ", "PAY 2");
        sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("54321 PAY 2", sms.getDestinationAddress() + " " + sms.getText());
    }

    @Test public void onlyAFailedSendEndsTheFlowWithTheSmsError() {
        MoHandler modern = new NetworkFactory(35, false, "n").createTransport(handler);
        context.sendOrderedBroadcast(new Intent(MoHandler.SMS_SENT), null, modern.getReceiver(), null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told.isEmpty());
        // Activity.RESULT_OK, -1, must tell nothing. Result 1, a generic send failure, must send
        // ResultCode 305.
        context.sendOrderedBroadcast(new Intent(MoHandler.SMS_SENT), null, modern.getReceiver(), null, 1, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(305, ((ResultCode) told.get(0)).getResultCode());
    }
}
