// Stand-in for Vitamio's logging helper: forwards to android.util.Log.
package io.vov.vitamio.utils;

/**
 * Logging helper.
 */
public class Log {
    private Log() {
    }

    /** Logs an error message. */
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
