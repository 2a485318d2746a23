package com.dranemex.host

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.billingclient.api.PlayStoreStandIn
import com.appsflyer.AppsFlyerLib
import com.facebook.ads.RewardedVideoAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.valmelor.global.gamesdk.internal.stats.DurationStatsService

/**
 * What a new process would start without: the app's singletons. Robolectric keeps static state
 * between tests of one sandbox, so each test (and each simulated restart) clears it first.
 */
object ProcessReset {
    private val singletons = listOf(
        "com.valmelor.global.gamesdk.internal.SdkCore" to "instance",
        "com.valmelor.global.gamesdk.internal.data.AccountRepository" to "instance",
        "com.dranemex.channel.PlatformState" to "instance",
        "com.dranemex.game.sdk.KSDK" to "instance",
        "com.dranemex.game.sdk.KUser" to "instance",
        "com.dranemex.game.sdk.KComponentFactory" to "instance",
    )
    private val collections = listOf(
        "com.valmelor.global.gamesdk.internal.cache.AppCache" to "cacheMap",
        "com.valmelor.global.gamesdk.internal.EventDispatcher" to "receivers",
    )

    @JvmStatic
    fun reset() {
        val loader = ProcessReset::class.java.classLoader
        for ((name, field) in singletons) {
            Class.forName(name, true, loader).getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        for ((name, field) in collections) {
            val value = Class.forName(name, true, loader).getDeclaredField(field).apply { isAccessible = true }.get(null)
            if (value is MutableMap<*, *>) value.clear() else (value as MutableCollection<*>).clear()
        }
        // the stand-ins' own state: a new process starts with nothing recorded
        PlayStoreStandIn.reset()
        AppsFlyerLib.reset()
        FirebaseAnalytics.reset()
        FirebaseMessaging.failTokenRequests(null)
        RewardedAd.failNextLoads(0)
        RewardedVideoAd.failNextLoads(0)
    }

    /**
     * The process lifecycle starts over: no play-time service observes it, no activity is counted.
     * Needs the main looper, so it runs once the application exists, before its providers.
     */
    @Suppress("UNCHECKED_CAST")
    fun resetProcessLifecycle() {
        val owner = ProcessLifecycleOwner.get()
        val registry = owner.lifecycle as LifecycleRegistry
        val observers = LifecycleRegistry::class.java.getDeclaredField("mObserverMap").apply { isAccessible = true }
            .get(registry) as Iterable<Map.Entry<*, *>>
        observers.map { it.key }.filterIsInstance<DurationStatsService>().forEach { it.release() }
        registry.currentState = Lifecycle.State.CREATED
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
    }
}
