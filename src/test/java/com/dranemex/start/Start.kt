package com.dranemex.start

import android.app.Activity
import android.content.Intent
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.InputStreamReader

/**
 * The start: runs the app under Robolectric and plays Unity's part (and a person's, on the app's
 * own screens) from standard input. See README. Not a test: surefire does not pick it up.
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(HostSession::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        // Robolectric leaves non-daemon threads behind
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(GameTestRunner::class)
class HostSession {

    @Test
    fun session() {
        val host = AppHost(print = true).launch()
        val input = BufferedReader(InputStreamReader(FileInputStream(System.getProperty("start.input", "/dev/stdin"))))
        while (true) {
            val line = input.readLine()?.trim() ?: break
            if (line.isEmpty()) continue
            println("> $line")
            try {
                run(host, line)
            } catch (e: Exception) {
                println("error: $e")
            }
        }
        host.close()
    }

    private fun run(host: AppHost, line: String) {
        val words = line.split(' ', limit = 2)
        val head = words[0]
        val rest = words.getOrElse(1) { "" }
        when {
            head.startsWith("?") -> host.ret(head.substring(1), rest)
            // Unity calls a public method of the game activity by its name, e.g. HideSplash
            head.startsWith("!") -> host.unity.javaClass.getMethod(head.substring(1)).invoke(host.unity).also { host.settle() }
            head == "@click" -> host.click(rest)
            head == "@type" -> rest.split(' ', limit = 2).let { host.type(it[0], it.getOrElse(1) { "" }) }
            head == "@back" -> host.back()
            head == "@ok" -> host.answer(Activity.RESULT_OK, okResult(host, rest.split(' ')))
            head == "@cancel" -> host.answer(Activity.RESULT_CANCELED, null)
            head == "@wait" -> host.settle(rest.toLong())
            else -> host.call(head, rest)
        }
    }

    /** The answer a person's "OK" gives on the screen waiting for it: a sign-in as the given user. */
    private fun okResult(host: AppHost, user: List<String>): Intent {
        val id = user.getOrElse(0) { "u1" }.ifEmpty { "u1" }
        val name = user.getOrElse(1) { id }
        val email = user.getOrElse(2) { "$id@example.com" }
        val waiting = shadowOf(host.top()).peekNextStartedActivityForResult()?.intent?.action
        return when (waiting) {
            GoogleSignIn.ACTION_SIGN_IN -> GoogleSignIn.resultIntent(id, name, email)
            LoginManager.ACTION_LOGIN -> LoginManager.resultIntent(id, name, email)
            else -> Intent()
        }
    }
}
