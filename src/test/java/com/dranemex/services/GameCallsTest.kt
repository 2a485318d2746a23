/*
 * Checks the SDK's public jobs as the game reaches them, through host.call with Unity's keys or
 * through direct GameSdk calls. The jobs are share, FAQ, role reports, analytics events,
 * purchases, region lookup, push tokens and invite checks. Each test launches an AppHost, often
 * logs in, and then reads what the job left behind. That means host.messages sent back to the
 * game, intents in host.external, requests recorded by host.server, AppsFlyer and Firebase events,
 * and PreferenceStore values. Background work is awaited with waitFor or settle.
 */
package com.dranemex.services

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStoreStandIn
import com.appsflyer.AppsFlyerLib
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.facebook.share.widget.ShareDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.valmelor.global.gamesdk.FirebaseMessageTokenListener
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.internal.config.AppCredentials
import com.valmelor.global.gamesdk.internal.ui.FAQActivity
import com.valmelor.global.gamesdk.internal.ui.ShareActivity
import com.valmelor.global.gamesdk.util.PreferenceStore
import com.valmelor.stubs.server.GameServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Public jobs, from Unity's SDKCall keys or short GameSdk calls, and the rules under them. */
@RunWith(GameTestRunner::class)
class GameCallsTest {
    private val host = AppHost()

    @After
    fun tearDown() {
        // Two tests switch GameServerStandIn's shared key to a wrong one. Resetting it to the
        // app's key keeps later tests from having every request refused.
        GameServerStandIn.shared(AppCredentials.getAppKey(host.app))
        host.close()
    }

    /**
     * Names of all AppsFlyer events logged so far, in order; firebase() does the same for
     * Firebase.
     */
    private fun appsFlyer() = AppsFlyerLib.getInstance().loggedEvents.map { it.name }
    private fun firebase() = FirebaseAnalytics.getInstance(host.app).loggedEvents.map { it.name }

    @Test
    fun shareSendsTheInviteLinkAndReportsTheDialogsAnswer() {
        host.launch()
        host.call("SDK_SHARE")  // logged out: nothing
        assertTrue(host.find<ShareActivity>() == null && host.external.isEmpty())
        assertEquals(listOf("SDK_INIT_RET~success"), host.messages)

        host.login()
        val userId = GameSdk.getUserInfo()!!.userId
        // Drops the init message so the lists below hold only share answers.
        host.messages.clear()
        host.call("SDK_SHARE")
        assertEquals(ShareDialog.ACTION_SHARE, host.external.last().action)
        val link = Uri.parse(host.external.last().getStringExtra("link"))
        assertEquals(userId, link.getQueryParameter("inviter_user_id"))
        assertEquals("https://play.google.com/store/apps/details?id=com.zalvedex.kyooglo", link.getQueryParameter("af_web_dp"))
        host.answer(Activity.RESULT_OK, Intent())
        assertEquals(listOf("SDK_SHARE_SUCCESS~{}"), host.messages)

        host.call("SDK_SHARE")
        host.answer(Activity.RESULT_CANCELED, null)
        assertEquals(listOf("SDK_SHARE_SUCCESS~{}", "SDK_SHARE_FAILED~{}"), host.messages)
        assertNull(host.find<ShareActivity>())
    }

    @Test
    fun faqLoadsTheGamesPageAndBackWalksItsHistoryFirst() {
        host.launch()
        host.call("SDK_OPENFAQ")
        assertNotNull(host.view("title_bar"))
        val webView = (host.view("web_view_container") as ViewGroup).getChildAt(0) as WebView
        assertEquals("https://api.gamesdk.example/faq?game_id=10086&lang=en-US", shadowOf(webView).lastLoadedUrl)

        shadowOf(webView).pushEntryToHistory(shadowOf(webView).lastLoadedUrl)  // a link on the page is followed
        shadowOf(webView).pushEntryToHistory("https://api.gamesdk.example/faq/answer?id=7")
        host.back()
        assertNotNull(host.find<FAQActivity>())
        assertEquals(1, shadowOf(webView).goBackInvocations)
        host.click("back")
        assertNull(host.find<FAQActivity>())
    }

    @Test
    fun levelUpIsPostedToTheServerAndReportedToAnalytics() {
        host.launch().login()
        val userId = GameSdk.getUserInfo()!!.userId
        host.call("SDK_SUBMIT_EXTRA_DATA", """{"type":"LevelUp","data":{"setBehavior":1,"userId":"$userId","roleId":"r7",
            "roleName":"Hero","roleLevel":5,"serverId":"s1","serverName":"Asia 1","vipLevel":0,"currentGold":10,
            "createTime":0,"commandLv":"3"}}""")
        // The role report is a background network request, so the test waits for it.
        host.waitFor { host.server.last("role/report") != null }
        val role = host.server.last("role/report").params
        // dataType is 2 for LevelUp, and commandLv is sent as tower_level.
        assertEquals(listOf("2", userId, "r7", "Hero", "5", "3", "s1", "Asia 1"),
            listOf("dataType", "game_uid", "roleid", "rolename", "rolelevel", "tower_level", "serverid", "servername").map { role[it] })
        // Level 5 adds the level-specific af_lv5 next to the generic event, in both reporters.
        assertTrue(appsFlyer().containsAll(listOf("af_level_achieved", "af_lv5")))
        assertTrue(firebase().containsAll(listOf("level_up", "af_lv5")))
    }

