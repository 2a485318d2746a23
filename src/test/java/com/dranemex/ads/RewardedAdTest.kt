/*
 * Robolectric tests of rewarded ads. After login the SDK fetches an ad config and preloads one ad
 * for each platform loader. SDK_REWARDEAD then shows a ready ad and sends a reward message to the
 * game. settle(n) lets the queued work run. readyLoaders reads the SDK's loader map through
 * reflection.
 */
package com.dranemex.ads

import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.google.android.gms.ads.rewarded.RewardedAd
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.internal.SdkCore
import com.valmelor.global.gamesdk.proguard.ad.AdLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

@RunWith(GameTestRunner::class)
class RewardedAdTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun afterLoginTheFetchedAdRewardsTheGame() {
        host.launch().login()
        // Waits for the config fetch and the preloads it starts before checking anything.
        host.settle(2)
        assertEquals("rewardVideo", host.server.last("ad/config")!!.params["format"])
        assertEquals(setOf("GOOGLE", "FACEBOOK"), readyLoaders())
        host.call("SDK_REWARDEAD")
        assertEquals(listOf("SDK_REWARD_RET~{}"), rewards())
        // The show, report and preload requests go out in the background after the reward, so
        // awaitRequest polls for them.
        assertEquals("2", awaitRequest("ad/show")!!.params["platform"])
        assertNotNull(awaitRequest("ad/report"))
        assertNotNull(awaitRequest("ad/preload"))
    }

    @Test
    fun noAdIsShownAndNothingCalledBackBeforeAnyConfig() {
        host.launch()
        // The command is called before login and again right after it, before any config has
        // arrived; neither call may reward or reach ad/show.
        host.call("SDK_REWARDEAD")
        host.login()
        assertFalse(GameSdk.isRewardVideoAdReady())
        host.call("SDK_REWARDEAD")
        host.settle()
        assertTrue(rewards().isEmpty())
        assertNull(host.server.last("ad/show"))
        assertNull(host.server.last("ad/report"))
    }

    @Test
    fun thePreferredReadyLoaderShowsElseTheOtherAndClosingPreloadsAgain() {
        // The server prefers Facebook, so the first show uses the Facebook ad and leaves Google
        // ready.
        host.server.preferFacebookAds(true)
        host.launch().login()
        host.settle(2)
        host.call("SDK_REWARDEAD")
        assertEquals(setOf("GOOGLE"), readyLoaders())
        // With Facebook used up, the second show falls back to Google.
        host.call("SDK_REWARDEAD")
        assertEquals(2, rewards().size)
        assertEquals(emptySet<String>(), readyLoaders())
        // Showing does not refetch at once; the config comes again only with the settle that
        // follows the closed ads.
        assertEquals(1, configFetches())
        host.settle(2)
        assertEquals(2, configFetches())
        assertEquals(setOf("GOOGLE", "FACEBOOK"), readyLoaders())
        host.call("SDK_REWARDEAD")
        assertEquals(3, rewards().size)
    }

    @Test
    fun aLoadIsRetriedTwiceThenItsFailureReportedOnce() {
        // The first two Google loads fail, yet the retries still end with the ad ready and no
        // failure log.
        RewardedAd.failNextLoads(2)
        host.launch().login()
        host.settle(2)
        assertEquals(setOf("GOOGLE", "FACEBOOK"), readyLoaders())
        assertTrue(failureLogs().isEmpty())
        host.call("SDK_REWARDEAD")
        host.call("SDK_REWARDEAD")
        // both ads are used: the next preload fails every Google attempt
        RewardedAd.failNextLoads(3)
        host.settle(2)
        // Three failures use up every attempt, so Google stays empty and one failure line is
        // logged.
        assertEquals(setOf("FACEBOOK"), readyLoaders())
        assertEquals(listOf("GOOGLE load ad failed."), failureLogs())
        // The third show succeeds with Facebook alone.
        host.call("SDK_REWARDEAD")
        assertEquals(3, rewards().size)
    }

    private fun rewards() = host.messages.filter { it.startsWith("SDK_REWARD_RET") }

    private fun configFetches() = host.server.requests().count { it.path == "ad/config" }

    /**
     * Messages the SDK logged under the AdLoaderManager tag.
     */
    private fun failureLogs() = ShadowLog.getLogsForTag("AdLoaderManager").map { it.msg }

    /** The platforms whose loader holds a ready ad (the manager's own loaders). */
    private fun readyLoaders(): Set<String> {
        // Reads SdkCore's adManager field and then its loaders map, which is keyed by platform;
        // renaming either field breaks these tests.
        val manager = SdkCore::class.java.getDeclaredField("adManager").apply { isAccessible = true }
            .get(SdkCore.getInstance())!!
        val loaders = manager.javaClass.getDeclaredField("loaders").apply { isAccessible = true }
            .get(manager) as Map<*, *>
        return loaders.filterValues { (it as AdLoader).isAdReady() }.keys.map { it.toString() }.toSet()
    }

    /**
     * Polls up to 40 times and settles between tries; null when the request never appears.
     */
    private fun awaitRequest(path: String) =
        (0 until 40).firstNotNullOfOrNull { host.server.last(path) ?: run { host.settle(); null } }
}
