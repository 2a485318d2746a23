package com.dranemex.host

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method
import java.net.ServerSocket

/**
 * Robolectric, with the game server address set before the app starts: a free loopback port that
 * the server stand-in binds (the app's ApiClient reads xk.api.baseUrl). Each test starts as a new
 * process would: the app's singletons are cleared before the application is created.
 */
class GameTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        bootstrappedMethod.declaringClass.classLoader.loadClass("com.dranemex.host.ProcessReset")
            .getMethod("reset").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    companion object {
        init {
            // Android has a platform handler under the app's CrashHandler; the JVM has none, so the
            // app's handler would end the whole test JVM (exitProcess). A request left in flight by
            // the previous test, whose package Robolectric has torn down, can throw on OkHttp's
            // thread: it is printed instead, and the tests go on.
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.println("uncaught on ${thread.name}: ${e.stackTraceToString()}")
            }
            if (System.getProperty("xk.stub.port") == null) {
                val port = ServerSocket(0).use { it.localPort }
                System.setProperty("xk.stub.port", port.toString())
                System.setProperty("xk.api.baseUrl", "http://127.0.0.1:$port/")
            }
        }
    }
}
