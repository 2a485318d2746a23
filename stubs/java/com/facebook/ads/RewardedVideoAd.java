package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Audience Network SDK's RewardedVideoAd. loadAd answers on the main looper: a
 * non-empty placement id loads (onAdLoaded), unless a test armed failures with failNextLoads
 * (onError). show() plays a loaded ad: it is no longer loaded afterwards, and onLoggingImpression,
 * onRewardedVideoCompleted, onRewardedVideoClosed are posted on the main looper. destroy() drops
 * the ad, its pending callbacks and marks it invalidated.
 */
public class RewardedVideoAd implements Ad {

    private static int failingLoads;

    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Test hook: the next count loads (of any RewardedVideoAd) fail with a no-fill error (0 clears). */
    public static void failNextLoads(int count) {
        failingLoads = count;
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        listener = config.listener;
        loaded = false;
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                notifyError(new AdError(AdError.INVALID_PLACEMENT_ERROR_CODE, "Invalid placement id"));
            } else if (failingLoads > 0) {
                failingLoads--;
                notifyError(new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
            } else {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(this);
                }
            }
        });
    }

    private void notifyError(AdError error) {
        if (listener != null) {
            listener.onError(this, error);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    /** Returns false when no ad is loaded. */
    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        mainHandler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            listener.onLoggingImpression(this);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
        });
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public static class LoadConfigBuilder {
        private RewardedVideoAdListener listener;
        private boolean failOnCacheFailure;

        public LoadConfigBuilder withFailOnCacheFailureEnabled(boolean enabled) {
            failOnCacheFailure = enabled;
            return this;
        }

        public LoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig(listener, failOnCacheFailure);
        }
    }

    public static class LoadConfig {
        final RewardedVideoAdListener listener;
        final boolean failOnCacheFailure;

        LoadConfig(RewardedVideoAdListener listener, boolean failOnCacheFailure) {
            this.listener = listener;
            this.failOnCacheFailure = failOnCacheFailure;
        }
    }
}
