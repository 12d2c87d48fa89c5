package transport;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;

import com.garsafen.mobile.android.ErrorCodes;

/**
 * Sends the MO as an SMS through android.telephony.SmsManager (API level 4 on); a failed send ends
 * the flow with the SMS error (306 to the handler).
 */
public class ModernTransport implements MoHandler {
    private Handler handler;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a failed send reaches the handler; a sent MO tells it nothing here.
            if (getResultCode() != Activity.RESULT_OK) {
                // 306 is the SMS error for the handler.
                handler.obtainMessage(306, ErrorCodes.smsSendErrorResult(null)).sendToTarget();
            }
        }
    };

    public ModernTransport(Handler handler) {
        this.handler = handler;
    }

    @Override
    public BroadcastReceiver getReceiver() {
        return receiver;
    }

    @Override
    public void handleMo(Context context, MoMessage moMessage) {
        // No service centre and no delivery intent: only whether the send went out is reported.
        SmsManager.getDefault().sendTextMessage(moMessage.getDestinationAddress(), null, moMessage.getMessage(), sentIntent(context), null);
    }

    /** What the SMS manager broadcasts once the MO is sent, for the receiver above. */
    static PendingIntent sentIntent(Context context) {
        // setPackage keeps the broadcast within this app. The same intent with request code 0
        // gives back one PendingIntent shared by every send; recent Android requires a mutability
        // flag.
        return PendingIntent.getBroadcast(context, 0,
                new Intent(SMS_SENT).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
    }
}
