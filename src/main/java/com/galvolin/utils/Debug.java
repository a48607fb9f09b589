package com.galvolin.utils;

import android.util.Log;

/**
 * SDK log output through android.util.Log. A line is printed when its Log priority is at least
 * debugLevel (PackConfig copies GG_DEBUG_LEVEL here). Logging never throws into the caller.
 */
public final class Debug {

    private static final String TAG = "GalvolinSDK";

    public static int debugLevel = 1;

    private Debug() {
    }

    private static void log(int priority, String tag, String msg, Throwable tr) {
        if (priority < debugLevel) {
            return;
        }
        try {
            Log.println(priority, tag == null ? TAG : tag,
                    tr == null ? String.valueOf(msg) : msg + "\n" + Log.getStackTraceString(tr));
        } catch (RuntimeException ignored) {
            // A host without a log must not break the caller.
        }
    }

    public static void d(String msg) { log(Log.DEBUG, null, msg, null); }

    public static void d(String tag, String msg) { log(Log.DEBUG, tag, msg, null); }

    public static void i(String msg) { log(Log.INFO, null, msg, null); }

    public static void i(String tag, String msg) { log(Log.INFO, tag, msg, null); }

    public static void w(String msg) { log(Log.WARN, null, msg, null); }

    public static void w(String tag, String msg) { log(Log.WARN, tag, msg, null); }

    public static void w(Throwable tr) { log(Log.WARN, null, String.valueOf(tr), tr); }

    public static void w(String tag, Throwable tr) { log(Log.WARN, tag, String.valueOf(tr), tr); }

    public static void e(String msg) { log(Log.ERROR, null, msg, null); }

    public static void e(String tag, String msg) { log(Log.ERROR, tag, msg, null); }

    public static void e(Throwable tr) { log(Log.ERROR, null, String.valueOf(tr), tr); }

    public static void e(String tag, Throwable tr) { log(Log.ERROR, tag, String.valueOf(tr), tr); }
}
