package pl.fenvitix.android.jellyfish.log;

import android.util.Log;

/**
 * The app's log, through android.util.Log.
 */
public class AppLog {

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    public static void error(Object source, String msg) {
        Log.e(source.getClass().getSimpleName(), msg);
    }
}
