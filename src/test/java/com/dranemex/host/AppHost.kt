package com.dranemex.host

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.dranemex.game.play.KUnityContext
import com.dranemex.helper.GameLauncherActivity
import com.unity3d.player.UnityPlayer
import com.valmelor.global.gamesdk.internal.config.AppCredentials
import com.valmelor.stubs.server.GameServerStandIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

/**
 * Plays the phone's part: starts the app from its launcher, opens every activity the app starts,
 * closes the finished ones, and lets the caller press views and answer sign-in screens. Unity's
 * messages and the toasts are collected, and optionally printed.
 */
class AppHost(private val print: Boolean = false) {
    val app: Application = RuntimeEnvironment.getApplication()
    val server: GameServerStandIn = GameServerStandIn.shared(AppCredentials.getAppKey(app))
    val messages = ArrayList<String>()
    val toasts = ArrayList<String>()
    val external = ArrayList<Intent>()
    private val controllers = ArrayList<ActivityController<out Activity>>()
    private var shownToasts = 0
    private var lastScreen = ""
    private val listener = UnityPlayer.MessageListener { _, _, message ->
        messages.add(message)
        say("unity <- $message")
    }

    init {
        server.reset()
        UnityPlayer.addMessageListener(listener)
        installProviders()
    }

    /** As Android does when the process starts: the manifest's providers are created first. */
    private fun installProviders() {
        ProcessReset.resetProcessLifecycle()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        for (provider in info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java))
                .create(provider)
        }
    }

    lateinit var unity: KUnityContext

    /** Starts the app as the launcher does and follows it to the game activity. */
    fun launch(): AppHost = launch {
        open(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, GameLauncherActivity::class.java))
    }

    private fun launch(start: () -> Unit): AppHost {
        start()
        settle()
        settle(2) // the launcher's splash shows for 2 s before the game activity opens
        unity = controllers.map { it.get() }.filterIsInstance<KUnityContext>().last()
        return this
    }

    /** Logs in through the login screen with an account (the server registers a new one). */
    fun login(account: String = "alice", password: String = "secret"): AppHost {
        call("SDK_LOGIN")
        click("login_with_account")
        type("account_edit", account)
        type("password_edit", password)
        click("login")
        return this
    }

    fun call(key: String, data: String = "") {
        unity.SDKCall(key, data)
        settle()
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) relaunchFromAlarm()
    }

    /** The app killed its process: it ends as on a phone, and the alarm it set starts it once due. */
    private fun relaunchFromAlarm() {
        ShadowProcess.clearKilledProcesses()
        endProcess()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarm = alarms.peekNextScheduledAlarm() ?: return
        Thread.sleep(maxOf(0, alarm.triggerAtTime - System.currentTimeMillis()))
        launch { alarms.fireAlarm(alarm) }
    }

    fun ret(key: String, data: String = ""): String = unity.SDKCallWithRet(key, data).also { say("ret $key = $it") }

    fun top(): Activity = controllers.last().get()

    inline fun <reified T : Activity> find(): T? = activities().filterIsInstance<T>().lastOrNull()

    fun activities(): List<Activity> = controllersSnapshot()

    fun view(idName: String): View {
        val id = top().resources.getIdentifier(idName, "id", "com.zalvedex.kyooglo")
        return top().findViewById(id) ?: error("no view $idName on ${top().javaClass.simpleName}")
    }

    fun click(idName: String) {
        view(idName).performClick()
        settle()
    }

    fun type(idName: String, text: String) {
        (view(idName) as EditText).setText(text)
    }

    fun back() {
        top().onBackPressed()
        settle()
    }

    /** Answers the screen the top activity opened for a result (a sign-in or share screen). */
    fun answer(resultCode: Int, data: Intent?) {
        val shadow = shadowOf(top())
        val request = shadow.nextStartedActivityForResult ?: error("no screen is waiting for a result")
        shadow.receiveResult(request.intent, resultCode, data)
        settle()
    }

    /** Runs the main looper until the app's background work and its answers have settled. */
    fun settle(seconds: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        if (seconds > 0) looper.idleFor(java.time.Duration.ofSeconds(seconds))
        var quiet = 0
        while (quiet < 6) {
            looper.idle()
            val changed = follow()
            Thread.sleep(40)
            quiet = if (changed || !looper.isIdle) 0 else quiet + 1
        }
        report()
    }

    /** Ends the process as a phone would, and starts the app again: saved data stays. */
    fun restart(): AppHost {
        endProcess()
        return launch()
    }

    private fun endProcess() {
        controllersSnapshot().forEach { it.finish() }
        follow()
        ProcessReset.reset()
        installProviders()
    }

    fun close() {
        controllersSnapshot().forEach { it.finish() }
        follow()
        UnityPlayer.removeMessageListener(listener)
    }

    private fun controllersSnapshot(): List<Activity> = controllers.map { it.get() }

    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers.add(controller)
        say("open: ${cls.simpleName} ${texts(controller.get().window.decorView)}")
    }

    private fun follow(): Boolean {
        var changed = false
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            changed = true
            val component = intent.component
            if (component != null && component.packageName == app.packageName) {
                open(intent)
            } else {
                external.add(intent)
                say("external <- $intent")
            }
        }
        controllers.filter { it.get().isFinishing }.forEach {
            controllers.remove(it)
            it.pause().stop().destroy()
            say("closed ${it.get().javaClass.simpleName}")
            changed = true
        }
        return changed
    }

    private fun report() {
        val shown = ShadowToast.shownToastCount()
        if (shown > shownToasts) {
            val text = ShadowToast.getTextOfLatestToast()
            toasts.add(text)
            say("toast: $text")
            shownToasts = shown
        }
        if (controllers.isEmpty()) return
        val screen = "${top().javaClass.simpleName} ${texts(top().window.decorView)}"
        if (screen != lastScreen) {
            lastScreen = screen
            say("screen: $screen")
        }
    }

    /** The visible texts, and each of the app's own images by its drawable's name, e.g. [splash]. */
    private fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val images = listOfNotNull(view.background, (view as? ImageView)?.drawable).map { shadowOf(it).createdFromResId }
            .filter { it > 0 && app.resources.getResourcePackageName(it) == app.packageName }
            .map { "[${app.resources.getResourceEntryName(it)}]" }
        if (view is TextView) return images + listOf(view.text.toString()).filter { it.isNotEmpty() }
        if (view is ViewGroup) return images + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return images
    }

    private fun say(line: String) {
        if (print) println(line)
    }
}
