/*
 * Wraps android.util.Log at info and debug levels; String.valueOf turns a null message into the
 * text "null" before it is logged.
 */
package com.zendato.free.utils;

import android.util.Log;

public class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
