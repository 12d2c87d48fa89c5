package app.signing;

import config.EnvConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class MessageText
{
    private String secret;
    private String message;

    public MessageText()
    {
    }

    public MessageText(String secretKey, String messageText)
    {
        secret = secretKey;
        message = messageText;
    }

    public final String getSecret()
    {
        return secret;
    }

    public final void setMessage(String messageText)
    {
        message = messageText;
    }

    public final String getMessage()
    {
        return message;
    }

    /**
     * Returns 32 lowercase hex characters. A null input gives null, and an empty string comes back
     * if MD5 is unavailable.
     */
    public static String md5Hex(byte[] bytes)
    {
        String ret = null;

        if (bytes == null)
            return null;

        byte abyte0[];
        StringBuffer buffer = new StringBuffer();
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(bytes);
            abyte0 = messagedigest.digest();
            for (int i = 0; i < abyte0.length; i++)
            {
                // Masking makes the byte unsigned and padding keeps two digits, so 0x0a gives "0a"
                // and 0xff gives "ff".
                String s1 = Integer.toHexString(255 & abyte0[i]);
                while (s1.length() < 2)
                    s1 = "0" + s1;

                buffer.append(s1);
            }

        }
        catch (NoSuchAlgorithmException nosuchalgorithmexception)
        {
            nosuchalgorithmexception.printStackTrace();
        }

        ret = buffer.toString();
        return ret;
    }

    /**
     * Writes client-type, client-version and timestamp (in seconds) into the caller's map, so that
     * map must be mutable. The hash covers the non-blank pairs sorted by key and joined as key
     * plus value, followed by appSecret. With a=1, b=2 and c="", a and b contribute "a1b2".
     */
    public static String signRequest(String s, Map<String, String> map, String appSecret)
    {
        UrlBuilder signedUri = new UrlBuilder(s);
        TreeMap keyValPairs;
        StringBuilder stringbuilder;
        Set set1;
        if (map == null)
        {
            map = new HashMap<String, String>();
        }
        ((Map) (map)).put("client-type", "android");
        ((Map) (map)).put("client-version", EnvConfig.getInstance().getSdkVersion());
        ((Map) (map)).put("timestamp", (new StringBuilder()).append("").append(System.currentTimeMillis() / 1000L).toString());
        keyValPairs = new TreeMap();

        for (Iterator iterator = ((Map) (map)).entrySet().iterator(); iterator.hasNext();)
        {

            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            String value = (String)entry.getValue();
            // An incoming sig is dropped so that it never signs itself and never appears twice in
            // the URL.
            if (key.equals("sig"))
                continue;

            if (value == null)
                value = "";

            // Blank values are left out of the hash but still added to the URL.
            if (!value.trim().equals(""))
                keyValPairs.put(key, value);

            signedUri.addParam(key, value);
        }

        stringbuilder = new StringBuilder();
        set1 = keyValPairs.entrySet();
        for (Iterator iterator1 = set1.iterator(); iterator1.hasNext();)
        {
            Map.Entry entry1 = (Map.Entry)iterator1.next();
            String key = (String)entry1.getKey();
            String val = (String)entry1.getValue();
            stringbuilder.append(key).append(val);
        }

        signedUri.addParam("sig", md5Hex(stringbuilder.append(appSecret).toString().getBytes()));
        return signedUri.toString();
    }
}
