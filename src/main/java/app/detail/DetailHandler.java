package app.detail;

import app.api.ApiResultHandler;

/**
 * Reads the progress reply of a transaction; it has the layout of a result reply, its code telling
 * the state of the payment (0: paid).
 */
public final class DetailHandler extends ApiResultHandler
{
}
