package app.response;

import java.io.InputStream;

/**
 * The body of a server reply and whether its signature matched.
 */
public final class SignedResponse
{
    private InputStream content;
    /**
     * Defaults to false, so a reply whose check never ran counts as unsigned.
     */
    private boolean signatureValid;

    public InputStream getContent()
    {
        return content;
    }

    public void setContent(InputStream content)
    {
        this.content = content;
    }

    public boolean isSignatureValid()
    {
        return signatureValid;
    }

    public void setSignatureValid(boolean signatureValid)
    {
        this.signatureValid = signatureValid;
    }
}
