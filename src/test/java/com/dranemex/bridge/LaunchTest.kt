package com.dranemex.bridge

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

@RunWith(GameTestRunner::class)
class LaunchTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.close()

    @Test
    fun launcherOpensTheGameActivityWhichInitsTheSdk() {
        host.launch()
        assertNull(host.find<GameLauncherActivity>())
        assertNotNull(host.find<KUnityContext>())
        assertEquals(listOf("SDK_INIT_RET~success"), host.messages)
        assertTrue(CrashReport.isInitialized())
        assertTrue(host.ret("udid").isNotEmpty())
    }
}
