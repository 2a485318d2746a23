package com.dranemex.helper.utils;

import android.util.Log;

/**
 * Writes to android.util.Log under one tag. Debug, info and warning lines are written only while
 * the log mode is on (it starts off; KUnityContext.initSDK turns it on). Errors are always written.
 */
public class Logger {

    public static final String TAG = "KSDK";

    private static boolean logMode = false;

    public static void setLogMode(boolean mode) {
        logMode = mode;
    }

    public static void d(String msg) {
        if (logMode) {
            Log.d(TAG, msg);
        }
    }

    /**
     * The title and the text are written as one line, title first, e.g. "plugin info: <xml>".
     */
    public static void i(String title, String msg) {
        if (logMode) {
            Log.i(TAG, title + " " + msg);
        }
    }

    public static void w(String msg) {
        if (logMode) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
