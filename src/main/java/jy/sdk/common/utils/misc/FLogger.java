/*
 * Wraps android.util.Log. Every level method checks the mutable ReleasePro.SHOW_LOG flag at call
 * time, so changing the flag takes effect on the next call. Each passes msg through
 * String.valueOf, so a null message prints as "null".
 */
package jy.sdk.common.utils.misc;

import android.util.Log;

import jy.sdk.common.ReleasePro;

/**
 * android.util.Log, silent when ReleasePro.SHOW_LOG is off. Null messages are allowed.
 */
public class FLogger {

    public static void v(String tag, String msg) {
        if (ReleasePro.SHOW_LOG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (ReleasePro.SHOW_LOG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (ReleasePro.SHOW_LOG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (ReleasePro.SHOW_LOG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (ReleasePro.SHOW_LOG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void Ex(String tag, Exception e) {
        if (ReleasePro.SHOW_LOG) {
            // Logs at error level, using the exception's toString as the message and attaching its
            // stack trace.
            Log.e(tag, String.valueOf(e), e);
        }
    }
}
