/*
 * Collects device identifiers and a one-line device description: Android id, brand, model, user
 * agent and screen size.
 */
package com.valmelor.global.gamesdk.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.valmelor.global.gamesdk.internal.AppContextHolder

object DeviceInfo {

    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String? {
        // Null when the setting holds no value.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getBrand(): String = Build.BRAND

    fun getModel(): String = Build.MODEL

    fun getUserAgent(context: Context): String? {
        // Reads the http.agent system property; null when it is not set.
        return System.getProperty("http.agent")
    }

    /**
     * The android id of AppContextHolder's context, or "" when there is none (or no context yet).
     */
    fun getDeviceId(): String {
        return try {
            // AppContextHolder throws IllegalStateException when it has no context, and that
            // exception is caught below.
            getAndroidId(AppContextHolder.getContext()) ?: ""
        } catch (e: IllegalStateException) {
            ""
        }
    }

    /**
     * One line such as "brand=Google, model=Pixel, android=13(33), screen=1080x2400, androidId=...".
     */
    fun describe(context: Context): String? {
        // widthPixels and heightPixels follow the current orientation, so the screen part swaps on
        // rotation.
        val metrics = context.resources.displayMetrics
        return "brand=${getBrand()}, model=${getModel()}, " +
                "android=${Build.VERSION.RELEASE}(${Build.VERSION.SDK_INT}), " +
                "screen=${metrics.widthPixels}x${metrics.heightPixels}, " +
                "androidId=${getAndroidId(context)}"
    }
}
