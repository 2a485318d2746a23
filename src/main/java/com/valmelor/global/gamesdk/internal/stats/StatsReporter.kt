/*
 * Sends user behavior codes to the backend report API, launching one fire-and-forget coroutine per
 * call. The Behavior enum supplies each code and message pair.
 */
package com.valmelor.global.gamesdk.internal.stats

import com.valmelor.global.gamesdk.internal.api.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Report user behavior for internal data statistics.
 */
object StatsReporter {

    fun reportBehavior(behavior: Behavior): Job {
        // Runs on GlobalScope, so the request is not tied to any caller's lifecycle; the returned
        // Job lets a caller join or cancel it, and failures are only printed.
        return GlobalScope.launch {
            try {
                ApiClient.apiService.report(behavior.code, behavior.message)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    enum class Behavior(val code: Int, val message: String) {
        ACTIVATE(1, "激活"),
        REGISTER(2, "注册"),
        SWITCH_ACCOUNT(3, "切换账号"),
        THIRD_PARTY_LOGIN(4, "第三方登录"),
        THIRD_PARTY_BIND(5, "第三方账号绑定")
    }
}
