/*
 * Runs rewarded ads across the Google and Facebook loaders. startPreloading fetches an ad config
 * from the server and hands it to both loaders. showRewardedAd then picks one loader to show. Both
 * loaders report back through one shared listener, which sends events to the reporter, passes
 * rewards to the game's listener and starts a new preload when an ad closes. Until a preload has
 * fetched a config, showRewardedAd does nothing.
 */
package com.valmelor.global.gamesdk.internal.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valmelor.global.gamesdk.OnRewardListener
import com.valmelor.global.gamesdk.internal.ad.impl.FacebookAdLoader
import com.valmelor.global.gamesdk.internal.ad.impl.GoogleAdLoader
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.proguard.ad.AdConfig
import com.valmelor.global.gamesdk.proguard.ad.AdLoader as PlatformAdLoader
import com.valmelor.global.gamesdk.proguard.ad.RewardVideoAdListenerAdapter
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.ResponseParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdLoaderManager(context: Context) {

    companion object {
        private const val TAG = "AdLoaderManager"
    }

    /**
     * Filled once in init with one loader per platform; both the lookup in selectLoader and the
     * reverse lookup in showRewardedAd depend on both entries being present.
     */
    private val loaders = HashMap<AdPlatform, PlatformAdLoader>(2)

    private val eventReporter = com.valmelor.global.gamesdk.internal.ad.AdLoader()

    /**
     * Replaced on each preload fetch, with null when the fetch fails, which makes showRewardedAd
     * return early until a later fetch succeeds.
     */
    private var currentConfig: AdConfig? = null
    private var rewardListener: OnRewardListener? = null
    // The platform whose loader showRewardedAd last picked, which may be the fallback one.
    private var shownPlatform: AdPlatform? = null

    /**
     * Both loaders receive this same adapter, so events from either network come through here.
     */
    private val listener = object : RewardVideoAdListenerAdapter {
        // Events are reported under the platform that showed the ad. Before any show, under the
        // configured one, and until a config has been fetched, under the Google platform value.
        private val currentPlatform: Int get() = shownPlatform?.value ?: currentConfig?.platform ?: AdPlatform.GOOGLE.value

        override fun onLoadRequested() {
            eventReporter.loadAd(currentPlatform, AdFormat.REWARDED)
        }

        override fun onLoadFailed(platform: AdPlatform) {
            Log.e(TAG, "$platform load ad failed.")
        }

        override fun onRewardEarned() {
            rewardListener?.onReward()
        }

        // Closing an ad starts the next preload, which exits at once if either loader still holds
        // a ready ad.
        override fun onAdClosed() {
            startPreloading()
        }

        override fun onShowRequested() {
            eventReporter.showAd(currentPlatform, AdFormat.REWARDED)
        }

        override fun onRewardedVideoCompleted() {
            eventReporter.preloadRewardedAd(currentPlatform)
        }
    }

    init {
        loaders.put(AdPlatform.GOOGLE, GoogleAdLoader(context, listener))
        loaders.put(AdPlatform.FACEBOOK, FacebookAdLoader(context, listener))
    }

    /**
     * 根据配置选择广告加载器，配置平台优先，否则使用备用平台
     */
    private fun selectLoader(platform: Int): PlatformAdLoader? {
        // Example: platform 1 maps to FACEBOOK, and if that loader is not ready the Google loader
        // is returned. Any value other than 1 or 2 maps to NONE, which has no loader, so Google is
        // used. The fallback is returned whether or not it is ready; each loader's show does
        // nothing without a ready ad.
        val preferred = AdPlatform.fromValue(platform)
        return loaders[preferred]?.takeIf { it.isAdReady() }
            ?: loaders[if (preferred == AdPlatform.GOOGLE) AdPlatform.FACEBOOK else AdPlatform.GOOGLE]
    }

    /**
     * 从网络获取广告配置
     */
    private suspend fun fetchConfig(): AdConfig? {
        return try {
            val response = ApiClient.apiService.fetchAdConfig(AdFormat.REWARDED.format)
            // A parser failure and a thrown exception both give null, so callers cannot tell them
            // apart.
            when (val result = ResponseParser.parse(response)) {
                is ApiResult.Success -> result.data
                is ApiResult.Failure -> null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun initializeSdks() {
        loaders.forEach { (_, loader) -> loader.initialize() }
    }

    fun showRewardedAd(activity: Activity, listener: OnRewardListener) {
        // Without a fetched config, no loader is chosen and the game's listener is not stored.
        val config = currentConfig ?: return
        selectLoader(config.platform)?.run {
            rewardListener = listener
            // Reverse lookup by identity, so events during this show are reported under the
            // platform actually used rather than the configured one.
            shownPlatform = loaders.entries.first { it.value === this }.key
            show(activity)
            eventReporter.reportAdFormat(AdFormat.REWARDED)
        }
    }

    fun hasReadyAd(): Boolean {
        return loaders.any { it.value.isAdReady() }
    }

    fun release() {
        // Clearing the listener stops later rewards from reaching the game.
        rewardListener = null
        loaders.forEach { (_, loader) -> loader.release() }
    }

    /**
     * Runs on the main thread in GlobalScope, and release does not cancel it. The one-second delay
     * comes before the fetch. Each call made while no ad is ready fetches the config again and
     * asks both loaders to load.
     */
    fun startPreloading() = GlobalScope.launch(Dispatchers.Main) {
        if (hasReadyAd()) return@launch

        delay(1000)
        currentConfig = fetchConfig()
        currentConfig?.let { config ->
            loaders.forEach { (_, loader) -> loader.load(config) }
        }
    }

}
