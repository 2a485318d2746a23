/*
 * Checks what the SDK does at app start. That covers the one-time device activation with its
 * stats/behavior code 1 report, the AppsFlyer start, second-day-open events, and upload of crash
 * logs left by an earlier run. host.restart() starts the app again while the stored flags and
 * files remain. Swapping GameServerStandIn's shared key makes the server refuse every request.
 */
package com.dranemex.services

import com.appsflyer.AppsFlyerLib
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.cache.AppCache
import com.valmelor.global.gamesdk.internal.config.AppCredentials
import com.valmelor.global.gamesdk.internal.crash.CrashHandler
import com.valmelor.global.gamesdk.util.PreferenceStore
import com.valmelor.stubs.server.GameServerStandIn
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File

@RunWith(GameTestRunner::class)
class StartupTest {
    private val host = AppHost()

    @After
    fun tearDown() {
        GameServerStandIn.shared(AppCredentials.getAppKey(host.app))
        host.close()
    }

    /**
     * Counts stats/behavior requests with code "1", the activation report.
     */
    private fun activations() = host.sent("stats/behavior").count { it.params["code"] == "1" }

    @Test
    fun startReportsActivateOncePerInstallAndStartsAppsFlyer() {
        host.launch()
        host.waitFor { activations() == 1 }
        val gaid = AdvertisingIdClient.getAdvertisingIdInfo(host.app).id
        assertEquals(gaid, AppCache.gaid)
        assertEquals(gaid, host.server.last("device/activate").params["imei"])
        assertTrue(PreferenceStore.getFlag("ACTIVATED"))
        assertEquals("kyooglo-af-dev-key", AppsFlyerLib.getInstance().devKey)
        assertTrue(AppsFlyerLib.getInstance().isStarted)

        host.restart()
        host.waitFor { AppCache.gaid != null }
        host.login()
        assertEquals(1, host.sent("device/activate").size)
        assertEquals(1, activations())
    }

    @Test
    fun refusedActivateIsNotFlaggedAndIsSentAgainAtTheNextStart() {
        GameServerStandIn.shared("not-the-app-key") // the server refuses every request (sign error)
        host.launch()
        host.waitFor { AppCache.gaid != null }
        host.waitFor { networkIdle() }
        assertFalse(PreferenceStore.getFlag("ACTIVATED"))

        GameServerStandIn.shared(AppCredentials.getAppKey(host.app))
        host.restart()
        host.waitFor { activations() == 1 }
        assertEquals(1, host.sent("device/activate").size)
        assertTrue(PreferenceStore.getFlag("ACTIVATED"))
    }

    @Test
    fun secondDayOpenIsReportedOnceTheDayAfterTheFirstLaunch() {
        host.launch()
        assertEquals(0, secondDayOpens())
        val yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L
        PreferenceStore.putLong("AF_FIRST_LAUNCH_TIME", yesterday)
        PreferenceStore.putLong("FIREBASE_FIRST_LAUNCH_TIME", yesterday)
        host.restart()
        assertEquals(2, secondDayOpens())
        host.restart()
        assertEquals(0, secondDayOpens())
    }

    @Test
    fun crashIsLoggedAndUploadedAtTheNextStartKeepingRefusedLogs() {
        host.launch()
        // The app's handler hands the crash on to the default it replaced: a recorder, not the platform's.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = ArrayList<Throwable>()
        val crash = IllegalStateException("boom in the game loop")
        try {
            // The recorder is set before install so the handler hands crashes on to it. finally
            // restores the previous default even if a step inside throws.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
            CrashHandler.install(host.app)
            host.settle()
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
        assertEquals(listOf<Throwable>(crash), handedOn)
        val dir = File(host.app.externalCacheDir, "Crash")
        val log = dir.listFiles()!!.single()
        assertTrue(log.readText().contains(crash.message!!))
        // An empty 1.log beside the crash log means the next start tries to upload both.
        val empty = File(dir, "1.log").apply { writeText("") }

        host.restart()
        // Two uploads are expected, and the accepted crash log is deleted.
        host.waitFor { host.sent("device/crashLog").size == 2 && !log.exists() }
        assertTrue(host.sent("device/crashLog").any { it.params["log"].orEmpty().contains(crash.message!!) })
        assertTrue(empty.exists()) // the server refuses an empty log
    }

    private fun secondDayOpens() = AppsFlyerLib.getInstance().loggedEvents.count { it.name == "af_2ndayopen" } +
        FirebaseAnalytics.getInstance(host.app).loggedEvents.count { it.name == "af_2ndayopen" }

    /** No request of the app's HTTP client is in flight. */
    private fun networkIdle() = ((ApiClient::class.java.getDeclaredField("httpClient\$delegate")
        .apply { isAccessible = true }.get(ApiClient) as Lazy<*>).value as OkHttpClient).dispatcher.runningCallsCount() == 0
}
