package com.valmelor.global.gamesdk.proguard.ad

import com.valmelor.global.gamesdk.internal.ad.AdPlatform

/**
 * What a loader tells its manager about a rewarded video.
 */
interface RewardVideoAdListenerAdapter {
    fun onLoadRequested()

    fun onLoadFailed(platform: AdPlatform)

    fun onRewardEarned()

    fun onAdClosed()

    fun onShowRequested()

    fun onRewardedVideoCompleted()
}
