/*
 * Drives the login flows through the login screen, a saved session, Google and Facebook sign-in,
 * switching accounts and logging out. Results are read from the SDK_LOGIN_RET messages Unity
 * receives, the requests host.server records (login paths and the codes of stats/behavior
 * reports), the toasts, and GameSdk.getUserInfo. host.login fills and submits the account form;
 * the server registers an account the first time it is used, so a later login with another
 * password for that account is refused. restartWithRefusedSession builds a process that holds a
 * session the server has forgotten, which the last two tests use to see how a refused silent login
 * is handled.
 */
package com.dranemex.login

import android.app.Activity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.login.LoginActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(GameTestRunner::class)
class LoginTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /**
     * Parses the JSON after the first '~' of each login answer, in the order received.
     */
    private fun loginRets() = host.messages.filter { it.startsWith("SDK_LOGIN_RET~") }
        .map { JSONObject(it.substringAfter('~')) }

    /**
     * Codes of the behavior reports: "2" is sent for a new account, "4" after a Google login and
     * "3" after switching accounts.
     */
    private fun codes() = host.server.requests().filter { it.path == "stats/behavior" }.map { it.params["code"] }

    private fun count(path: String) = host.server.requests().count { it.path == path }

    private fun text(id: String) = (host.view(id) as TextView).text.toString()

    private fun string(id: Int) = host.app.getString(id)

    /**
     * The logged-out state as every part sees it: no user info, not bound and no invitations.
     */
    private fun assertLoggedOut() {
        assertNull(GameSdk.getUserInfo())
        assertEquals("false", host.ret("SDK_ISBINDING"))
        assertEquals("0", host.ret("SDK_InvitedCount"))
    }

    /** A process with a saved session whose server no longer knows it. */
    private fun restartWithRefusedSession() {
        host.launch().login()
        // The restart keeps saved data, so the session survives the process ending.
        host.restart()
        // Resetting the server forgets the account, so the saved token is refused at the next
        // silent login.
        host.server.reset()
        // Drops the first login's answer so the tests can check what the next login sends.
        host.messages.clear()
    }

    @Test
    fun accountLoginOnFreshInstallGivesTheServersUserId() {
        host.launch()
        host.call("SDK_INIT") // as Unity does at start, after the game activity's own init
        // SDK_INIT on a fresh install logs nobody in.
        assertLoggedOut()
        host.call("SDK_LOGIN")
        assertNotNull(host.find<LoginActivity>())
        host.click("login_with_account")
        host.type("account_edit", "alice")
        host.type("password_edit", "secret")
        host.click("login")
        // A successful login closes the login screen.
        assertNull(host.find<LoginActivity>())
        // single() also proves the login answered Unity only once.
        val ret = loginRets().single()
        // the id and session the server gave: the new user's report is signed with them
        val report = host.server.requests().single { it.path == "stats/behavior" && it.params["code"] == "2" }.params
        assertEquals(report["userid"], ret.getString("userId"))
        assertEquals(report["sessionid"], ret.getString("token"))
        // GameSdk's user is the same one Unity was told about.
        assertEquals(ret.getString("userId"), GameSdk.getUserInfo()!!.userId)
        assertEquals("false", host.ret("SDK_ISBINDING"))
    }

    @Test
    fun aSavedSessionLogsInSilentlyAfterRestart() {
        host.launch().login()
        val userId = loginRets().single().getString("userId")
        host.call("SDK_RESTART") // the game activity closes, the process ends, its alarm launches the app
        // Only the answer of the login after the restart remains.
        host.messages.clear()
        host.call("SDK_LOGIN")
        // No login screen: the saved session logged in silently.
        assertTrue(host.activities().none { it is LoginActivity })
        assertEquals(userId, loginRets().single().getString("userId"))
        // The silent login sends the saved user's id as uid.
        assertEquals(userId, host.server.last("user/tokenLogin")!!.params["uid"])
    }

    @Test
    fun accountLoginNeedsBothFieldsAndShowsTheServersRefusal() {
        host.launch()
        host.call("SDK_LOGIN")
        host.click("login_with_account")
        // With both fields empty the account is checked first and its toast shown.
        host.click("login")
        assertEquals(string(R.string.input_account_is_null), host.toasts.last())
        host.type("account_edit", "alice")
        // A password of only spaces counts as empty.
        host.type("password_edit", "  ")
        host.click("login")
        assertEquals(string(R.string.input_password_is_null), host.toasts.last())
        // The empty-field refusals are local: no login request reached the server.
        assertEquals(0, count("user/login"))

        host.type("password_edit", "secret")
        // This first login registers the account with this password.
        host.click("login")
        host.call("SDK_SWITCH_LOGIN")
        host.messages.clear()
        host.login("alice", "wrong")
        // The server's refusal text is shown as a toast, the screen stays open and Unity gets no
        // login answer.
        assertEquals("Wrong account or password", host.toasts.last())
        assertNotNull(host.find<LoginActivity>())
        assertTrue(loginRets().isEmpty())
    }

    @Test
    fun savedAccountsFillTheFieldsAndTheTypedOneLeadsTheDropDown() {
        host.launch().login("alice", "secret")
        host.call("SDK_SWITCH_LOGIN")
        // Lets a second pass before the second account logs in, so the two saved logins are one
        // second apart.
        host.settle(1)
        host.login("bob", "hunter2")
        host.call("SDK_SWITCH_LOGIN")
        host.call("SDK_LOGIN")
        host.click("login_with_account")
        host.settle(1)
        // the most recent account is filled in
        assertEquals("bob", text("account_edit"))
        assertEquals("hunter2", text("password_edit"))
        // The drop-down button is shown because accounts are saved.
        assertEquals(View.VISIBLE, host.view("drop_down").visibility)

        host.type("account_edit", "alice")
        host.click("drop_down")
        val list = shadowOf(host.app).latestPopupWindow.contentView as ListView
        val names = (0 until list.adapter.count).map { list.adapter.getView(it, null, list).let { v -> (v as TextView).text.toString() } }
        // The typed account leads the list; the other saved account follows.
        assertEquals(listOf("alice", "bob"), names)
        list.performItemClick(null, 0, 0)
        // Picking an entry fills its saved password.
        assertEquals("secret", text("password_edit"))
    }

    @Test
    fun googleAndFacebookLoginsGoThroughTheServer() {
        host.launch()
        host.call("SDK_LOGIN")
        host.click("login_with_google")
        // Answers the Google sign-in screen the button opened, as a successful sign-in.
        host.answer(Activity.RESULT_OK, GoogleSignIn.resultIntent("g-1", "Gina", "gina@example.com"))
        assertNull(host.find<LoginActivity>())
        assertTrue(loginRets().single().getBoolean("isBoundGoogle"))
        // Google logins go to user/thirdLogin with platform "gg" and the Google id as openid.
        assertEquals("gg", host.server.last("user/thirdLogin")!!.params["platform"])
        assertEquals("g-1", host.server.last("user/thirdLogin")!!.params["openid"])
        assertEquals("true", host.ret("SDK_ISBINDING"))
        // The behavior report is sent after the login, so the looper settles again before the
        // codes are read.
        host.settle()
        assertTrue("4" in codes())

        val googleUser = loginRets().single().getString("userId")
        host.call("SDK_SWITCH_LOGIN")
        host.messages.clear()
        host.call("SDK_LOGIN")
        host.click("login_with_facebook")
        // The same path with Facebook: the platform becomes "fb".
        host.answer(Activity.RESULT_OK, LoginManager.resultIntent("f-1", "Fred", "fred@example.com"))
        assertNull(host.find<LoginActivity>())
        // another user: not bound to the account that was switched away from
        val ret = loginRets().single()
        assertNotEquals(googleUser, ret.getString("userId"))
        assertTrue(ret.getBoolean("isBoundFaceBook"))
        assertFalse(ret.getBoolean("isBoundGoogle"))
        assertEquals("fb", host.server.last("user/thirdLogin")!!.params["platform"])
        assertEquals("f-1", host.server.last("user/thirdLogin")!!.params["openid"])
    }

    @Test
    fun aCancelledSignInHidesTheWheelAndShowsTheError() {
        host.launch()
        host.call("SDK_LOGIN")
        // Each button shows its own loading wheel while the sign-in screen is open.
        for ((button, wheel) in listOf("login_with_google" to "google_login_loading", "login_with_facebook" to "facebook_login_loading")) {
            // Cleared on each pass, so each pass must show exactly one error toast.
            host.toasts.clear()
            host.click(button)
            assertEquals(View.VISIBLE, host.view(wheel).visibility)
            host.answer(Activity.RESULT_CANCELED, null)
            // Cancelling hides the wheel and shows the general sign-in error.
            assertEquals(View.GONE, host.view(wheel).visibility)
            assertEquals(listOf(string(R.string.tp_login_error_normal)), host.toasts)
        }
        assertNotNull(host.find<LoginActivity>())
        // A cancelled sign-in never reaches the server and sends Unity no answer.
        assertEquals(0, count("user/thirdLogin"))
        assertTrue(loginRets().isEmpty())
    }

    @Test
    fun switchAccountLogsOutAndTheNextLoginShowsTheScreen() {
        host.launch().login()
        host.call("SDK_SWITCH_LOGIN")
        // Switching answers Unity with a logout rather than a switch message.
        assertEquals("SDK_LOGOUT_RET~{}", host.messages.last())
        assertLoggedOut()
        // The switch is reported with behavior code "3".
        assertTrue("3" in codes())
        // the saved session is not used: the screen opens
        host.call("SDK_LOGIN")
        assertNotNull(host.find<LoginActivity>())
        // No token login was tried: switching drops the saved session.
        assertEquals(0, count("user/tokenLogin"))

        host.click("login_with_account")
        host.type("account_edit", "alice")
        host.type("password_edit", "secret")
        host.click("login")
        assertNotNull(GameSdk.getUserInfo())
        host.call("SDK_LOGOUT")
        // SDK_LOGOUT ends the session the same way switching did.
        assertEquals("SDK_LOGOUT_RET~{}", host.messages.last())
        assertLoggedOut()
    }

    @Test
    fun aRefusedSavedSessionIsRetriedWithTheLoginScreen() {
        restartWithRefusedSession()
        host.call("SDK_LOGIN")
        // The saved token was sent once; after the refusal the login screen opens.
        assertEquals(1, count("user/tokenLogin"))
        assertNotNull(host.find<LoginActivity>())
        // The refusal itself tells Unity nothing.
        assertTrue(host.messages.isEmpty())
    }

    @Test
    fun afterEnterGameALoginFailureReportsALogout() {
        restartWithRefusedSession()
        // EnterGame is reported while the silent login is still on its way
        host.unity.SDKCall("SDK_LOGIN", "")
        host.unity.SDKCall("SDK_SUBMIT_EXTRA_DATA", ENTER_GAME)
        host.settle()
        // Once EnterGame has been submitted, the refused login is reported as a logout and no
        // login screen opens.
        assertEquals(listOf("SDK_LOGOUT_RET~{}"), host.messages)
        assertNull(host.find<LoginActivity>())
        // a new login starts with a fresh rule: the session is gone, so the screen opens
        host.call("SDK_LOGIN")
        // With the session gone, the next login opens the screen.
        assertNotNull(host.find<LoginActivity>())
    }

    companion object {
        /**
         * An EnterGame payload with setBehavior 1, submitted while the silent login is still
         * waiting for its answer.
         */
        private const val ENTER_GAME = """{"type":"EnterGame","data":{"setBehavior":1,"userId":"1","roleId":"r1",
            "roleName":"Hero","roleLevel":3,"serverId":"s1","serverName":"One","vipLevel":0,"currentGold":0,
            "createTime":1,"commandLv":"2"}}"""
    }
}
