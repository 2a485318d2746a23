package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for the Bugly crash-report service: initCrashReport only records that it was called.
 * Nothing is collected or sent. Tests read the state through isInitialized and clear it with reset.
 */
public class CrashReport {

    private static boolean initialized = false;

    public static void initCrashReport(Context context, String crashAppId, boolean isDebug) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    // test hook
    public static void reset() {
        initialized = false;
    }
}
