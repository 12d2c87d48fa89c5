package app.options;

import org.xml.sax.Attributes;

import app.api.ApiResultHandler;
import app.prepare.OptInStep;
import app.prepare.PrepareResponse;

/**
 * Reads the prepare reply: a result with the opt-in steps of the payment, each
 * {@code <step type="SEND_MO" target="12345">text</step>}.
 */
public final class OptionsHandler extends ApiResultHandler
{
    private OptInStep step;

    public OptionsHandler()
    {
        // Puts the base fields and the steps into one PrepareResponse.
        result = new PrepareResponse();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // super clears the text buffer first, so the text of a step starts at its own tag.
        super.startElement(uri, localName, qName, attributes);
        if (localName.equals("step"))
            step = new OptInStep(attributes.getValue("type"), attributes.getValue("target"), null);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // The text is read here, before the next start tag clears it.
        super.endElement(uri, localName, qName);
        if (localName.equals("step"))
        {
            // The text of the step is all its element holds
            step.setText(text.toString());
            ((PrepareResponse) result).getSteps().add(step);
        }
    }
}
