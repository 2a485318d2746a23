/*
 * Receives AppsFlyer attribution callbacks. When the conversion data carries an inviter id on a
 * first launch, it hands that id to SdkCore.handleInvite. The other callbacks only log what they
 * receive.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.valmelor.global.gamesdk.internal.SdkCore

/**
 * AppsFlyer 安装和邀请统计及上报
 */

class AppsFlyerAttributionListener : AppsFlyerConversionListener {
    override fun onConversionDataSuccess(attrs: Map<String, Any>) {
        Log.d(TAG, "onConversionDataSuccess: $attrs")
        //是否带有邀请人
        if (attrs.containsKey("inviter_user_id")) {
            // Both checks must pass before the invite is handled: is_first_launch must be true and
            // the inviter id must be non-empty; for example, an inviter_user_id of "" on a first
            // launch is ignored.
            val isFirstLaunch = attrs["is_first_launch"] as Boolean
            val inviterUserId = attrs["inviter_user_id"] as String?
            Log.d(TAG, "isFirstLaunch=$isFirstLaunch , inviterUserId=$inviterUserId")
            if (isFirstLaunch) {
                if (!inviterUserId.isNullOrEmpty()) {
                    SdkCore.getInstance().handleInvite(inviterUserId)
                }
            }
        }
    }

    override fun onConversionDataFail(error: String) {
        Log.e(TAG, "onConversionDataFail: $error")
    }

    override fun onAppOpenAttribution(attrs: Map<String, String>) {
        Log.d(TAG, "onAppOpenAttribution: $attrs")
    }

    override fun onAttributionFailure(error: String) {
        Log.e(TAG, "onAttributionFailure: $error")
    }

    companion object {
        private const val TAG = "AppsFlyer"
    }
}
