package com.garsafen.mobile.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

import app.api.ResultCode;
import app.http.UrlRequester;
import app.optin.OptInRunner;
import app.prepare.OptInStep;
import app.prepare.PrepareResponse;
import app.signing.MessageText;
import com.garsafen.mobile.android.ui.PanelDimensions;
import com.garsafen.mobile.android.ui.PanelInputHandler;
import com.garsafen.mobile.android.ui.ScreenDetails;
import com.garsafen.mobile.android.ui.ViewBuilder;
import config.EnvConfig;
import config.PaymentTransaction;
import transport.MoHandler;
import transport.NetworkFactory;
import transport.SmsScheduler;

/**
 * The payment panel, where the payment flow starts. Started with the extras merchant-id, service-id,
 * app-secret and pass-through, it shows the panel's page, asks the server to prepare the payment and
 * takes the opt-in steps of its reply; it ends with the result, whose code is in the extra
 * result-code (RESULT_OK when 0).
 */
public final class PaymentPanelActivity extends Activity implements Handler.Callback {

	/**
	 * Starts with no permits. The MT receiver releases one per SMS broadcast.
	 */
	private Semaphore smsSemaphore = new Semaphore(0);
	/**
	 * Released once per input from the page, after its value is stored in inputCollection.
	 */
	private Semaphore inputSemaphore = new Semaphore(0);
	/**
	 * Keyed by input name. A later input with the same name replaces the earlier one.
	 */
	private Map<String, String> inputCollection = new HashMap<String, String>();
	private Handler handler;
	private WebView webView;
	private PaymentTransaction transaction;
	private UrlRequester requester;
	private MoHandler transport;

	/** Each MT that arrives is kept for the opt-in steps that wait for it. */
	private BroadcastReceiver mtReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
				// Messages are added before the release, so a thread woken by it already sees
				// them.
				transaction.getRecentMessages().add(sms.getMessageBody());
			}
			// One permit per broadcast, not one per message part.
			smsSemaphore.release();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		TelephonyManager phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String operator = phone.getSimOperator();
		// The SIM operator is the MCC, three digits, followed by the MNC. For example, "310260"
		// gives MCC 310 and MNC 260. Fewer than five characters ends the flow with a SIM error.
		if (operator == null || operator.length() < 5) {
			end(ErrorCodes.simCardErrorResult(null));
			// transaction stays null here, and onDestroy relies on that to skip receivers that
			// were never registered.
			return;
		}
		Intent intent = getIntent();
		transaction = new PaymentTransaction(intent.getStringExtra("merchant-id"), intent.getStringExtra("service-id"),
				intent.getStringExtra("app-secret"), operator.substring(0, 3), operator.substring(3),
				phone.getSimCountryIso(), intent.getStringExtra("pass-through"));
		requester = new UrlRequester(transaction.getAppSecret());
		transport = new NetworkFactory(Build.VERSION.SDK_INT, EnvConfig.getInstance().isDevelopment(), operator).createTransport(handler);
		// register skips a null receiver, since the transport may have none.
		register(transport.getReceiver(), MoHandler.SMS_SENT);
		register(mtReceiver, Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		new ViewBuilder(new WeakReference<Context>(this), handler, new ScreenDetails(getResources().getDisplayMetrics()),
				EnvConfig.getInstance().getWebcontentHost(), handler, transaction).execute();
		final SmsScheduler smsScheduler = new SmsScheduler(this, transport, phone.getLine1Number());
		// The network call runs off the main thread, and every outcome returns through handler.
		new Thread(new Runnable() {
			public void run() {
				ResultCode prepared = requester.fetchConfig(signedUrl(EnvConfig.getInstance().getPrepareUrl()));
				// A null result, a result of another type or a non-zero code ends the flow through
				// message 306.
				if (prepared instanceof PrepareResponse && prepared.getResultCode() == 0) {
					new OptInRunner(PaymentPanelActivity.this, (PrepareResponse) prepared, handler, smsScheduler, null,
							smsSemaphore, inputSemaphore, requester, transaction, inputCollection).run();
				} else {
					// A null result is reported as a network error.
					handler.obtainMessage(306, prepared != null ? prepared : ErrorCodes.networkErrorResult(null)).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * The prepare request and the progress request are signed over the same four parameters with
	 * the app secret.
	 */
	private String signedUrl(String url) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("merchant-id", transaction.getMerchantId());
		params.put("service-id", transaction.getServiceId());
		params.put("mcc", transaction.getMcc());
		params.put("mnc", transaction.getMnc());
		return MessageText.signRequest(url, params, transaction.getAppSecret());
	}

	private void register(BroadcastReceiver receiver, String action) {
		if (receiver == null) {
			return;
		}
		// From API 33, a receiver registered at runtime must be flagged exported or not. These are
		// flagged not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, new IntentFilter(action), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(action));
		}
	}

	/**
	 * Runs on the main thread, where handler was created. The type of msg.obj depends on msg.what.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			setContentView((View) msg.obj);
			break;
		case 2:
			webView = (WebView) msg.obj;
			break;
		case 45:
			PanelDimensions dimensions = (PanelDimensions) msg.obj;
			// Requires message 2 to have set webView first.
			ViewGroup.LayoutParams params = webView.getLayoutParams();
			params.width = dimensions.getWidth();
			params.height = dimensions.getHeight();
			webView.setLayoutParams(params);
			break;
		case 109:
			// The progress of the payment ends the flow
			new Thread(new Runnable() {
				public void run() {
					ResultCode progress = requester.fetchOptions(signedUrl(EnvConfig.getInstance().getProgressUrl()));
					handler.obtainMessage(306, progress != null ? progress : ErrorCodes.networkErrorResult(null)).sendToTarget();
				}
			}).start();
			break;
		case 114:
			// An INPUT step: the panel shows its page, which answers through inputHandler
			webView.loadUrl(((OptInStep) msg.obj).getTarget());
			break;
		case PanelInputHandler.INPUT_RECEIVED:
			String[] input = (String[]) msg.obj;
			// obj is {name, value}, as PanelInputHandler sends it.
			inputCollection.put(input[0], input[1]);
			inputSemaphore.release();
			break;
		case 301:
			end(ErrorCodes.networkErrorResult(null));
			break;
		case 306:
			end((ResultCode) msg.obj);
			break;
		case 307:
			end(ErrorCodes.internalErrorResult(null));
			break;
		}
		return true;
	}

	private void end(ResultCode result) {
		// Only the first end takes effect. Later results, such as a page error after the progress
		// reply, are dropped.
		if (isFinishing()) {
			return;
		}
		if (result.getLocalizedMessages() != null) {
			// Requires a "message" entry whenever localized texts are present.
			Toast.makeText(this, result.getLocalizedMessages().get("message").getMessage(), Toast.LENGTH_LONG).show();
		}
		// Any non-zero code, including -1, gives RESULT_FIRST_USER. The code itself is always put
		// in result-code.
		setResult(result.getResultCode() == 0 ? RESULT_OK : RESULT_FIRST_USER, new Intent().putExtra("result-code", result.getResultCode()));
		finish();
	}

	@Override
	protected void onDestroy() {
		// transaction is set only after the SIM check, just before the receivers are registered,
		// so null means none were.
		if (transaction != null) {
			unregisterReceiver(mtReceiver);
			if (transport.getReceiver() != null) {
				unregisterReceiver(transport.getReceiver());
			}
		}
		super.onDestroy();
	}
}
