package app.api;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a result reply of the payment server:
 * {@code <response><result-code>0</result-code><result-msg>ok</result-msg></response>}.
 */
public class ApiResultHandler extends DefaultHandler
{
    /**
     * Subclasses replace this before parsing starts, as OptionsHandler does with a
     * PrepareResponse, so the result-code and result-msg values land in their own result type.
     */
    protected ResultCode result = new ResultCode();
    protected StringBuilder text = new StringBuilder();

    public ResultCode getResult()
    {
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // Cleared at each start tag so that text holds only the content of the latest element.
        // Content can arrive in several chunks, so characters appends to it.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if (localName.equals("result-code"))
            result.setCode(Integer.parseInt(text.toString().trim()));
        else if (localName.equals("result-msg"))
            result.setDescription(text.toString().trim());
    }
}
