/*
 * Runs the SDK startup tasks one after another inside a coroutine on the main dispatcher. Each
 * task class is created by reflection through its no-argument constructor. Its declared
 * dependencies are run recursively first, and then its execute call is awaited before the next
 * list entry starts. Nothing records which tasks have already run, so a class reached both as a
 * dependency and as a list entry executes each time.
 */
package com.valmelor.global.gamesdk.internal.startup

import android.content.Context
import android.os.SystemClock
import com.valmelor.global.gamesdk.proguard.log.Logger
import com.valmelor.global.gamesdk.proguard.startup.DeviceInfoFetcher
import com.valmelor.global.gamesdk.proguard.startup.EmptyStartupTask
import com.valmelor.global.gamesdk.proguard.startup.StartupTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppInitializer(
    private val context: Context
) {
    // 初始化所有组件
    fun initializeAll() {
        // 定义所有启动任务
        val tasksToInitialize: List<Class<out StartupTask>> = listOf(
            GaidInitializer::class.java,
            DeviceInfoFetcher::class.java,
            ActivateInitializer::class.java,

            EmptyStartupTask::class.java,
        )

        // 开始计时
        val startTime = SystemClock.elapsedRealtime()
        // launch returns at once, so the elapsed time logged below covers only scheduling the
        // coroutine, not running the tasks.
        GlobalScope.launch (Dispatchers.Main) {
            tasksToInitialize.forEach { initializeComponentSuspend(it) }
        }

        // 结束计时并计算总耗时
        val endTime = SystemClock.elapsedRealtime()
        val elapsedTime = endTime - startTime
        Logger.log("Do AppInitializer elapsed $elapsedTime ms")
    }

    // 挂起函数，包含实际的初始化逻辑
    private suspend fun initializeComponentSuspend(component: Class<out StartupTask>) {
        if (!StartupTask::class.java.isAssignableFrom(component)) {
            return
        }

        // If a class has no usable no-argument constructor, the reflection error escapes the
        // coroutine and the remaining tasks never run.
        val task = component.getDeclaredConstructor().newInstance()
        task.getDependencies().forEach { dependency ->
            initializeComponentSuspend(dependency)
        }

        task.execute(context)
    }
}
