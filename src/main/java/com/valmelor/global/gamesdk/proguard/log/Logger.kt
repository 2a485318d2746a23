/*
 * Writes SDK messages under one tag with no off switch: plain text at debug level, and text with a
 * throwable at error level.
 */
package com.valmelor.global.gamesdk.proguard.log

import android.util.Log

/**
 * The SDK's own log, under one tag.
 */
object Logger {
    private const val TAG = "XK-SDK"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun log(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }

    fun log(message: Any) {
        log(message.toString())
    }
}
