package app.optin;

import android.os.Handler;
import android.util.Log;

import com.garsafen.mobile.android.PaymentPanelActivity;

import app.api.ResultCode;
import config.PaymentTransaction;
import app.http.UrlRequester;
import app.signing.MessageText;
import transport.SmsScheduler;

import app.prepare.OptInStep;
import app.prepare.PrepareResponse;

import app.log.AppLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.regex.Pattern;

/**
 * Runs the prepared steps in order on a worker thread. Each step returns whether to go on, and the
 * first false skips every remaining step.
 */
public final class OptInRunner implements Runnable
{

    private WeakReference<PaymentPanelActivity> activityRef;
    private Handler paymentPanelHandler;
    private Map<String, String> inputCollection;
    private PrepareResponse prepareResponse;
    private PaymentTransaction transaction;
    private Semaphore inputSemaphore;
    private Semaphore optInSemaphore;
    private UrlRequester httpHandler;
    private SmsScheduler smsScheduler;
    private int defaultRetryInterval = 1000;
    private int verifyRetryDelay;

    public OptInRunner(PaymentPanelActivity activity, PrepareResponse prepareResponse, Handler panelHandler, SmsScheduler schedule, String verifyRetryDelay, Semaphore optInSemaphore, Semaphore inputSemaphore, UrlRequester httpHandler, PaymentTransaction transaction, Map<String, String> inputCollection)
    {
        this.activityRef = new WeakReference<PaymentPanelActivity>(activity);
        this.prepareResponse = prepareResponse;
        paymentPanelHandler = panelHandler;
        smsScheduler = schedule;
        // A non-numeric delay throws NumberFormatException here. A null delay falls back to 1000
        // ms.
        if (verifyRetryDelay != null)
            this.verifyRetryDelay = Integer.parseInt(verifyRetryDelay);
        this.optInSemaphore = optInSemaphore;
        this.inputSemaphore = inputSemaphore;
        this.httpHandler = httpHandler;
        this.transaction = transaction;
        this.inputCollection = inputCollection;
        if (verifyRetryDelay == null)
            this.verifyRetryDelay = defaultRetryInterval;
    }

    public final void run()
    {
        boolean shouldContinue;
        Iterator iterator;

        try
        {
            iterator = prepareResponse.getSteps().iterator();
            shouldContinue = true;
            while (shouldContinue && iterator.hasNext()) {
                OptInStep action = (OptInStep)iterator.next() ;
                // Checked before every step. The run ends without any message once the activity
                // has been collected or there is no handler.
                if (activityRef.get() == null || paymentPanelHandler == null)
                {
                    return;
                }
                String s = action.getType();

                // Step types are matched ignoring case. An unknown type does nothing, and the loop
                // moves to the next step.
                if(s.equalsIgnoreCase("START_PROGRESS_CHECK")) {
                    AppLog.debug("Acme Opt In", "Start Progress Check");
                    paymentPanelHandler.obtainMessage(109).sendToTarget();
                } else if(s.equalsIgnoreCase("WAIT_FOR_MT")) {
                    shouldContinue = waitForMt();
                } else {
                    if(s.equalsIgnoreCase("WAIT_FOR_MT_PIN")) {
                        shouldContinue = waitForMtPin(action);
                    } else if(s.equalsIgnoreCase("HTTP")) {
                        AppLog.debug("Acme Opt In", "Http Call Step");
                        // The split happens at the first "?". Without a query, null is passed and
                        // signRequest supplies its own map.
                        String[] urlParts = action.getTarget().split("\\?");
                        shouldContinue = sendWithRetry(this.httpHandler, urlParts[0], urlParts.length > 1 ? httpHandler.parseQuery(urlParts[1]) : null);
                    } else if (s.equalsIgnoreCase("SEND_MO")) {
                        shouldContinue = sendMo(action);
                    } else if(s.equalsIgnoreCase("SEND_PIN")) {
                        shouldContinue = sendPin(action);
                    } else if(s.toUpperCase().startsWith("INPUT")) {
                        shouldContinue = waitForInput(action);
                    }
                }
            }

            if(!shouldContinue) {
                 AppLog.debug("Acme Opt In", "Interrupted waiting for Opt In");
            }
        } catch (Exception e)
        {
            // Any exception from a step, such as a bad PIN regex, ends the run and posts 307.
            Log.e("Acme Opt In", "Acme Caught Exception", e);
            if (paymentPanelHandler != null)
            {
                paymentPanelHandler.obtainMessage(307).sendToTarget();
            }
        }
        return;
    }

    private boolean waitForMt()
    {
        boolean flag;
        AppLog.debug("Acme Opt In", "Waiting for MT Step");
        try
        {
            // Blocks until another thread releases a permit, and consumes one permit per MT step.
            optInSemaphore.acquire();
            flag = true;
        }
        catch (InterruptedException interruptedexception)
        {
            AppLog.debug("Acme Opt In", "Interrupted waiting for MT");
            flag = false;
        }
        return flag;
    }

    private boolean waitForMtPin(OptInStep action)
    {
        boolean flag;
        AppLog.debug("Acme Opt In", "Waiting for MT PIN Step");
        try
        {
            optInSemaphore.acquire();
            // The step text is a regex that must match the whole message. If several messages
            // match, the last one wins.
            Pattern pattern = Pattern.compile(action.getText());
            String pinMessage = null;
            for (String smsMessage : transaction.getRecentMessages()) {
                if (pattern.matcher(smsMessage).matches())
                {
                    pinMessage = smsMessage;
                }
            }


            if (pinMessage == null)
            {
                AppLog.debug("Acme Opt In", "Could not find PIN message, exiting");
            }
            // Stored even when null, which clears any earlier PIN, so a later SEND_PIN step stops
            // the run.
            transaction.setPinText(pinMessage);
            flag = pinMessage != null;

        }
        catch (InterruptedException interruptedexception)
        {
            flag = false;
        }
        return flag;
    }

