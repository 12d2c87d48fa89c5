package tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import app.http.UrlRequester;

/**
 * Runs one GET-style request off the UI thread. Subclasses get the result, possibly null, in
 * onPostExecute.
 */
public abstract class HttpCallTask extends AsyncTask<String, Void, app.response.SignedResponse> {

    private UrlRequester http;

    protected Handler handler;

    protected HttpCallTask(UrlRequester http, Handler handler) {
        this.http = http;
        this.handler = handler;
    }

    @Override
    protected app.response.SignedResponse doInBackground(String... params) {
        app.response.SignedResponse response = null;
        try {
            // Only the first parameter is used. A missing or null URL yields a null response
            // without calling the requester.
            if (params != null && params.length > 0 && params[0] != null) {
                response = http.sendRequest(params[0]);
                // An insecure response is only logged and is still passed on.
                if (response != null && !response.isSignatureValid()) {
                    Log.w("Boku HTTP Call", "Insecure Response: " + params[0]);
                }
            } else {
                response = null;
            }
        } catch (Exception e) {
            Log.e("Boku HTTP Call", "Uncaught Exception", e);
            if (handler != null) {
                // tell the handler that the call failed
                handler.obtainMessage(307).sendToTarget();
                response = null;
            }
        }
        return response;
    }

    /**
     * Called on the UI thread.
     */
    protected abstract void onPostExecute(app.response.SignedResponse response);

}
