package app.prepare;

import java.util.ArrayList;
import java.util.List;

import app.api.ResultCode;

/**
 * The prepare reply: its result and the opt-in steps to take, in order.
 */
public final class PrepareResponse extends ResultCode
{
    /**
     * Filled in document order. It is empty, not null, when the reply has no steps.
     */
    private List<OptInStep> steps = new ArrayList<OptInStep>();

    public List<OptInStep> getSteps()
    {
        return steps;
    }
}
