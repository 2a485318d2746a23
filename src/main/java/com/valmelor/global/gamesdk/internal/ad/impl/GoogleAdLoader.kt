/*
 * Loads and shows AdMob rewarded ads for the manager. load stores the config's unit id and
 * requests an ad. The load callback retries failures with that id; on success it keeps the ad,
 * attaches the full-screen callback and marks it ready. The ready flag is cleared when the ad
 * shows or fails to show, so a used ad is not offered again. Rewards come from the show callback
 * and are forwarded to the shared adapter.
 */
package com.valmelor.global.gamesdk.internal.ad.impl

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.valmelor.global.gamesdk.internal.ad.AdPlatform
import com.valmelor.global.gamesdk.proguard.ad.AdConfig
import com.valmelor.global.gamesdk.proguard.ad.AdLoader
import com.valmelor.global.gamesdk.proguard.ad.RewardVideoAdListenerAdapter

internal class GoogleAdLoader(
    private val context: Context,
    private val listenerAdapter: RewardVideoAdListenerAdapter,
) : AdLoader {

    companion object {
        private const val TAG = "GoogleAdLoader"
        private const val MAX_RETRIES = 2
    }

    private var rewardedAd: RewardedAd? = null
    /**
     * Set true only in onAdLoaded; it is kept apart from rewardedAd because the ad object stays
     * after it has been shown.
     */
    private var adReady = false
    private var adUnitId: String? = null
    private var retryCount = 0

    private val callback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Log.d(TAG, "onAdDismissedFullScreenContent: ")
            listenerAdapter.onAdClosed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d(TAG, "onAdFailedToShowFullScreenContent: ")
            // A failed show also clears readiness, so the manager's hasReadyAd no longer blocks a
            // later preload.
            adReady = false
        }

        override fun onAdImpression() {
            Log.d(TAG, "onAdImpression: ")
        }

        override fun onAdShowedFullScreenContent() {
            Log.d(TAG, "onAdShowedFullScreenContent: ")
            adReady = false
            // The manager reports this as the show event once the ad is on screen.
            listenerAdapter.onShowRequested()
        }
    }

    private fun loadAd(adUnitId: String) {
        RewardedAd.load(
            context,
            adUnitId,
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d(TAG, "onAdLoaded: 广告加载成功")
                    // 重置重试次数
                    retryCount = 0
                    adReady = true
                    // The callback is attached before the ad can be shown, so dismiss and show
                    // events reach the adapter.
                    rewardedAd = ad.also {
                        it.fullScreenContentCallback = callback
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.e(TAG, "onAdFailedToLoad: 广告加载失败. ${adError.message}")

                    // Failures at counts 0 and 1 retry with the stored unit id. The third failure
                    // finds 2, resets the count and reports onLoadFailed, which the manager only
                    // logs.
                    if (retryCount < MAX_RETRIES && this@GoogleAdLoader.adUnitId != null) {
                        retryCount++
                        loadAd(this@GoogleAdLoader.adUnitId!!)
                    } else {
                        retryCount = 0
                        listenerAdapter.onLoadFailed(AdPlatform.GOOGLE)
                    }
                }
            }
        )
    }

    override fun initialize() {
        MobileAds.initialize(context)
    }

    override fun show(activity: Activity) {
        val currentAd = rewardedAd
        // Both are checked because a shown or failed ad keeps its object while the flag is
        // cleared.
        if (adReady && currentAd != null) {
            currentAd.show(activity) { rewardItem ->
                Log.d(TAG, "showRewardVideoAd: 获得奖励")
                // Completion is reported before the reward is passed on to the game.
                listenerAdapter.onRewardedVideoCompleted()
                listenerAdapter.onRewardEarned()
            }
        }
    }

    override fun load(adConfig: AdConfig) {
        // A config without a Google unit id skips loading and keeps any earlier unit id.
        adConfig.googleUnitId?.let { unitId ->
            adUnitId = unitId
            loadAd(unitId)
        }
    }

    override fun release() {
        // 无需释放资源
    }

    override fun isAdReady(): Boolean {
        return adReady
    }
}
