/*
 * Checks the answers of SDKCallWithRet and the messages the KSDK callbacks send to Unity. host.ret
 * asks the game activity directly and returns its string, so every answer is compared as text,
 * including "true", "0" and "". The first test pins answers that come from the app's build and
 * settings, the second changes device and player state and reads the answers again, the third
 * calls every callback and reads what Unity received, and the last reads the ad id and an asset
 * from the APK.
 */
package com.dranemex.bridge

import android.app.Activity
import com.dranemex.game.sdk.KLoginResult
import com.dranemex.game.sdk.KPayResult
import com.dranemex.game.sdk.KSDK
import com.dranemex.game.sdk.KTools
import com.dranemex.helper.AdHelper
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.unity3d.player.UnityPlayer
import org.OpenUDID.OpenUDID_manager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(GameTestRunner::class)
class UnityAnswersTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun sdkCallWithRetAnswersEachKey() {
        host.launch()
        // Answers a fresh launch gives before any login: unknown keys, the imei keys and an
        // unbound player all answer an empty string or a zero count.
        val expected = mapOf(
            "channel_id" to "google", "channel_name" to "Google Play", "package_id" to "kyooglo_gp",
            "versionCode" to "42", "versionName" to "2.1.203", "appName" to "Kyooglo",
            "packageName" to "com.zalvedex.kyooglo", "imei1" to "", "imei2" to "",
            "SDK_InvitedCount" to "0", "SDK_ISBINDING" to "false", "SDK_GetLanguageType" to "en-US",
            "WRITE_EXTERNAL_STORAGE" to "0", "host" to "http://login.game.example", "port" to "7777",
            "versionurl" to "http://data.game.example/data/version_en.php",
            "file_list_name" to "612ebff9aec7cbfdc078158edb5a6228",
            "splash_bg_name" to "ff9acbf522612ebdc078a6158edbec78", "isuselocalconf" to "false",
            "no_such_key" to "",
        )
        // Each key is asked as written and upper-cased, so lookups ignore case, unlike SDKCall's
        // keys.
        for ((key, value) in expected) {
            assertEquals(key, value, host.ret(key))
            assertEquals(key, value, host.ret(key.uppercase()))
        }
        // The MAC address varies, so only its form is checked: six lowercase hex pairs joined by
        // colons.
        assertTrue(host.ret("mac").matches(Regex("([0-9a-f]{2}:){5}[0-9a-f]{2}")))
    }

    @Test
    fun sdkCallWithRetFollowsTheDeviceAndThePlayer() {
        host.launch()
        // an id the device has not given yet answers "", never null
        OpenUDID_manager::class.java.getDeclaredField("openUDID").apply { isAccessible = true }.set(null, null)
        assertEquals("", host.ret("udid"))

        shadowOf(host.app.packageManager).setShouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE", true)
        // With the permission rationale due, the answer changes from the "0" of a fresh launch to
        // "1".
        assertEquals("1", host.ret("WRITE_EXTERNAL_STORAGE"))

        val locale = Locale.getDefault()
        try {
            // The default locale is process-wide, so it is restored in finally; French with no
            // country answers "fr-" with an empty country part.
            Locale.setDefault(Locale.FRENCH)
            assertEquals("fr-", host.ret("SDK_GetLanguageType"))
        } finally {
            Locale.setDefault(locale)
        }

        host.call("SDK_LOGIN")
        host.click("login_with_google")
        host.answer(Activity.RESULT_OK, GoogleSignIn.resultIntent("g1", "Gil", "g1@example.com"))
        // After the Google sign-in the player is bound, while the invited count stays 0.
        assertEquals("true", host.ret("SDK_ISBINDING"))
        assertEquals("0", host.ret("SDK_InvitedCount"))
    }

    @Test
    fun everyListenerCallbackReachesUnity() {
        host.launch()
        val targets = ArrayList<String>()
        // A second listener records the target object and method of each message, while
        // host.messages records the payloads.
        val listener = UnityPlayer.MessageListener { gameObject, method, _ -> targets.add("$gameObject.$method") }
        UnityPlayer.addMessageListener(listener)
        // Drops launch's message, so the list holds only what the calls below sent.
        host.messages.clear()
        val sdk = KSDK.getInstance()
        sdk.onInitResult("failed")
        // isBoundFaceBook is left unset and is sent as false.
        sdk.onLoginResult(KLoginResult().apply { userId = "7"; token = "t"; isBoundGoogle = true; invitedCount = 2 })
        sdk.onSwitchLogin()
        sdk.onLogout()
        sdk.onPayResult(KPayResult().apply { orderId = "o1"; productId = "gems"; price = 0.99; currency = "USD" })
        sdk.onExit()
        sdk.onShowLocalExit()
        sdk.onRewardResult()
        sdk.onShareSuccess()
        sdk.onShareFailed()
        // A null result still sends a message, with an empty payload.
        sdk.onInitResult(null)
        UnityPlayer.removeMessageListener(listener)
        // One message per callback, in call order; the local exit and share messages carry no _RET
        // suffix.
        assertEquals(listOf(
            "SDK_INIT_RET~failed",
            """SDK_LOGIN_RET~{"userId":"7","token":"t","isBoundGoogle":true,"isBoundFaceBook":false,"invitedCount":2}""",
            "SDK_SWITCH_LOGIN_RET~{}", "SDK_LOGOUT_RET~{}",
            """SDK_PAY_RET~{"orderId":"o1","productId":"gems","price":0.99,"currency":"USD"}""",
            "SDK_EXIT_RET~{}", "SDK_SHOW_LOCAL_EXIT~{}", "SDK_REWARD_RET~{}",
            "SDK_SHARE_SUCCESS~{}", "SDK_SHARE_FAILED~{}", "SDK_INIT_RET~",
        ), host.messages)
        // Every callback targets the same object and method.
        assertEquals(setOf("SDK_CALLBACK.SDKCallMessage"), targets.toSet())
    }

    @Test
    fun adIdAndAssetsAreReadFromTheApk() {
        host.launch()
        assertEquals("kyooglo-rewarded", AdHelper().getAdId(host.unity))
        // Without a context the ad id is empty instead of failing.
        assertEquals("", AdHelper().getAdId(null))
        // The asset is returned whole, with its comment line and trailing newline, and a missing
        // file reads as an empty string.
        assertEquals("# Ad unit configuration read by AdHelper.getAdId\nADID=kyooglo-rewarded\n", KTools.readFromAssets("adid.cfg"))
        assertEquals("", KTools.readFromAssets("missing.cfg"))
    }
}
