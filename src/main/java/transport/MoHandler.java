package transport;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Sends an MO (mobile originated) message of the payment flow.
 */
public interface MoHandler {

    /** The action of the broadcast that tells how sending an MO SMS went. */
    String SMS_SENT = "transport.SMS_SENT";

    /** The receiver of SMS_SENT broadcasts for this transport, or null if it sends no SMS. */
    BroadcastReceiver getReceiver();

    /**
     * The outcome comes later as an SMS_SENT broadcast, not from this call.
     */
    void handleMo(Context context, MoMessage moMessage);
}
