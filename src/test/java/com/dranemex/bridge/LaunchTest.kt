package com.dranemex.bridge

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.dranemex.game.play.KUnityContext
import com.dranemex.helper.GameLauncherActivity
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.tencent.bugly.crashreport.CrashReport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess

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
        // no splash image: the game opens at once, without the launcher's 2 s delay
        assertNull(host.find<GameLauncherActivity>())
        assertNotNull(host.find<KUnityContext>())
        assertEquals(listOf("SDK_INIT_RET~success"), host.messages)
        assertTrue(CrashReport.isInitialized())
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
            host.unity.window.attributes.layoutInDisplayCutoutMode)
        val saved = host.app.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE).getString("openudid", null)
        assertEquals(saved, host.ret("udid"))
        assertTrue(saved!!.isNotEmpty())
        assertEquals(0, player().childCount) // no splash_bg drawable, no background
    }

    @Test
    fun launcherForwardsAnotherStartIntentToTheGame() {
        val start = Intent(Intent.ACTION_VIEW, Uri.parse("kyooglo://invite/42")).putExtra("from", "link")
        val launcher = Robolectric.buildActivity(GameLauncherActivity::class.java,
            start.setClass(host.app, GameLauncherActivity::class.java)).setup().get()
        val next = shadowOf(host.app).nextStartedActivity
        assertEquals(KUnityContext::class.java.name, next.component!!.className)
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals("kyooglo://invite/42", next.dataString)
        assertEquals("link", next.getStringExtra("from"))
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun hideSplashRemovesTheBackgroundOnTheMainThread() {
        host.launch()
        // res/ has no splash_bg, so the background InitBgView would add is put in place here
        val bg = ImageView(host.unity)
        player().addView(bg)
        KUnityContext::class.java.getDeclaredField("bgView").apply { isAccessible = true }.set(host.unity, bg)
        host.unity.HideSplash()
        assertEquals(1, player().childCount) // posted, not run at once
        host.settle()
        assertEquals(0, player().childCount)
        host.unity.HideSplash()
        host.settle()
        assertEquals(0, player().childCount)
    }

    @Test
    fun restartSchedulesTheLauncherAndEndsTheProcess() {
        host.launch()
        val before = System.currentTimeMillis()
        host.unity.SDKCall("SDK_RESTART", "")
        val alarm = shadowOf(host.app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.RTC, alarm.type)
        assertTrue(alarm.triggerAtTime - before in 900..1500)
        val relaunch = shadowOf(alarm.operation).savedIntent
        assertEquals(GameLauncherActivity::class.java.name, relaunch.component!!.className)
        assertTrue(host.unity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
