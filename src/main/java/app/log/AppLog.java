package app.log;

import android.util.Log;

/**
 * The library's log, over android.util.Log.
 */
public final class AppLog
{
    /**
     * Each method passes the tag and message unchanged to the matching android.util.Log level.
     */
    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void info(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void error(String tag, String message)
    {
        Log.e(tag, message);
    }
}
