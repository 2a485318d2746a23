/*
 * A startup task with no prerequisite tasks that logs a start message and then the device
 * description.
 */
package com.valmelor.global.gamesdk.proguard.startup

import android.content.Context
import com.valmelor.global.gamesdk.proguard.log.Logger
import com.valmelor.global.gamesdk.util.DeviceInfo

internal class DeviceInfoFetcher : StartupTask {
    override fun getDependencies(): List<Class<out StartupTask>> {
        return emptyList() //依赖的异步任务
    }

    override suspend fun execute(context: Context) {
        Logger.log("Start fetching device info.")
        // When describe returns null, only the start message is logged.
        DeviceInfo.describe(context)?.let { deviceInfo ->
            Logger.log(deviceInfo)
        }
    }
}
