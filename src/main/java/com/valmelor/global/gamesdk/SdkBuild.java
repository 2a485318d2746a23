/*
 * Exposes the SDK's fixed version code and version name through static getters backed by
 * compile-time constants.
 */
package com.valmelor.global.gamesdk;

public final class SdkBuild {

    private static final String RELEASE_DATE = "2021-10-20";
    private static final int VERSION_CODE = 2018;
    private static final String VERSION_NAME = "2.0.18";

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
