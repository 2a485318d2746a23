/*
 * Robolectric tests of the account center, driven through AppHost. Each test sends SDK_* commands,
 * clicks views by id name and answers sign-in screens with result intents. It then checks toasts,
 * the messages sent back to the game and the requests host.server recorded. The tests cover
 * opening and navigating the center, binding Google and Facebook, refused binds, switching account
 * and opening Messenger. tearDown closes the host after each test.
 */
package com.dranemex.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.account.AccountCenterActivity
import com.valmelor.global.gamesdk.internal.ui.login.LoginActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(GameTestRunner::class)
class AccountCenterTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    /**
     * Takes the JSON after the tilde in the latest SDK_LOGIN_RET message;
     * SDK_LOGIN_RET~{"userId":"7"} gives 7.
     */
    private fun userId() = JSONObject(host.messages.last { it.startsWith("SDK_LOGIN_RET~") }.substringAfter('~')).getString("userId")

    /**
     * Collects the codes of the stats/behavior requests, in the order they were sent.
     */
    private fun codes() = host.server.requests().filter { it.path == "stats/behavior" }.map { it.params["code"] }

    private fun title() = (host.view("title") as TextView).text.toString()

    /**
     * The resource id the up button's icon was created from, which tells close from back.
     */
    private fun upIcon() = shadowOf((host.view("up") as ImageButton).drawable).createdFromResId

    private fun string(id: Int) = host.app.getString(id)

    private fun openBind() {
        host.call("SDK_OPENACCOUNTCENTER")
        host.click("bind_account")
    }

    /**
     * Logs in with Google under the given id, which also leaves that id bound to the new user.
     */
    private fun googleLogin(id: String) {
        host.call("SDK_LOGIN")
        host.click("login_with_google")
        host.answer(Activity.RESULT_OK, GoogleSignIn.resultIntent(id, "Gina", "$id@example.com"))
    }

    @Test
    fun theCenterOpensForALoggedInUserAndItsUpButtonGoesBack() {
        host.launch()
        host.call("SDK_OPENACCOUNTCENTER")
        // Without a login, the command opens nothing.
        assertNull(host.find<AccountCenterActivity>())

        host.login()
        host.call("SDK_OPENACCOUNTCENTER")
        assertNotNull(host.find<AccountCenterActivity>())
        assertEquals(string(R.string.account_center), title())
        // At the top level the up icon is a close mark. Inside the bind page it is a back arrow,
        // and up returns one level.
        assertEquals(R.drawable.ic_close, upIcon())
        host.click("bind_account")
        assertEquals(string(R.string.bind_thirdparty_account), title())
        assertEquals(R.drawable.ic_back, upIcon())
        host.click("up")
        assertEquals(string(R.string.account_center), title())
        assertEquals(R.drawable.ic_close, upIcon())
        // A second up, at the top level, closes the activity.
        host.click("up")
        assertNull(host.find<AccountCenterActivity>())
    }

    @Test
    fun bindingGoogleRecordsTheBindingAndReportsIt() {
        host.launch().login()
        // SDK_ISBINDING answers with the text false or true.
        assertEquals("false", host.ret("SDK_ISBINDING"))
        openBind()
        host.click("login_with_google")
        host.answer(Activity.RESULT_OK, GoogleSignIn.resultIntent("g-1", "Gina", "gina@example.com"))
        assertEquals(string(R.string.bind_succeed), host.toasts.last())
        // A successful bind shows a toast and closes the center.
        assertNull(host.find<AccountCenterActivity>())
        assertEquals("true", host.ret("SDK_ISBINDING"))
        val bind = host.server.last("user/thirdLogin")!!.params
        // The bind request carries platform gg, the Google id as openid and the logged-in user's
        // id.
        assertEquals(listOf("gg", "g-1", userId()), listOf(bind["platform"], bind["openid"], bind["userid"]))
        // The behavior report is sent in the background, so the test settles before reading the
        // codes.
        host.settle()
        assertTrue("5" in codes())
    }

    @Test
    fun aBoundProviderCannotBeBoundAgain() {
        host.launch()
        googleLogin("g-1")
        openBind()
        // Logging in with Google already bound it, so only Facebook stays enabled.
        assertFalse(host.view("login_with_google").isEnabled)
        assertTrue(host.view("login_with_facebook").isEnabled)
        host.click("login_with_facebook")
        host.answer(Activity.RESULT_OK, LoginManager.resultIntent("f-1", "Fred", "fred@example.com"))
        assertEquals(string(R.string.bind_succeed), host.toasts.last())
        // After reopening, both providers are bound and both buttons are disabled.
        openBind()
        assertFalse(host.view("login_with_google").isEnabled)
        assertFalse(host.view("login_with_facebook").isEnabled)
    }

    @Test
    fun aFailedSignInOrARefusedBindShowsWhy() {
        host.launch()
        googleLogin("g-1")
        // The test switches to a password user, and g-1 stays bound to the Google user.
        host.call("SDK_SWITCH_LOGIN")
        host.login("alice", "secret")
        openBind()
        host.click("login_with_google")
        // A cancelled sign-in shows the generic error and hides the Google spinner.
        host.answer(Activity.RESULT_CANCELED, null)
        assertEquals(string(R.string.tp_login_error_normal), host.toasts.last())
        assertEquals(View.GONE, host.view("google_login_loading").visibility)
        // g-1 belongs to the first user
        host.click("login_with_google")
        host.answer(Activity.RESULT_OK, GoogleSignIn.resultIntent("g-1", "Gina", "gina@example.com"))
        // The server's refusal text is toasted as it stands. The center stays open, and nothing is
        // bound or reported.
        assertEquals("This account is already bound", host.toasts.last())
        assertNotNull(host.find<AccountCenterActivity>())
        assertEquals("false", host.ret("SDK_ISBINDING"))
        host.settle()
        assertFalse("5" in codes())
    }

    @Test
    fun switchAccountFromTheCenterLogsOutAndCloses() {
        host.launch().login()
        host.call("SDK_OPENACCOUNTCENTER")
        host.click("switch_account")
        // Switch account closes the center and sends an empty logout result, reported with code 3.
        assertNull(host.find<AccountCenterActivity>())
        assertEquals("SDK_LOGOUT_RET~{}", host.messages.last())
        assertTrue("3" in codes())
        host.call("SDK_LOGIN")
        assertNotNull(host.find<LoginActivity>())
    }

    @Test
    fun openMessengerStartsTheChatOrAsksToInstallIt() {
        host.launch().login()
        host.call("SDK_OPENACCOUNTCENTER")
        // Opening Messenger closes the center and starts one view intent to a user link made of m
        // plus the userId.
        host.click("open_messenger")
        assertNull(host.find<AccountCenterActivity>())
        val chat = host.external.single()
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("fb-messenger://user/m${userId()}", chat.dataString)

        // no app on the phone takes the link
        shadowOf(host.app).checkActivities(true)
        // With no app to take it, the intent is not recorded. A toast asks to install Messenger,
        // and the external count stays at 1.
        host.call("SDK_OPENACCOUNTCENTER")
        host.click("open_messenger")
        assertEquals(string(R.string.floater_hint_install_messenger), host.toasts.last())
        assertEquals(1, host.external.size)
    }
}
