/*
 * Forwards game SDK lifecycle callbacks to Firebase Analytics as named events, and adds one-time
 * events guarded by PreferenceStore flags. onInit must run first because it creates the
 * FirebaseAnalytics instance that every other override uses. It also records the first launch
 * time, which later launches compare against to decide the second-day event. Level and purchase
 * callbacks log a base event, then extra events when thresholds or first-time conditions match.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import android.util.Log
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.proguard.events.AbstractGameEventListener
import com.valmelor.global.gamesdk.util.DateUtils
import com.valmelor.global.gamesdk.util.PreferenceStore

class FirebaseEventStats : AbstractGameEventListener() {

    companion object {
        private const val TAG = "FirebaseEventStats"

        private const val REPORTED_FIRST_PURCHASE_KEY = "FIREBASE_REPORTED_FIRST_PURCHASE"
        private const val FIRST_LAUNCH_TIME_KEY = "FIREBASE_FIRST_LAUNCH_TIME"
        private const val REPORTED_SECOND_STAY_KEY = "FIREBASE_REPORTED_SECOND_STAY"
    }

    /**
     * Assigned only in onInit; because it is lateinit, any other callback that runs first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onInit(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)

        // --- 2nd stay statistics ---
        val queriedFirstLaunchTime = PreferenceStore.getLong(FIRST_LAUNCH_TIME_KEY)
        // A stored 0L is taken as no launch recorded yet, so this launch's time becomes the
        // reference for the second-day check.
        if (queriedFirstLaunchTime == 0L) {
            // First-time launch, record the launch time
            PreferenceStore.putLong(FIRST_LAUNCH_TIME_KEY, System.currentTimeMillis())
        } else {
            if (PreferenceStore.getFlag(REPORTED_SECOND_STAY_KEY, false)) {
                // Already reported the second stay
                return
            }

            // Only a difference of exactly 1 reports; any other result leaves the flag unset, so
            // the comparison runs again on each later launch.
            if (DateUtils.daysBetween(queriedFirstLaunchTime, System.currentTimeMillis()) == 1) {
                Log.d(TAG, "上报次留事件")
                firebaseAnalytics.logEvent("af_2ndayopen", null)
                PreferenceStore.setFlag(REPORTED_SECOND_STAY_KEY, true)
            }
        }
    }

    override fun onStart() {
        Log.d(TAG, "Report `Register` event.")

        val params = bundleOf("method" to "default")
        // Sent on every onStart call with no once-only guard, so each start adds another sign_up
        // event.
        firebaseAnalytics.logEvent("sign_up", params)
    }

    override fun onUserChanged(userInfo: UserInfo) {
        Log.d(TAG, "Report `Logged` event.")

        val params = bundleOf("method" to "default")
        firebaseAnalytics.logEvent("login", params)
    }

    override fun onRoleRegistered(roleInfo: RoleInfo, registerTime: Int) {

        // e.g. level_up event (fire after level achieved)
        // e.g. af_lv5
        // e.g. af_lv15
        // e.g. af_firstDay_lv18

        val level = roleInfo.level
        Log.d(TAG, "onLevelAchieved: level = $level")

        // The milestone and first-day level events below reuse this bundle, so they all carry the
        // same level value.
        val params = bundleOf("level" to level.toLong())
        firebaseAnalytics.logEvent("level_up", params)

        // Level milestone events
        if (level == 5) {
            Log.d(TAG, "Report `af_lv5` event.")
            firebaseAnalytics.logEvent("af_lv5", params)
        } else if (level == 15) {
            Log.d(TAG, "Report `af_lv15` event.")
            firebaseAnalytics.logEvent("af_lv15", params)
        } else if (level == 20) {
            Log.d(TAG, "Report `af_lv20` event.")
            firebaseAnalytics.logEvent("af_lv20", params)
        } else if (level == 30) {
            Log.d(TAG, "Report `af_lv30` event.")
            firebaseAnalytics.logEvent("af_lv30", params)
        }

        // First-day events
        if (DateUtils.isFirstDay(registerTime)) {
            // These checks are independent of the milestone chain above: on the first day, level
            // 18 logs level_up and af_firstDay_lv18, while level 5 logs level_up and af_lv5 only.
            if (level == 18) {
                Log.d(TAG, "Report `af_firstDay_lv18` event.")
                firebaseAnalytics.logEvent("af_firstDay_lv18", params)
            } else if (level == 35) {
                Log.d(TAG, "Report `af_firstDay_lv35` event.")
                firebaseAnalytics.logEvent("af_firstDay_lv35", params)
            } else if (level == 40) {
                Log.d(TAG, "Report `af_firstDay_lv40` event.")
                firebaseAnalytics.logEvent("af_firstDay_lv40", params)
            }

            // Campaign stage events
            val campaignLevel = roleInfo.campaignLevel
            // The stage is checked even when no level rule matched, so one call can log both a
            // level event and a stage event; any other stage returns here and skips the log below.
            val eventName = if (campaignLevel == 12) {
                Log.d(TAG, "Report `af_firstday_stg12` event.")
                "af_firstday_stg12"
            } else if (campaignLevel == 40) {
                Log.d(TAG, "Report `af_firstday_stg40` event.")
                "af_firstday_stg40"
            } else if (campaignLevel == 76) {
                Log.d(TAG, "Report `af_firstday_stg76` event.")
                "af_firstday_stg76"
            } else if (campaignLevel == 104) {
                Log.d(TAG, "Report `af_firstday_stg104` event.")
                "af_firstday_stg104"
            } else return

            // Stage events are sent without parameters, unlike the level events above.
            firebaseAnalytics.logEvent(eventName, null)
        }
    }

    override fun onPurchase(amount: Int, currencyCode: String) {
        Log.d(TAG, "Report `Purchased` event. amount=$amount , currencyCode=$currencyCode")

        // Negative amounts are dropped before any event is sent, but zero still counts, so a
        // zero-value purchase can use up the first-purchase flag.
        if (amount < 0) return

        // For example, amount 600 with code USD gives value 600.0 and currency USD.
        val params = bundleOf(
            "value" to amount.toDouble(),
            "currency" to currencyCode
        )
        firebaseAnalytics.logEvent("purchase", params)

        // Report "first purchase" event if necessary.
        if (!PreferenceStore.getFlag(REPORTED_FIRST_PURCHASE_KEY)) {
            firebaseAnalytics.logEvent("first_purchase", params)
            PreferenceStore.setFlag(REPORTED_FIRST_PURCHASE_KEY, true)
        }
    }

    override fun onEvent(eventType: EventType) {
        // Uses the enum's eventName directly as the Firebase event name, with no parameters.
        firebaseAnalytics.logEvent(eventType.eventName, null)
    }

    override fun onStop() {
        // Logs tutorial_complete on every onStop call, with no parameters.
        firebaseAnalytics.logEvent("tutorial_complete", null)
    }
}
