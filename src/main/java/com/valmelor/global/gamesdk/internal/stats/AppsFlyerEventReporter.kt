/*
 * Forwards the SDK's game callbacks to AppsFlyer as named events. onInit must run first: it stores
 * the Context that every later logEvent call uses, and it starts AppsFlyer with the manifest dev
 * key and the attribution listener. It also checks the stored first-launch time so a next-day open
 * event can be sent once. The first-purchase flag, next-day flag and first-launch time live in
 * PreferenceStore, so they survive restarts; level and stage milestones are matched against fixed
 * values.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.proguard.events.AbstractGameEventListener
import com.valmelor.global.gamesdk.proguard.support.ManifestMetaData
import com.valmelor.global.gamesdk.util.DateUtils
import com.valmelor.global.gamesdk.util.PreferenceStore

/**
 * 此工具上报事件监听类
 */

class AppsFlyerEventReporter : AbstractGameEventListener() {

    /**
     * Each call sends one registration event, with the method fixed to Default.
     */
    override fun onStart() {
        Log.d(TAG, "Report `Register` event.")
        AppsFlyerLib.getInstance().logEvent(
            mContext,
            "af_complete_registration",
            mapOf("af_registration_method" to "Default")
        )
    }

    override fun onPurchase(
        amount: Int,
        currencyCode: String
    ) {
        Log.d(TAG, "Report `Purchased` event. amount=$amount , currencyCode=$currencyCode");
        //如果内购为负数不上报
        if (amount < 0) return;
        // first_purchase goes out only while the persisted flag is unset, so it is sent once
        // across launches. af_purchase below is sent for every non-negative amount, including
        // zero.
        if (!PreferenceStore.getFlag(FIRST_PURCHASE_REPORTED_KEY)) {
            AppsFlyerLib.getInstance()
                .logEvent(
                    mContext, "first_purchase", mapOf(
                        "af_price" to amount,
                        "af_currency" to currencyCode
                    )
                )
            PreferenceStore.setFlag(FIRST_PURCHASE_REPORTED_KEY, true)
        }

        AppsFlyerLib.getInstance()
            .logEvent(
                mContext, "af_purchase", mapOf(
                    "af_revenue" to amount,
                    "af_currency" to currencyCode
                )
            )
    }

    /**
     * Set only by onInit; any callback that runs before onInit throws
     * UninitializedPropertyAccessException when it reads this.
     */
    private lateinit var mContext: Context

    override fun onInit(context: Context) {
        this.mContext = context

        AppsFlyerLib.getInstance().apply {
            setDebugLog(false)
            setCollectAndroidID(true)

            // A missing or empty AF_DEV_KEY meta-data value aborts initialisation with an
            // exception before AppsFlyer is started.
            val devKey = ManifestMetaData.getMetaString(context, DEV_KEY_NAME)
            if (devKey.isNullOrEmpty()) {
                throw IllegalStateException("AF_DEV_KEY参数未配置")
            }

            // init registers AppsFlyerAttributionListener so that conversion data reaches it;
            // start then begins tracking with this context.
            init(devKey, AppsFlyerAttributionListener(), context)
            start(context)

            // A stored 0 means no first-launch time has been saved yet, so the current time is
            // saved and nothing more happens on this launch. On later launches, while the
            // second-stay flag is unset, the day gap is computed. If daysBetween returns 1,
            // af_2ndayopen is sent and the flag is set; a gap of 0 or 2 sends nothing and is
            // checked again on the next launch.
            val lastTime = PreferenceStore.getLong(FIRST_LAUNCH_TIME_KEY)
            if (lastTime == 0L) {
                PreferenceStore.putLong(FIRST_LAUNCH_TIME_KEY, System.currentTimeMillis())
            } else if (!PreferenceStore.getFlag(
                    SECOND_STAY_REPORTED_KEY, false
                )
            ) {
                val diffDays = DateUtils.daysBetween(
                    lastTime, System.currentTimeMillis()
                )
                if (diffDays == 1) {
                    Log.d(TAG, "上报次留事件")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_2ndayopen", null)
                    PreferenceStore.setFlag(SECOND_STAY_REPORTED_KEY, true)
                }
            }
        }
    }

