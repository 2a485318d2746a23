package com.valmelor.global.gamesdk.util

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object GaidProvider {

    /**
     * Blocking call; returns null when the user limits ad tracking or the lookup fails.
     */
    fun fetchGaid(context: Context): String? {
        return try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            if (info.isLimitAdTrackingEnabled) null else info.id
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
