/*
 * Fetches the device advertising ID on the IO dispatcher and stores it in AppCache, logging the
 * value and how long the fetch took. withContext suspends the caller until the fetch finishes, so
 * later tasks in AppInitializer's sequence see the stored value if the fetch succeeded.
 */
package com.valmelor.global.gamesdk.internal.startup

import android.content.Context
import android.os.SystemClock
import com.valmelor.global.gamesdk.internal.cache.AppCache
import com.valmelor.global.gamesdk.proguard.log.Logger
import com.valmelor.global.gamesdk.proguard.startup.StartupTask
import com.valmelor.global.gamesdk.util.GaidProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GaidInitializer : StartupTask {
    override suspend fun execute(context: Context) {
        Logger.log("Start fetching GAID.")
        withContext(Dispatchers.IO) { // 在IO线程执行GAID获取
            try {
                val startTime = SystemClock.elapsedRealtime()

                val gaid = GaidProvider.fetchGaid(context)
                val endTime = SystemClock.elapsedRealtime()
                Logger.log("Fetched GAID: $gaid")
                Logger.log("Fetch GAID elapsed: ${endTime - startTime} ms")

                // 保存GAID到缓存
                AppCache.gaid = gaid
            } catch (e: Exception) {
                // On failure AppCache.gaid keeps whatever it held before, and startup continues.
                e.printStackTrace()
            }
        }
    }



    /**
     * No prerequisites, so AppInitializer runs this task directly at its place in the list.
     */
    override fun getDependencies(): List<Class<out StartupTask>> {
        return emptyList()
    }
}
