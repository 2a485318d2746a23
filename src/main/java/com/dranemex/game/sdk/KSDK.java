/*
 * Acts as the single hub between the game side and the platform SDK implementation. Calls into the
 * SDK are forwarded to the IActivityListener set with setActivityCallback; these are Activity
 * lifecycle events and feature requests such as share or showRewardedAd. Results coming back, such
 * as login, pay, exit and share outcomes, are forwarded to the IKSDKListener set with
 * setSDKListener. Every forwarder does nothing when its listener is unset, and the two getters
 * then return 0 or false. init wires the component factory and KUser, and the Activity it stores
 * becomes the context read across the SDK.
 */
package com.dranemex.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.dranemex.game.sdk.base.IActivityListener;
import com.dranemex.game.sdk.base.IKSDKListener;

public class KSDK extends Thread {

    /**
     * Key under which the factory registers the user component and under which KUser requests it.
     */
    public final static int TYPE_USER = 1;

    private static KSDK instance = null;

    /**
     * Null until init; KTools and the factory read it through getContext, so asset reads and
     * component construction need init first.
     */
    private Activity context;

    // Activity 生命周期及操作的监听器
    private IActivityListener activityCallback;

    // 原生的 Android SDK 的监听器
    private IKSDKListener listener;

    /**
     * Bound to the main looper at construction, so runnables posted through it run on the UI
     * thread whatever thread calls runOnMainThread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    //调用sdk 主入口
    public static KSDK getInstance() {
        if (instance == null) {
            instance = new KSDK();
        }
        return instance;
    }

    private KSDK() {

    }

    // 初始化 KSDK
    public void init(Activity context) {
        // Order matters: context is set first because the user component's constructor receives
        // getContext(). The factory is initialized before KUser because KUser.init asks it for
        // type 1, which exists only after the factory registers it.
        this.context = context;
        KComponentFactory.getInstance().init(context);
        KUser.getInstance().init();
    }

    public void setSDKListener(IKSDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(IActivityListener listener) {
        this.activityCallback = listener;
    }

    /**
     * Posts instead of running inline, so even a call made on the main thread runs the runnable
     * later, after the current message finishes.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else {
            if (context != null) {
                context.runOnUiThread(runnable);
            }
        }
    }

    // SDK 初始化完成，通知原生的 Android SDK
    public void onInitResult(String result) {
        // Results raised before setSDKListener is called are dropped, not queued.
        if (listener != null) {
            listener.onInitResult(result);
        }
    }

    // 登录完成，通知原生的 Android SDK
    public void onLoginResult(KLoginResult result) {
        if (listener != null) {
            listener.onLoginResult(result);
        }
    }

    // 切换账号，通知原生的 Android SDK
    public void onSwitchLogin() {
        if (listener != null) {
            listener.onSwitchLogin();
        }
    }

    // 注销，通知原生的 Android SDK
    public void onLogout() {
        if (listener != null) {
            listener.onLogout();
        }
    }

    // 支付完成，通知原生的 Android SDK
    public void onPayResult(KPayResult result) {
        if (listener != null) {
            listener.onPayResult(result);
        }
    }

    // 退出 SDK，通知原生的 Android SDK
    public void onExit() {
        if (listener != null) {
            listener.onExit();
        }
    }

    public void onShowLocalExit() {
        if (listener != null) {
            listener.onShowLocalExit();
        }
    }

    // 获得 KSDK 的主 Activity
    public Activity getContext() {
        return context;
    }

    // 执行 Activity 的 onStart () 操作
    public void onStart() {
        // The host Activity's matching callbacks reach the SDK implementation only through these
        // methods; with no activityCallback set they do nothing.
        if (activityCallback != null) {
            activityCallback.onStart();
        }
    }

    // 执行 Activity 的 onActivityResult (int requestCode, int resultCode, Intent data) 操作
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) {
            activityCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    // 执行 Activity 的 onBackPressed () 操作
    public void onBackPressed() {
        if (activityCallback != null) {
            activityCallback.onBackPressed();
        }
    }

    // 执行 Activity 的 onPause () 操作
    public void onPause() {
        if (activityCallback != null) {
            activityCallback.onPause();
        }
    }

    // 执行 Activity 的 onResume () 操作
    public void onResume() {
        if (activityCallback != null) {
            activityCallback.onResume();
        }
    }

    // 执行 Activity 的 onNewIntent (Intent newIntent) 操作
    public void onNewIntent(Intent newIntent) {
        if (activityCallback != null) {
            activityCallback.onNewIntent(newIntent);
        }
    }

    // 执行 Activity 的 onStop () 操作
    public void onStop() {
        if (activityCallback != null) {
            activityCallback.onStop();
        }
    }

    // 执行 Activity 的 onDestroy () 操作
    public void onDestroy() {
        if (activityCallback != null) {
            activityCallback.onDestroy();
        }
    }

    // 执行 Activity 的 onRestart () 操作
    public void onRestart() {
        if (activityCallback != null) {
            activityCallback.onRestart();
        }
    }

    // 执行 Activity 的 onConfigurationChanged (Configuration newConfig) 操作
    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) {
            activityCallback.onConfigurationChanged(newConfig);
        }
    }

    // 执行 Activity 的 onRequestPermissionsResult () 操作
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) {
            activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 分享操作
    public void share() {
        if (activityCallback != null) {
            activityCallback.share();
        }
    }

    // 展示激励视频
    public void showRewardedAd() {
        if (activityCallback != null) {
            activityCallback.showRewardedAd();
        }
    }

    // 展示账号中心
    public void openAccountCenter() {
        if (activityCallback != null) {
            activityCallback.openAccountCenter();
        }
    }

    // 完成新手引导
    public void onTutorialCompleted() {
        if (activityCallback != null) {
            activityCallback.onTutorialCompleted();
        }
    }

    // 展示帮助界面
    public void openFAQ() {
        if (activityCallback != null) {
            activityCallback.openFAQ();
        }
    }

    // 获取邀请人数
    public int GetInvitedCount() {
        // Returns 0 when no callback is set, which a caller cannot tell apart from a real count of
        // zero.
        if (activityCallback != null) {
            return activityCallback.GetInvitedCount();
        }
        return 0;
    }

    // 通知原生SDK激励广告奖励结果
    public void onRewardResult() {
        if (listener != null) {
            listener.onRewardResult();
        }
    }

    // 通知原生SDK分享成功
    public void onShareSuccess() {
        if (listener != null) {
            listener.onShareSuccess();
        }
    }

    // 通知原生SDK分享失败
    public void onShareFailed() {
        if (listener != null) {
            listener.onShareFailed();
        }
    }

    // 上报自定义事件
    public void reportCustomEvent(String params) {
        // params is passed through as an unparsed string, and its format is up to the callback.
        if (activityCallback != null) {
            activityCallback.reportCustomEvent(params);
        }
    }

    // 是否绑定了谷歌/脸书
    public boolean GetIsBoundGoogleOrIsBoundFaceBook() {
        // Returns false when no callback is set, so false may mean either unbound or not yet
        // wired.
        if (activityCallback != null) {
            return activityCallback.GetIsBoundGoogleOrIsBoundFaceBook();
        }
        return false;
    }
}
