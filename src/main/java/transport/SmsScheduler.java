package transport;

import android.content.Context;

/**
 * Sends the MOs of the opt-in steps from this phone through the transport NetworkFactory chose.
 */
public final class SmsScheduler {
    private Context context;
    private MoHandler transport;
    private String phoneNumber;

    public SmsScheduler(Context context, MoHandler transport, String phoneNumber) {
        this.context = context;
        this.transport = transport;
        this.phoneNumber = phoneNumber;
    }

    /** The pass-through parameters, if any, follow the text after a space. */
    public void scheduleSms(String target, String passThroughParams, String text) {
        // Null, empty or all-blank parameters leave the text as is; otherwise they are appended
        // untrimmed: "PAY 1" and "ref=7" give "PAY 1 ref=7".
        String message = passThroughParams == null || passThroughParams.trim().length() == 0 ? text : text + " " + passThroughParams;
        // This phone's number becomes the originating address.
        transport.handleMo(context, new MoMessage(phoneNumber, target, message));
    }
}
