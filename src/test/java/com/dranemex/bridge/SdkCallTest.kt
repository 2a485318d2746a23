/*
 * Drives SDKCall keys through AppHost, which launches the app under Robolectric and records Unity
 * messages, opened activities, outside intents and the requests host.server receives. Each key is
 * judged by what it leaves behind: a message, a screen, a request, a KSDK log line or an analytics
 * event. The first test calls keys before any login, the second after one, and the third covers
 * how SDK_SUBMIT_EXTRA_DATA turns a role type into a reported behavior and how it handles bad
 * payloads.
 */
package com.dranemex.bridge

import com.appsflyer.AppsFlyerLib
import com.dranemex.channel.PlatformState
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.valmelor.global.gamesdk.internal.ui.FAQActivity
import com.valmelor.global.gamesdk.internal.ui.ShareActivity
import com.valmelor.global.gamesdk.internal.ui.account.AccountCenterActivity
import com.valmelor.global.gamesdk.internal.ui.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLog

@RunWith(GameTestRunner::class)
class SdkCallTest {
    /**
     * A new AppHost per test: its init resets host.server and registers the Unity listener, and
     * tearDown closes its activities and removes that listener.
     */
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /**
     * True when any log line under the KSDK tag contains the text.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("KSDK").any { it.msg.contains(text) }

    /**
     * Counts every role report, so a failed submission shows up as an unchanged total rather than
     * only through last().
     */
    private fun roleReports() = host.server.requests().filter { it.path == "role/report" }

    /**
     * Builds an SDK_SUBMIT_EXTRA_DATA payload; extra is spliced in just before data's closing
     * brace, so it must start with a comma.
     */
    private fun role(type: String, extra: String = "") =
        """{"type":"$type","data":{"setBehavior":0,"userId":"10001","roleId":"r1","roleName":"Ann","roleLevel":3,
        "serverId":"s1","serverName":"S1","vipLevel":0,"currentGold":0,"createTime":0,"commandLv":"2"$extra}}"""

    @Test
    fun keysBeforeLoginReachTheirCalls() {
        host.launch()
        // Request count after launch, so the check below proves none of the four calls reached the
        // server.
        val requests = host.server.requests().size
        host.call("SDK_SHOW_ACCOUNT_CENTER")
        host.call("SDK_POST_GIFT_CODE", "GIFT-1")
        host.call("SDK_NO_SUCH_KEY", "x")
        host.call("sdk_init") // keys are case-sensitive
        // The one message is the one launch sent; none of these keys answered Unity.
        assertEquals(1, host.messages.size)
        // Only the game activity is open: neither the account center key nor the gift code opened
        // a screen.
        assertEquals(1, host.activities().size)
        assertEquals(requests, host.server.requests().size)
        // The unknown key is logged with its params; the two spaces are part of the expected line.
        assertTrue(logged("unknown unity message : SDK_NO_SUCH_KEY  params : x"))

        host.call("SDK_EXIT") // only keeps the exit listener
        // Reads the private field by reflection; non-null proves SDK_EXIT stored a listener
        // without answering Unity.
        assertNotNull(PlatformState::class.java.getDeclaredField("mExitListener")
            .apply { isAccessible = true }.get(PlatformState.getInstance()))

        host.call("SDK_OPENFAQ")
        assertNotNull(host.find<FAQActivity>())
        // Closes the FAQ screen so later find calls start again from the game activity.
        host.back()

        host.call("SDK_LOGOUT")
        host.call("SDK_SWITCH_LOGIN")
        // With no player, logout and switch login both still answer with an empty logout; drop(1)
        // skips launch's message.
        assertEquals(listOf("SDK_LOGOUT_RET~{}", "SDK_LOGOUT_RET~{}"), host.messages.drop(1))

        host.call("SDK_LOGIN")
        assertNotNull(host.find<LoginActivity>())

        host.call("SDK_INIT")
        // A second SDK_INIT after launch still answers success.
        assertEquals("SDK_INIT_RET~success", host.messages.last())
    }

    @Test
    fun keysOfALoggedInPlayerReachTheirCalls() {
        host.launch().login()
        host.settle(2) // the rewarded ad preloads a second after login

        host.call("SDK_OPENACCOUNTCENTER")
        assertNotNull(host.find<AccountCenterActivity>())
        host.back()

        host.call("SDK_SHARE")
        assertNotNull(host.find<ShareActivity>())
        // The share screen also starts the Facebook share intent, which AppHost keeps in external
        // because its component is not the app's.
        assertEquals("com.facebook.SHARE", host.external.last().action)
        host.back()

        host.call("SDK_REWARDEAD")
        // The ad preloaded during settle(2), so the reward answers Unity at once.
        assertEquals("SDK_REWARD_RET~{}", host.messages.last())

        host.call("SDK_ONTUTORIALCOMPLETED")
        host.call("SDK_REPORTCUSTOMEVENT", "{}")
        val events = AppsFlyerLib.getInstance().loggedEvents.map { it.name }
        // takeLast(2) ignores events logged earlier by launch and login; the two calls log these
        // in order.
        assertEquals(listOf("af_tutorial_completion", "vip3"), events.takeLast(2))

        host.call("SDK_PAY", """{"userId":10001,"roleId":"r1","roleName":"Ann","roleLevel":3,"serverId":"s1",
            "serverName":"S1","vipLevel":0,"currentGold":0,"createTime":0,"orderId":"o-7","productName":"Gems",
            "productDesc":"d","productType":1,"sdkProductId":"gems"}""")
        // The order id passes through unchanged as the pay/order request's order_id.
        assertEquals("o-7", host.server.last("pay/order")!!.params["order_id"])

        host.call("SDK_SUBMIT_EXTRA_DATA", role("LevelUp"))
        assertEquals("r1", host.server.last("role/report")!!.params["roleid"])
    }

    @Test
    fun submitExtraDataMapsTheTypeToTheReportedBehavior() {
        host.launch().login()
        // Arena, a type outside the first three, is reported as "1" like EnterGame.
        val mapping = listOf("CreateAccount" to "4", "LevelUp" to "2", "EnterGame" to "1", "Arena" to "1")
        for ((type, dataType) in mapping) {
            host.call("SDK_SUBMIT_EXTRA_DATA", role(type))
            // The type is the assertion message, so a failure names the mapping that broke.
            assertEquals(type, dataType, host.server.last("role/report")!!.params["dataType"])
        }
        assertEquals(4, roleReports().size)

        // JoinQQGroup starts an outside intent instead of a role report, as the unchanged count of
        // 4 below shows.
        host.call("SDK_SUBMIT_EXTRA_DATA", role("JoinQQGroup", ""","QQGroupKey":"qq123""""))
        val qq = host.external.single { it.data?.scheme == "mqqopensdkapi" }
        // The key ends the intent's data, percent-encoded after "&k=".
        assertTrue(qq.dataString!!.endsWith("%26k%3Dqq123"))

        host.call("SDK_SUBMIT_EXTRA_DATA", "{not json")
        host.call("SDK_SUBMIT_EXTRA_DATA", role("LevelUp").replace(""""roleName":"Ann",""", ""))
        assertEquals(4, roleReports().size)
        // Malformed JSON and a payload without roleName each log one failure and send no report.
        assertEquals(2, ShadowLog.getLogsForTag("KSDK").count { it.msg.startsWith("submit extra data failed, ") })
    }
}