    @Test
    fun tutorialCompletionIsReportedOnlyWhenLoggedIn() {
        host.launch()
        host.call("SDK_ONTUTORIALCOMPLETED")
        assertTrue("af_tutorial_completion" !in appsFlyer() && "tutorial_complete" !in firebase())
        host.login()
        host.call("SDK_ONTUTORIALCOMPLETED")
        assertEquals(1, appsFlyer().count { it == "af_tutorial_completion" })
        assertEquals(1, firebase().count { it == "tutorial_complete" })
    }

    @Test
    fun customEventReachesBothReporters() {
        host.launch()
        host.call("SDK_REPORTCUSTOMEVENT", "{}")
        assertTrue("vip3" in appsFlyer() && "vip3" in firebase())
    }

    @Test
    fun firstPurchaseIsReportedOnlyOnce() {
        host.launch().login()
        val userId = GameSdk.getUserInfo()!!.userId
        PlayStoreStandIn.addProduct("gems_99", BillingClient.SkuType.INAPP, 9_990_000, "USD")
        for (order in 1..2) {
            PlayStoreStandIn.armPurchase()
            host.call("SDK_PAY", """{"userId":$userId,"roleId":"r7","roleName":"Hero","roleLevel":5,"serverId":"s1",
                "serverName":"Asia 1","vipLevel":0,"currentGold":10,"createTime":0,"orderId":"o$order",
                "productName":"Gems","productDesc":"99 gems","productType":1,"sdkProductId":"gems_99"}""")
            host.waitFor { appsFlyer().count { it == "af_purchase" } == order }
        }
        // first_purchase is logged only for the first order. AppsFlyer logs it before that order's
        // af_purchase and Firebase logs it after its purchase, and both flags record that it was
        // sent.
        assertEquals(listOf("first_purchase", "af_purchase", "af_purchase"), appsFlyer().filter { it.endsWith("purchase") })
        assertEquals(listOf("purchase", "first_purchase", "purchase"), firebase().filter { it.endsWith("purchase") })
        assertTrue(PreferenceStore.getFlag("REPORTED_FIRST_PURCHASE") && PreferenceStore.getFlag("FIREBASE_REPORTED_FIRST_PURCHASE"))
    }

    @Test
    fun regionCodeFromTheServerIsStoredAndThenAnsweredAtOnce() {
        host.launch()
        val codes = ArrayList<String>()
        GameSdk.resolveRegionCode { codes.add(it) }
        host.waitFor { codes.isNotEmpty() }
        val code = PreferenceStore.getString("PREFS_KEY_REGION_CODE")!!
        val regionId = PreferenceStore.getString("PREFS_KEY_REGION_ID")!!
        assertEquals(listOf(code), codes)
        assertTrue(regionId != "1")  // the server's region, not the default

        GameSdk.resolveRegionCode { codes.add(it) }
        assertEquals(listOf(code, code), codes)
        assertEquals(1, host.sent("device/region").size)
        host.login()  // later requests carry the stored region id
        assertEquals(regionId, host.server.last("user/login").params["xk_area"])
    }

    @Test
    fun regionFallsBackToTheDefaultWhenTheServerFails() {
        host.launch()
        GameServerStandIn.shared("not-the-app-key") // every request is refused (sign error)
        val codes = ArrayList<String>()
        GameSdk.resolveRegionCode { codes.add(it) }
        host.waitFor { codes.isNotEmpty() }
        assertEquals(listOf("US"), codes)
        assertEquals("US", PreferenceStore.getString("PREFS_KEY_REGION_CODE"))
        assertEquals("1", PreferenceStore.getString("PREFS_KEY_REGION_ID"))
    }

    @Test
    fun pushTokenOrItsErrorReachesTheListener() {
        host.launch()
        val answers = ArrayList<String>()
        val listener = object : FirebaseMessageTokenListener {
            override fun onSuccess(token: String) { answers.add("token $token") }
            override fun onError(msg: String?) { answers.add("error $msg") }
        }
        GameSdk.getFirebaseMessageToken(listener)
        host.settle()
        assertTrue(answers.single().matches(Regex("token \\S+")))

        FirebaseMessaging.failTokenRequests("SERVICE_NOT_AVAILABLE")
        GameSdk.getFirebaseMessageToken(listener)
        host.settle()
        assertEquals("error SERVICE_NOT_AVAILABLE", answers.last())
    }

    @Test
    fun firstLaunchInviteIsCheckedAfterLoginOrAtOnceWhenLoggedIn() {
        host.launch()
        convert("10041", firstLaunch = false)
        convert("10042", firstLaunch = true)
        host.settle()
        assertTrue(host.sent("user/checkInviter").isEmpty())
        host.login()
        host.waitFor { host.sent("user/checkInviter").isNotEmpty() }
        convert("10043", firstLaunch = true)
        host.waitFor { host.sent("user/checkInviter").size == 2 }
        assertEquals(listOf("10042", "10043"), host.sent("user/checkInviter").map { it.params["inviter_user_id"] })
    }

    /**
     * Feeds conversion data straight to the listener the SDK gave AppsFlyer.
     */
    private fun convert(inviter: String, firstLaunch: Boolean) = AppsFlyerLib.getInstance().conversionListener
        .onConversionDataSuccess(mapOf("inviter_user_id" to inviter, "is_first_launch" to firstLaunch))
}