        private boolean waitForInput(OptInStep action)
        {
            boolean flag;
            AppLog.debug("Acme Opt In", "Waiting for Input Step");
            // Hands the step to the panel, then blocks until inputSemaphore is released.
            paymentPanelHandler.obtainMessage(114, action).sendToTarget();

            try
            {
                inputSemaphore.acquire();
                flag = true;
            }
            catch (InterruptedException interruptedexception)
            {
                AppLog.debug("Acme Opt In", "Interrupted waiting for Input from User");
                flag = false;
            }
            return flag;
        }

        private boolean sendMo(OptInStep action)
        {
            boolean flag;
            AppLog.debug("Acme Opt In", "Send MO Step");
            AppLog.debug("Acme Opt In", "Embedded API [before]: " + action.getText());
            // Mutates the step in place, so its text and target stay substituted afterwards.
            substituteParams(action);
            AppLog.debug("Acme Opt In", "Embedded API [after]: " + action.getText());
            smsScheduler.scheduleSms(action.getTarget(), transaction.getPassThroughParams(), action.getText());
            try
            {
                // After scheduling, waits verifyRetryDelay ms before the next step. An interrupt
                // stops the run.
                Thread.sleep(verifyRetryDelay);
                flag = true;
                return flag;
            }
            catch (InterruptedException interruptedexception)
            {
                return false;
            }
        }

        private boolean sendPin(OptInStep action)
        {
            AppLog.debug("Acme Opt In", "Send PIN Step");
            String pinText = transaction.getPinText();
            if (pinText == null)
            {
                AppLog.debug("Acme Opt In", "No Pin Text Exists");
                return false;
            }
            // ${MT_PIN_TEXT} is replaced only in query values, in this exact case, never in keys
            // or the path.
            String urlParts[] = action.getTarget().split("\\?");
            // Must stay mutable: signing adds the client parameters to it
            Map map = new HashMap();
            if (urlParts.length > 1)
            {
                map = httpHandler.parseQuery(urlParts[1]);
            }
            Map.Entry entry;
            String value;
            for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); )
            {
                entry = (Map.Entry)iterator.next();
                value = (String)entry.getValue();
                if (value != null && value.contains("${MT_PIN_TEXT}"))
                {
                    entry.setValue(value.replace("${MT_PIN_TEXT}", pinText));
                }
            }

            return sendWithRetry(httpHandler, urlParts[0], map);

        }

        /**
         * For each collected input, replaces ${key} (key trimmed) in the step text and target. The
         * exact spelling is replaced first, then the all-lowercase and all-uppercase spellings.
         * For key "code" = "42", "Send ${CODE}" becomes "Send 42". Other mixed-case spellings pass
         * the contains check but are left as they are, and a null value throws.
         */
        private void substituteParams(OptInStep action)
        {
            String text;
            String target;
            if (action == null)
                return;
            text = action.getText();
            target = action.getTarget();

            Map.Entry entry;
            for (Iterator iterator = inputCollection.entrySet().iterator(); iterator.hasNext();)
            {
                entry = (Map.Entry) iterator.next();
                String placeholder = (new StringBuilder()).append("${").append(((String) entry.getKey()).trim()).append("}").toString();
                String value = (String) entry.getValue();
                if (text != null && text.toLowerCase().contains(placeholder.toLowerCase()))
                {
                    action.setText(text.replace(placeholder, value));
                    action.setText(replaceIgnoreCase(action.getText(), placeholder, value));
                    text = action.getText();
                }

                if (target != null && target.toLowerCase().contains(placeholder.toLowerCase()))
                {
                    action.setTarget(target.replace(placeholder, value));
                    action.setTarget(replaceIgnoreCase(action.getTarget(), placeholder, value));
                    target = action.getTarget();
                }
            }
        }



        private static String replaceIgnoreCase(String text, String placeholder, String value)
        {
            return text.replace(placeholder.toLowerCase(), value).replace(placeholder.toUpperCase(), value);
        }



        /**
         * The URL is signed once, so every retry repeats the same timestamp and sig. There are at
         * most 4 attempts with 4 s sleeps between them, 12 s of sleeping plus up to 20 s per
         * request. Only a failed transport gives null and a retry. An invalid signature is a
         * non-null result, so it goes straight to the check below.
         */
        private boolean sendWithRetry(UrlRequester httpHandler, String constantUrl, Map dynamicParams)
        {
            int count = 0;
            ResultCode apiResults = null;
            String signedUrl = MessageText.signRequest(constantUrl, dynamicParams, transaction.getAppSecret());
            while(apiResults == null)
            {
                apiResults = httpHandler.fetchResult(signedUrl);
                if(apiResults == null && count >= 3)
                {
                    paymentPanelHandler.obtainMessage(301).sendToTarget();
                    return false;
                }
                if(apiResults == null)
                    try
                    {
                        Thread.sleep(4000L);
                        count++;
                    }
                    catch (InterruptedException interruptedexception)
                    {
                        return false;
                    }
            }
            // Code 0 is the only success. Anything else posts 306 with the result.
            if (apiResults != null && apiResults.getResultCode() != 0)
            {
                paymentPanelHandler.obtainMessage(306, apiResults).sendToTarget();
                return false;
            }
            else
            {
                return true;
            }
        }
    }