    /**
     * Sends the event under eventType.eventName with an empty parameter map.
     */
    override fun onEvent(eventType: EventType) {
        AppsFlyerLib.getInstance().logEvent(
            mContext,
            eventType.eventName,
            emptyMap()
        );
    }

    override fun onRoleRegistered(
        roleInfo: RoleInfo,
        registerTime: Int
    ) {
        // Every call sends af_level_achieved with the role's level. Levels 5, 15, 20 and 30 also
        // send their own milestone event with the same params, so the same level reported twice
        // sends its events twice.
        val level = roleInfo.level
        Log.d(TAG, "onLevelAchieved: level = $level")
        val params = mapOf("af_level" to level);
        AppsFlyerLib.getInstance().logEvent(mContext, "af_level_achieved", params)
        when (level) {
            5 -> {
                Log.d(TAG, "Report `af_lv5` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv5", params);
            }

            15 -> {
                Log.d(TAG, "Report `af_lv15` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv15", params);
            }

            20 -> {
                Log.d(TAG, "Report `af_lv20` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv20", params);
            }

            30 -> {
                Log.d(TAG, "Report `af_lv30` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv30", params);
            }
        }
        // First-day milestones apply only when DateUtils.isFirstDay accepts registerTime. Levels
        // 18, 35 and 40 map to their events, and then campaignLevel 12, 40, 76 or 104 maps to a
        // stage event.
        if (DateUtils.isFirstDay(registerTime)) {
            when (level) {
                18 -> {
                    Log.d(TAG, "Report `af_firstDay_lv18` event.")
                    AppsFlyerLib.getInstance()
                        .logEvent(mContext, "af_firstDay_lv18", params);
                }

                35 -> {
                    Log.d(TAG, "Report `af_firstDay_lv35` event.")
                    AppsFlyerLib.getInstance()
                        .logEvent(mContext, "af_firstDay_lv35", params);
                }

                40 -> {
                    Log.d(TAG, "Report `af_firstDay_lv40` event.")
                    AppsFlyerLib.getInstance()
                        .logEvent(mContext, "af_firstDay_lv40", params);
                }
            }
            val campaignLevel = roleInfo.campaignLevel
            // This params shadows the outer one, so stage events carry campaignLevel under
            // af_param_1 instead of the level.
            val params = mapOf("af_param_1" to campaignLevel);
            when (campaignLevel) {
                12 -> {
                    Log.d(TAG, "Report `af_firstday_stg12` event.")
                    AppsFlyerLib.getInstance()
                        .logEvent(mContext, "af_firstday_stg12", params);
                }

                40 -> {
                    Log.d(TAG, "Report `af_firstday_stg40` event.")
                    AppsFlyerLib.getInstance()
                        .logEvent(mContext, "af_firstday_stg40", params);
                }

                76 -> {
                    Log.d(TAG, "Report `af_firstday_stg76` event.")
                    AppsFlyerLib.getInstance()
                        .logEvent(mContext, "af_firstday_stg76", params);
                }

                104 -> {
                    Log.d(TAG, "Report `af_firstday_stg104` event.")
                    AppsFlyerLib.getInstance()
                        .logEvent(mContext, "af_firstday_stg104", params);
                }
            }
        }
    }


    override fun onUserChanged(userInfo: UserInfo) {
        Log.d(TAG, "Report `Logged` event.")
        // Each user change is reported as a login with no parameters; the UserInfo is not read.
        AppsFlyerLib.getInstance().logEvent(mContext, "af_login", null)
    }

    override fun onStop() {
        // onStop is reported as tutorial completion, with af_success set to true.
        Log.d(TAG, "Report `TutorialCompleted` event.")
        AppsFlyerLib.getInstance()
            .logEvent(
                mContext, "af_tutorial_completion", mapOf(
                    "af_success" to true
                )
            )
    }

    companion object {
        private const val TAG = "AppsFlyer"
        private const val DEV_KEY_NAME = "AF_DEV_KEY"
        /**
         * These preference keys persist the one-time flags and the first-launch time, so renaming
         * one resets that state for existing installs.
         */
        private const val FIRST_PURCHASE_REPORTED_KEY = "REPORTED_FIRST_PURCHASE"
        private const val FIRST_LAUNCH_TIME_KEY = "AF_FIRST_LAUNCH_TIME"
        private const val SECOND_STAY_REPORTED_KEY = "AF_REPORTED_SECOND_STAY"
    }
}
