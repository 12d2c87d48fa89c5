package app.http;

import android.util.Log;
import android.util.Xml;

import com.garsafen.mobile.android.ErrorCodes;

import app.signing.MessageText;

import app.api.ApiResultHandler;
import app.api.ResultCode;

import app.options.OptionsHandler;

import app.detail.DetailHandler;

import app.log.AppLog;

import app.response.SignedResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sends GET requests and buffers the whole body as text. When a signing key is set, it checks the
 * response signature header against an MD5 of that text plus the key. The fetch methods parse the
 * body with different XML handlers.
 */
public final class UrlRequester
{
    private String signingKey;

    public UrlRequester()
    {
    }

    /**
     * The key is used only to verify responses. Without it, every response is marked unsigned, so
     * each fetch method returns the invalid-signature result.
     */
    public UrlRequester(String secretKey)
    {
        signingKey = secretKey;
    }

    /**
     * Parse errors are logged and swallowed, so the handler keeps whatever it had collected up to
     * the failure.
     */
    private static void parseXml(InputStream inputStream, DefaultHandler parser)
    {
        try
        {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, parser);
            return;
        }
        catch (Exception e)
        {
            Log.e("Http Handler", "Internal error parsing XML response", e);
        }
    }

    private BasicHttpParams setUpHttpParams()
    {
        BasicHttpParams params = new BasicHttpParams();
        // Both timeouts are 10 s. Redirects are not followed, so a 3xx response is read and
        // returned like any other.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, false);
        return params;
    }

    public final SignedResponse sendRequest(String url)
    {
        if (url == null)
        {
            return null;
        }
        AppLog.debug("Http Handler", url);
        DefaultHttpClient httpClient = new DefaultHttpClient(setUpHttpParams());
        BasicHttpContext localContext = new BasicHttpContext();
        httpClient.getParams().setParameter("http.protocol.cookie-policy", "rfc2109");
        HttpGet httpget = new HttpGet(url);
        HttpResponse response;
        InputStream inputStream = null;

        // From here on, url collects the response body
        url = "";
        try
        {
            response = httpClient.execute(httpget, localContext);
        }
        catch (ClientProtocolException clientprotocolexception)
        {

            Log.e("Http Handler", "HTTPHelp : ClientProtocolException : " + clientprotocolexception);
            httpClient.getConnectionManager().shutdown();
            return null;
        }
        catch (IOException ioexception)
        {

            Log.e("Http Handler", "HTTPHelp : IOException : " + ioexception);
            httpClient.getConnectionManager().shutdown();
            return null;
        }
        if ((int)response.getEntity().getContentLength() < 0){
            Log.e("Http Handler", "The HTTP response is too long.");
        }
        try
        {
            inputStream = response.getEntity().getContent();
        }
        catch (IllegalStateException e)
        {
           e.printStackTrace();
           httpClient.getConnectionManager().shutdown();
           return null;
        }
        catch (IOException e)
        {

            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            return null;
        }
        BufferedReader reader;
        try
        {
            String line;
            // Each line is stored with a trailing "\n", so CRLF becomes LF and the text always
            // ends in a newline. The signature below is checked over this rebuilt text, not the
            // raw bytes.
            for (reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8")); (line = reader.readLine()) != null; AppLog.debug("Http Handler", line)) {
                url += line + "\n";
            }

        }
        catch (UnsupportedEncodingException unsupportedencodingexception)
        {
            Log.e("Http Handler", "Unsupported Encoding", unsupportedencodingexception);
            return null;
        }
        catch (IOException ioexception)
        {
            Log.e("Http Handler", "IO Exception", ioexception);
            return null;
        }
        finally
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                Log.e("Http Handler", "Error closing input stream", e);
                return null;
            }
        }
        httpClient.getConnectionManager().shutdown();

        boolean flag = false;
        // Only the first header value is compared. The match is case-sensitive against the
        // lowercase hex from md5Hex.
        Header aheader[] = response.getHeaders("X-PAYMO-RESPONSE-SIGNATURE");
        if (signingKey != null && aheader.length > 0)
        {
            String s2 = aheader[0].getValue();
             // For a body "ok\n" and key K, this hashes "ok\nK", encoded with the platform default
             // charset.
             flag = MessageText.md5Hex((new StringBuilder(url)).append(signingKey).toString().getBytes()).equals(s2);
        }

        SignedResponse signedResponse = new SignedResponse();
        // The text is re-encoded with the default charset, but parseXml reads it as UTF-8.
        signedResponse.setContent(new ByteArrayInputStream(url.getBytes()));
        signedResponse.setSignatureValid(flag);


        return signedResponse;
    }

    /**
     * Returns null only when the request itself failed. The body is parsed first, but an invalid
     * signature overrides the parsed result.
     */
    public final ResultCode fetchResult(String url)
    {
        ApiResultHandler apiResultsHandler;
        SignedResponse signedResponse = sendRequest(url);
        if (signedResponse == null)
        {
            return null;
        }
        apiResultsHandler = new ApiResultHandler();
        parseXml(signedResponse.getContent(), apiResultsHandler);
        if (!signedResponse.isSignatureValid())
        {
            return ErrorCodes.invalidSignatureResult(null);
        }
        return apiResultsHandler.getResult();
    }

    public final ResultCode fetchConfig(String url)
    {
        OptionsHandler optHandler;
        SignedResponse signedResponse = sendRequest(url);
        if (signedResponse == null)
        {
            return null;
        }
        optHandler = new OptionsHandler();
        parseXml(signedResponse.getContent(), optHandler);
        if (!signedResponse.isSignatureValid())
        {
            return ErrorCodes.invalidSignatureResult(null);
        }

        return optHandler.getResult();
    }

    public final ResultCode fetchOptions(String url)
    {
        DetailHandler detailHandler;
        SignedResponse signedResponse = sendRequest(url);
        if (signedResponse == null)
        {
            return null;
        }
        detailHandler = new DetailHandler();
        parseXml(signedResponse.getContent(), detailHandler);
        if (!signedResponse.isSignatureValid())
        {
            return ErrorCodes.invalidSignatureResult(null);
        }
        return detailHandler.getResult();
    }

    /**
     * Values are not URL-decoded. A pair without "=" maps to "", and a repeated key keeps its last
     * value. An empty query yields {"" = ""}, and a null query throws.
     */
    public final Map<String, String> parseQuery(String query)
    {
        String params[] = query.split("&");
        Map<String, String> stringMap = new HashMap<String, String>();

        for (String param : params)
        {
            String pair[] = param.split("=", 2);
            stringMap.put(pair[0], pair.length > 1 ? pair[1] : "");
        }

        return stringMap;
    }
}
