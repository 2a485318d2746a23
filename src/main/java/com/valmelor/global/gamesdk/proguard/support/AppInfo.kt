/*
 * Reads this app's own version name and version code from its package info.
 */
package com.valmelor.global.gamesdk.proguard.support

import android.content.Context

object AppInfo {

    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    /**
     * PackageInfo.longVersionCode exists only from API 28.
     */
    fun getVersionCode(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
}
