package com.facebook.ads;

/** Stand-in for the Audience Network SDK's RewardedVideoAdListener: load and playback events of a rewarded video. */
public interface RewardedVideoAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
