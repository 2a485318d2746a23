/*
 * Loads and shows Facebook Audience Network rewarded video ads for the manager. load stores the
 * config's unit id and starts a load. The ad listener retries failed loads with that id and
 * forwards impressions, closes and completions to the shared adapter. Readiness is read from the
 * network's ad object itself, so show does nothing until a load has finished and the ad is still
 * valid.
 */
package com.valmelor.global.gamesdk.internal.ad.impl

import android.app.Activity
import android.content.Context
import android.util.Log
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.valmelor.global.gamesdk.internal.ad.AdPlatform
import com.valmelor.global.gamesdk.proguard.ad.AdConfig
import com.valmelor.global.gamesdk.proguard.ad.AdLoader
import com.valmelor.global.gamesdk.proguard.ad.RewardVideoAdListenerAdapter

internal class FacebookAdLoader(
    private val context: Context,
    private val listener: RewardVideoAdListenerAdapter,
) : AdLoader {

    companion object {
        private const val TAG = "FacebookAdLoader"
        private const val MAX_RETRIES = 2
    }

    private var rewardedAd: RewardedVideoAd? = null
    private var adUnitId: String? = null
    /**
     * Counts retries for the stored unit id; it is reset on a successful load and after giving up.
     */
    private var retryCount = 0

    private val adListener = object : RewardedVideoAdListener {
        override fun onAdClicked(ad: com.facebook.ads.Ad?) {
            Log.d(TAG, "onAdClicked: ")
            listener.onLoadRequested()
        }

        override fun onAdLoaded(ad: com.facebook.ads.Ad?) {
            Log.d(TAG, "Facebook ad load success.")
            retryCount = 0
        }

        override fun onError(ad: com.facebook.ads.Ad?, adError: AdError?) {
            Log.e(TAG, "Facebook ad load failed, errorCode=${adError?.errorCode} , errorMsg=${adError?.errorMessage}")


            // With MAX_RETRIES 2 a unit gets three attempts: failures at counts 0 and 1 retry, and
            // the third failure finds 2, resets the count and reports onLoadFailed.
            if (retryCount < MAX_RETRIES && adUnitId != null) {
                retryCount++
                loadAd(adUnitId!!)
            } else {
                retryCount = 0
                listener.onLoadFailed(AdPlatform.FACEBOOK)
            }
        }

        override fun onLoggingImpression(ad: com.facebook.ads.Ad?) {
            Log.d(TAG, "onLoggingImpression: ")
            // The impression is what the manager reports as the show event.
            listener.onShowRequested()
        }

        override fun onRewardedVideoClosed() {
            Log.d(TAG, "onRewardedVideoClosed: ")
            listener.onAdClosed()
        }

        override fun onRewardedVideoCompleted() {
            Log.d(TAG, "onRewardedVideoCompleted: ")
            // Completion is reported before the reward, so the reporter's event fires before the
            // game's reward callback.
            listener.onRewardedVideoCompleted()
            listener.onRewardEarned()
        }
    }

    private fun loadAd(adUnitId: String) {
        // A new ad object is built for every attempt, so a retry replaces the object that failed.
        val ad = createRewardedVideoAd(adUnitId)
        ad.loadAd(
            ad.buildLoadAdConfig()
                .withFailOnCacheFailureEnabled(true)
                .withAdListener(adListener)
                .build()
        )
        rewardedAd = ad
    }

    private fun createRewardedVideoAd(adUnitId: String): RewardedVideoAd {
        return RewardedVideoAd(context, adUnitId)
    }

    override fun initialize() {
        AudienceNetworkAds.buildInitSettings(context).initialize()
    }

    override fun show(activity: Activity) {
        if (isAdReady()) {
            rewardedAd?.show()
        }
    }

    override fun load(adConfig: AdConfig) {
        // A config without a Facebook unit id leaves this loader idle and keeps any earlier unit
        // id.
        adConfig.facebookUnitId?.let { unitId ->
            adUnitId = unitId
            loadAd(unitId)
        }
    }

    override fun release() {
        rewardedAd?.destroy()
        // After release, isAdReady is false until the next load.
        rewardedAd = null
    }

    override fun isAdReady(): Boolean {
        // Both checks must pass; with no ad object, each comparison against null makes the result
        // false.
        return rewardedAd?.isAdLoaded == true && rewardedAd?.isAdInvalidated == false
    }
}
