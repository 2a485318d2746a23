/*
 * Checks play-time reporting after login: the SDK posts stats/duration about once per minute of
 * play. The server's answer can carry a code that opens AccountNotifyActivity, whose buttons close
 * the notice, switch account or exit. Tests advance time with settle, wait for the background
 * request with waitFor, and read back the durations. Pause and resume go through the game
 * activity's controller found by game().
 */
package com.dranemex.services

import android.widget.Button
import android.widget.TextView
import com.dranemex.game.play.KUnityContext
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.internal.EventDispatcher
import com.valmelor.global.gamesdk.internal.ui.AccountNotifyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.android.controller.ActivityController

@RunWith(GameTestRunner::class)
class PlayTimeTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /**
     * The duration parameter of every stats/duration request, as ints, in order.
     */
    private fun durations() = host.sent("stats/duration").map { it.params["duration"]!!.toInt() }

    @Test
    fun playTimeIsReportedEveryMinuteAfterLogin() {
        launchAndLogin()
        host.settle(60)
        host.waitFor { durations().isNotEmpty() }
        assertTrue(durations().single() >= 60)
    }

    @Test
    fun playTimeIsReportedAgainAfterSwitchingAccount() {
        launchAndLogin()
        host.call("SDK_SWITCH_LOGIN")
        host.login("bob", "secret2")
        host.settle(60)
        host.waitFor { durations().isNotEmpty() }
        assertTrue(durations().single() >= 60)
    }

    @Test
    fun pauseStopsTheReportsAndResumeRestartsThemWithoutTheBackgroundTime() {
        launchAndLogin()
        game().pause()
        host.settle(1)  // the app goes to the background; under 5 s of play nothing is sent
        host.settle(180)
        assertEquals(emptyList<Int>(), durations())

        game().resume()
        host.settle(60)
        host.waitFor { durations().isNotEmpty() }
        assertTrue(durations().single() in 60 until 120)
    }

    /**
     * Code 2303 gives an account_got button that only closes the notice. The player stays logged
     * in and no logout reaches the game.
     */
    @Test
    fun code2303ShowsANoticeThatOnlyCloses() {
        showNotice(2303, "Played too long today")
        assertEquals(host.app.getString(R.string.account_got), (host.view("positive") as Button).text)
        host.click("positive")
        assertNull(host.find<AccountNotifyActivity>())
        assertNotNull(GameSdk.getUserInfo())
        assertTrue(host.messages.none { it.startsWith("SDK_LOGOUT_RET") })
    }

    @Test
    fun reloginCodesShowANoticeWhoseButtonSwitchesAccount() {
        showNotice(1037, "Logged in on another device")
        assertEquals(host.app.getString(R.string.account_relogin), (host.view("positive") as Button).text)
        host.click("positive")
        assertNull(host.find<AccountNotifyActivity>())
        assertNull(GameSdk.getUserInfo())
        assertEquals("SDK_LOGOUT_RET~{}", host.messages.last())
    }

    @Test
    fun exitOnTheNoticePausesTheSessionAndTellsTheGame() {
        showNotice(2302, "Session expired")
        // The game's own receiver (PlatformState) ends the process on exit; a recorder stands in.
        var exits = 0
        // Clearing first makes the recorder the only receiver of onExitGame.
        EventDispatcher.clearReceivers()
        EventDispatcher.addReceiver(object : EventReceiver {
            override fun onExitGame() { exits++ }
            override fun onLoginSucceed(userInfo: UserInfo) {}
            override fun onLoginFailed() {}
            override fun onLogout() {}
            override fun onPurchaseFailed(debugMessage: String) {}
            override fun onPurchaseSucceed() {}
        })
        // Later reports get code 0, so the final report opens no second notice.
        host.server.answerDurationWith(0, null)
        host.click("exit_game")
        assertNull(host.find<AccountNotifyActivity>())
        assertEquals(1, exits)
        host.waitFor { durations().size == 2 }  // the last report for the time played
        // No report follows in the next 180 s, so exiting also stopped the timer.
        host.settle(180)
        assertEquals(2, durations().size)
    }

    /**
     * The server answers the first duration report with code and message. A minute of play then
     * brings up the notice showing that message.
     */
    private fun showNotice(code: Int, message: String) {
        host.server.answerDurationWith(code, message)
        launchAndLogin()
        host.settle(60)
        host.waitFor { host.find<AccountNotifyActivity>() != null }
        assertEquals(1, durations().size)
        assertEquals(message, (host.view("notify_message") as TextView).text.toString())
    }

    private fun launchAndLogin() {
        host.launch().login()
    }

    /**
     * Reads AppHost's private controllers list by reflection and picks the controller whose
     * activity is a KUnityContext.
     */
    @Suppress("UNCHECKED_CAST")
    private fun game(): ActivityController<*> =
        (AppHost::class.java.getDeclaredField("controllers").apply { isAccessible = true }.get(host) as List<ActivityController<*>>)
            .first { it.get() is KUnityContext }
}
