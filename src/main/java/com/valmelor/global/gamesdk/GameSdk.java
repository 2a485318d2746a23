package com.valmelor.global.gamesdk;

import android.app.Activity;

import com.valmelor.global.gamesdk.internal.SdkCore;
import com.valmelor.global.gamesdk.proguard.thread.MainThreadChecker;

import java.util.Objects;

/**
 * 游戏SDK API接口
 */
public class GameSdk {

    private static void assertMainThread(String method) {
        if (!MainThreadChecker.isMainThread()) {
            throw new IllegalStateException("方法: " + method + "不能在子线程中调用！");
        }
    }

    public static void getFirebaseMessageToken(FirebaseMessageTokenListener listener) {
        getImpl().fetchPushToken(listener);
    }

    private static SdkCore getImpl() {
        return SdkCore.getInstance();
    }

    public static UserInfo getUserInfo() {
        return getImpl().getUserInfo();
    }

    /**
     * Is ad ready to show.
     *
     * @return {@code true} if ad is ready to show.
     */
    public static boolean isRewardVideoAdReady() {
        return getImpl().isAdReady();
    }

    /**
     * Launch account center for the current logged-in user.
     */
    public static void launchAccountCenter() {
        getImpl().openAccountCenter();
    }

    /**
     * Launch FAQ page.
     */
    public static void launchFAQ() {
        getImpl().openFaq();
    }

    /**
     * Launch login UI.
     */
    public static void launchLogin() {
        assertMainThread("launchLogin");
        getImpl().login();
    }

    /**
     * Launch payment workflow.
     *
     * @param purchaseParams specify purchase details.
     */
    public static void launchPurchase(PurchaseParams purchaseParams) {
        assertMainThread("launchPurchase");
        Objects.requireNonNull(purchaseParams, "purchaseParams is null.");
        getImpl().startPayment(purchaseParams);
    }

    public static void onTutorialCompleted() {
        getImpl().flushStats();
    }

    /**
     * <p>Register an event receiver for SDK events to propagate to game.
     *
     * @param eventReceiver specify an event receiver to receive game related SDK events.
     */
    public static void registerEventReceiver(EventReceiver eventReceiver) {
        Objects.requireNonNull(eventReceiver, "eventReceiver is null.");
        getImpl().registerEventReceiver(eventReceiver);
    }

    public static void reportCustomEvent(EventType eventType) {
        getImpl().trackEvent(eventType);
    }

    /**
     * <p>Report current game role info to SDK.
     *
     * @param roleInfo role info
     */
    public static void reportRoleInfo(RoleInfo roleInfo) {
        Objects.requireNonNull(roleInfo, "roleInfo is null.");
        getImpl().reportRoleInfo(roleInfo);
    }

    /**
     * Resolve the region code of current device.
     *
     * @param listener region code result listener.
     */
    public static void resolveRegionCode(RegionCodeResultListener listener) {
        assertMainThread("resolveRegionCode");
        getImpl().fetchRegionCode(listener);
    }

    /**
     * Share the current game to Facebook.
     *
     * @param callback a callback for social share result processing.
     */
    public static void shareAppToFacebook(ShareCallback callback) {
        assertMainThread("shareAppToFacebook");
        getImpl().share(callback);
    }

    /**
     * Show reward video ad.
     *
     * @param onRewardListener reward listener
     */
    public static void showRewardVideoAd(Activity activity, OnRewardListener onRewardListener) {
        assertMainThread("showRewardVideoAd");
        Objects.requireNonNull(activity, "activity is null");
        getImpl().showRewardedAd(activity, onRewardListener);
    }

    /**
     * Switch to another account.
     */
    public static void switchAccount() {
        assertMainThread("switchAccount");
        getImpl().switchAccount();
    }
}
