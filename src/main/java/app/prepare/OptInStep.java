package app.prepare;

/**
 * One opt-in step of a prepare reply: its type (HTTP, SEND_MO, WAIT_FOR_MT, ...), its target (a
 * URL or a short code) and its text (the MO text or the pattern of the awaited MT).
 */
public final class OptInStep
{
    private String type;
    private String target;
    private String text;

    /**
     * text may be null at first. OptionsHandler passes null and sets the text at the step's end
     * tag.
     */
    public OptInStep(String type, String target, String text)
    {
        this.type = type;
        this.target = target;
        this.text = text;
    }

    public String getType()
    {
        return type;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
