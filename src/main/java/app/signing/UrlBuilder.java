package app.signing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a URL from a base URL and query parameters, each name and value URL-encoded.
 */
public final class UrlBuilder
{
    private StringBuilder url;
    private boolean hasQuery;

    public UrlBuilder(String baseUrl)
    {
        url = new StringBuilder(baseUrl);
        // When the base URL already has a query, the first parameter starts with '&' instead of
        // '?'.
        hasQuery = baseUrl.indexOf('?') >= 0;
    }

    public void addParam(String name, String value)
    {
        url.append(hasQuery ? '&' : '?').append(encode(name)).append('=').append(encode(value));
        hasQuery = true;
    }

    private static String encode(String s)
    {
        try
        {
            // A space becomes '+' and a reserved character a percent escape. For example, "a b&c"
            // gives "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString()
    {
        return url.toString();
    }
}
