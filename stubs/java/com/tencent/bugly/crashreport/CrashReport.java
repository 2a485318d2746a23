package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Bugly crash-report service: initCrashReport only records that it was called and
 * with which app id and debug flag. Nothing is collected or sent. Tests read the state through
 * isInitialized, getAppId and isDebug, and clear it with reset.
 */
public class CrashReport {

    private static boolean initialized = false;
    private static String appId = null;
    private static boolean debug = false;

    public static void initCrashReport(Context context, String crashAppId, boolean isDebug) {
        appId = crashAppId;
        debug = isDebug;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getAppId() {
        return appId;
    }

    public static boolean isDebug() {
        return debug;
    }

    // test hook
    public static void reset() {
        initialized = false;
        appId = null;
        debug = false;
    }
}
