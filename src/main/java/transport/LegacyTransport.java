package transport;

import android.content.Context;
import android.os.Handler;
import android.telephony.gsm.SmsManager;

/**
 * Sends the MO as an SMS through android.telephony.gsm.SmsManager (before API level 4); a failed send ends
 * the flow with the SMS error (306 to the handler), as ModernTransport does.
 */
public final class LegacyTransport extends ModernTransport {
    public LegacyTransport(Handler handler) {
        super(handler);
    }

    /**
     * The same call as in ModernTransport; the sent intent is shared, so the inherited receiver
     * reports a failed send.
     */
    @Override
    public void handleMo(Context context, MoMessage moMessage) {
        SmsManager.getDefault().sendTextMessage(moMessage.getDestinationAddress(), null, moMessage.getMessage(), sentIntent(context), null);
    }
}
