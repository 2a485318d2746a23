package com.dranemex.helper.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the game's own package information: version code and name, label and package name. Each
 * getter returns "" when the package information cannot be read.
 */
public class KGameUtils {

    private static KGameUtils instance = null;

    private Context context;

    private KGameUtils() {

    }

    public static KGameUtils getInstance(Context context) {
        if (instance == null) {
            instance = new KGameUtils();
        }
        // The latest caller's application context is kept, so answers come from the running app.
        instance.context = context.getApplicationContext();
        return instance;
    }

    private PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("can not read package info : " + context.getPackageName());
            return null;
        }
    }

    // versionCode as text, e.g. "12"
    public String getGameBuild() {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return "";
        }
        return String.valueOf(info.versionCode);
    }

    // versionName, e.g. "1.0.3"
    public String getGameVersion() {
        PackageInfo info = getPackageInfo();
        if (info == null || info.versionName == null) {
            return "";
        }
        return info.versionName;
    }

    // application label
    public String gameName() {
        PackageInfo info = getPackageInfo();
        if (info == null || info.applicationInfo == null) {
            return "";
        }
        return info.applicationInfo.loadLabel(context.getPackageManager()).toString();
    }

    // package name
    public String getGameBundle() {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return "";
        }
        return info.packageName;
    }
}
