/*
 * Tells whether the calling thread is running the main looper.
 */
package com.valmelor.global.gamesdk.proguard.thread

import android.os.Looper

object MainThreadChecker {
    @JvmStatic
    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
}
