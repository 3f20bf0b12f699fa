/*
 * Sends error and info messages to android.util.Log; String.valueOf turns a null message into the
 * text "null".
 */
package com.velleno.vstream.util;

import android.util.Log;

/**
 * The app's log: a thin wrapper around android.util.Log.
 */
public class LogManager {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logE(String tag, String msg) {
        e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * The tag is the class's simple name, e.g. "WheelView" for WheelView.class.
     */
    public static void i(Class<?> cls, String msg) {
        i(cls.getSimpleName(), msg);
    }
}
