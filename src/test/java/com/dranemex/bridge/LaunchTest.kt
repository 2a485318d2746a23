/*
 * Robolectric tests of startup and the game bridge. GameLauncherActivity shows a splash, then
 * forwards its start intent to KUnityContext. KUnityContext initialises the SDK and crash
 * reporting, sets a full-screen immersive window and answers bridge calls. The tests also check
 * that HideSplash removes the loading background and that SDK_RESTART schedules a relaunch alarm
 * before ending the process. host.launch runs the whole start, and host.unity is the game
 * activity.
 */
package com.dranemex.bridge

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.dranemex.game.play.KUnityContext
import com.dranemex.helper.GameLauncherActivity
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.tencent.bugly.crashreport.CrashReport
import com.valmelor.global.gamesdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

@RunWith(GameTestRunner::class)
class LaunchTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    private fun player() = host.unity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup

    @Test
    fun launcherOpensTheGameActivityWhichInitsTheSdk() {
        CrashReport.reset() // the stand-in's record outlives a test
        host.launch()
        assertNull(host.find<GameLauncherActivity>())
        assertNotNull(host.find<KUnityContext>())
        // On a plain launch, the init result is the only message the game receives.
        assertEquals(listOf("SDK_INIT_RET~success"), host.messages)
        assertTrue(CrashReport.isInitialized())
        // The game window draws into the display cutout along the short edges.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
            host.unity.window.attributes.layoutInDisplayCutoutMode)
        // the game resumes in immersive full screen
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE,
            host.unity.window.decorView.systemUiVisibility)
        // The udid the bridge answers with must equal the one saved in openudid_prefs, and it must
        // not be empty.
        val saved = host.app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null)
        assertEquals(saved, host.ret("udid"))
        assertTrue(saved!!.isNotEmpty())
    }

    @Test
    fun launcherShowsItsSplashForTwoSecondsThenForwardsTheStartIntentToTheGame() {
        // A deep link with an extra, to check that action, data and extras are forwarded
        // unchanged.
        val start = Intent(Intent.ACTION_VIEW, Uri.parse("kyooglo://invite/42")).putExtra("from", "link")
        // Built directly, not through host.launch, so its timing can be stepped by hand.
        val launcher = Robolectric.buildActivity(GameLauncherActivity::class.java,
            start.setClass(host.app, GameLauncherActivity::class.java)).setup().get()
        val splash = launcher.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ImageView
        assertEquals(R.drawable.splash, shadowOf(splash.drawable).createdFromResId)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, launcher.requestedOrientation)
        // At 1900 ms nothing has started and the launcher is still open. The last 100 ms, making
        // 2000 ms in all, triggers the forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(host.app).nextStartedActivity)
        assertFalse(launcher.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val next = shadowOf(host.app).nextStartedActivity
        assertEquals(KUnityContext::class.java.name, next.component!!.className)
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals("kyooglo://invite/42", next.dataString)
        assertEquals("link", next.getStringExtra("from"))
        // The launcher finishes itself after forwarding, so only the game activity remains.
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun hideSplashRemovesTheBackgroundOnTheMainThread() {
        host.launch()
        // The player's first child is the splash background view.
        assertEquals(R.drawable.splash_bg, shadowOf(player().getChildAt(0).background).createdFromResId)
        host.unity.HideSplash()
        assertEquals(1, player().childCount) // posted, not run at once
        host.settle()
        assertEquals(0, player().childCount)
        // A second HideSplash, with nothing left to remove, changes nothing and does not throw.
        host.unity.HideSplash()
        host.settle()
        assertEquals(0, player().childCount)
    }

    @Test
    fun restartSchedulesTheLauncherAndEndsTheProcess() {
        host.launch()
        val before = System.currentTimeMillis()
        // SDK_RESTART goes straight through SDKCall with an empty argument.
        host.unity.SDKCall("SDK_RESTART", "")
        // Exactly one alarm is set.
        val alarm = shadowOf(host.app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.RTC, alarm.type)
        // The alarm fires between 900 and 1500 ms after the call.
        assertTrue(alarm.triggerAtTime - before in 900..1500)
        // The alarm's PendingIntent reopens the launcher, which then starts the game again.
        val relaunch = shadowOf(alarm.operation).savedIntent
        assertEquals(GameLauncherActivity::class.java.name, relaunch.component!!.className)
        assertTrue(host.unity.isFinishing)
        // The current process is killed after the game activity starts finishing.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
