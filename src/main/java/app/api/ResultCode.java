package app.api;

import java.util.Map;

import app.signing.MessageText;

/**
 * The result of a call to the payment server or of a step of the flow: a code (0 is success), its
 * description and, for the errors the library makes itself, the texts shown to the user.
 */
public class ResultCode
{
    /** -1 until a reply gives its code: a reply without a readable one is never a success. */
    private int code = -1;
    /**
     * Null until a reply carries a result-msg.
     */
    private String description;
    /**
     * Null for plain server replies. When set, PaymentPanelActivity.end shows its "message" entry
     * as a toast.
     */
    private Map<String, MessageText> localizedMessages;

    public final void setCode(int code)
    {
        this.code = code;
    }

    /**
     * Compared with 0 for success, and -1 until a code is set.
     */
    public final int getResultCode()
    {
        return code;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final void setLocalizedMessages(Map<String, MessageText> localizedMessages)
    {
        this.localizedMessages = localizedMessages;
    }

    public final Map<String, MessageText> getLocalizedMessages()
    {
        return localizedMessages;
    }
}
