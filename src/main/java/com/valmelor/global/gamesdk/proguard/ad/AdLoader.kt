/*
 * Declares the calls an ad loader answers: set up, load from an AdConfig, report readiness, show
 * and release.
 */
package com.valmelor.global.gamesdk.proguard.ad

import android.app.Activity

/**
 * One ad platform's rewarded-video loader.
 */
interface AdLoader {
    fun initialize()

    fun load(adConfig: AdConfig)

    fun show(activity: Activity)

    fun isAdReady(): Boolean

    fun release()
}
