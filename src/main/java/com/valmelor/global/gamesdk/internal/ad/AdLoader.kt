/*
 * Sends ad preload, load, report and show requests to the server. Each call starts its own
 * GlobalScope coroutine and returns its Job, which the caller can join or cancel. Exceptions are
 * printed and swallowed, so callers get no result or error back.
 */
package com.valmelor.global.gamesdk.internal.ad

import com.valmelor.global.gamesdk.internal.api.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AdLoader {

    /**
     * The format is always the rewarded one here, whatever the caller plans to show.
     */
    fun preloadRewardedAd(platform: Int): Job {
        return GlobalScope.launch {
            try {
                ApiClient.apiService.preloadAd(platform, AdFormat.REWARDED.format)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun loadAd(platform: Int, adFormat: AdFormat): Job {
        return GlobalScope.launch {
            try {
                ApiClient.apiService.loadAd(platform, adFormat.format)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun reportAdFormat(adFormat: AdFormat): Job {
        return GlobalScope.launch {
            try {
                ApiClient.apiService.reportAd(adFormat.format)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun showAd(platform: Int, adFormat: AdFormat): Job {
        return GlobalScope.launch {
            try {
                ApiClient.apiService.showAd(platform, adFormat.format)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
