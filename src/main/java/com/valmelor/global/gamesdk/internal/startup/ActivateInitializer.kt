/*
 * Sends a one-time activation report: a stored flag is checked first and the request is made only
 * when the flag is unset. Only a parsed Success response sets the flag and records the ACTIVATE
 * behavior stat, so a failed or thrown request leaves the flag unset and is retried on the next
 * run.
 */
package com.valmelor.global.gamesdk.internal.startup

import android.content.Context
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.stats.StatsReporter
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.ResponseParser
import com.valmelor.global.gamesdk.proguard.log.Logger
import com.valmelor.global.gamesdk.proguard.startup.StartupTask
import com.valmelor.global.gamesdk.util.PreferenceStore

class ActivateInitializer : StartupTask {
    companion object {
        private const val ACTIVATED_KEY = "ACTIVATED"
    }
    override suspend fun execute(context: Context) {
        Logger.log("Start report activate event.")

        if (PreferenceStore.getFlag(ACTIVATED_KEY)) {
            Logger.log("Activate event reported.")
            return
        }

        try {
            val response = ApiClient.getApiService().reportActivate()
            val apiResult = ResponseParser.parse(response)
            if (apiResult is ApiResult.Success) {
                Logger.log("Report activate event success.")
                // The flag is saved before the stats call, so if reportBehavior throws, the
                // exception is caught below but the activation request is still not repeated.
                PreferenceStore.setFlag(ACTIVATED_KEY, true)
                StatsReporter.reportBehavior(StatsReporter.Behavior.ACTIVATE);
            }
        } catch (e: Exception) {
            // Network or parsing errors are printed and swallowed, so the startup sequence goes on
            // to the next task.
            e.printStackTrace()
        }
    }

    override fun getDependencies(): List<Class<out StartupTask>> {
        return emptyList()
    }
}
