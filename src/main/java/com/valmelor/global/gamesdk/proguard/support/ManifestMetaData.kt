package com.valmelor.global.gamesdk.proguard.support

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Reads the application's <meta-data> from the manifest.
 */
object ManifestMetaData {

    private fun metaData(context: Context): Bundle? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    /**
     * 0 when the key is missing or not a number.
     */
    fun getMetaInt(context: Context, key: String): Int = metaData(context)?.getInt(key) ?: 0

    fun getMetaString(context: Context, key: String): String? = metaData(context)?.get(key)?.toString()
}
