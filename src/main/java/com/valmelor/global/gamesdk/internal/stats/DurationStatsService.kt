/*
 * Measures foreground play time and reports it to the server about once a minute on its own
 * background thread. A process lifecycle observer stops the timer on pause, which triggers one
 * immediate report, and restarts it on resume with a fresh session start. run is the single task
 * posted to the handler. It skips reporting without a cached profile or under 5 seconds of play,
 * and a code 0 response resets the session start, so each report covers the time since the last
 * accepted one.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.cache.AppCache
import com.valmelor.global.gamesdk.internal.ui.AccountNotifyActivity
import com.valmelor.global.gamesdk.proguard.model.DurationReportResult
import com.valmelor.global.gamesdk.proguard.network.ApiResponse

class DurationStatsService(private val context: Context) :
    Runnable,
    LifecycleEventObserver {

    /**
     * Every run executes on this thread's looper, which keeps the blocking execute() call off the
     * main thread; release quits it.
     */
    private val handlerThread: HandlerThread = HandlerThread(TAG).apply { start() }
    private val handler: Handler = Handler(handlerThread.looper)

    private var paused = false
    private var stopped = false
    /**
     * Set at construction, then moved forward after a code 0 response and on resume.
     */
    private var sessionStartTime = System.currentTimeMillis()

    init {
        //APP生命周期监听
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun handleReportResponse(response: ApiResponse<DurationReportResult>?) {
        if (response == null) return
        val code = response.code
        val message = response.message
        when (code) {
            0 -> {
                Log.d(TAG, "上报游戏时长成功")
                resetSessionStart()
            }

            1037, 2301, 2302, 2303 -> {
                // All four codes show the notice; only 2303 passes mustReLogin as false.
                val mustReLogin = (code != 2303)
                showReloginNotice(message, mustReLogin)
            }

            else -> {
                Log.d(TAG, "cannot process.")
            }
        }
    }

    private fun showReloginNotice(message: String?, mustReLogin: Boolean) {
        try {
            AccountNotifyActivity.show(context, message, mustReLogin)
        } catch (e: Exception) {
            Log.e(TAG, "Start AccountNotifyActivity error", e)
        }
    }

    /**
     * Whole seconds since sessionStartTime; for example, 61,500 ms elapsed gives 61.
     */
    private fun elapsedSeconds(): Int {
        return ((System.currentTimeMillis() - sessionStartTime) / 1000).toInt()
    }

    private fun scheduleNextReport() {
        handler.postDelayed(this, REPORT_INTERVAL_MS)
    }

    private fun resetSessionStart() {
        sessionStartTime = System.currentTimeMillis()
    }

    fun release() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        handler.removeCallbacks(this)
        handlerThread.quit()
    }

    fun start() {
        Log.d(TAG, "start: 游戏时长开始计时");
        stopped = false
        // Removing pending callbacks first keeps a single report queued, so repeated start calls
        // don't stack timers.
        handler.removeCallbacks(this)
        handler.postDelayed(this, REPORT_INTERVAL_MS)
    }

    fun stop() {
        Log.d(TAG, "stop: 停止游戏时长计时");
        stopped = true
        handler.removeCallbacks(this)
        // Posts run immediately so the time played so far gets reported; with stopped set, that
        // run does not reschedule itself.
        handler.post(this)
    }

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                Log.d(TAG, "App became foreground.")
                // Restarts only after a pause seen by this observer, so the first resume leaves
                // timing to an explicit start call.
                if (paused) {
                    Log.d(TAG, "onStateChanged: 恢复时长统计")
                    paused = false
                    resetSessionStart()
                    start()
                }
            }

            Lifecycle.Event.ON_PAUSE -> {
                Log.d(TAG, "App became background.")
                paused = true
                stop()
            }

            else -> {}
        }
    }

    override fun run() {
        if (AppCache.cachedUserProfile == null) {
            Log.w(TAG, "Required logged in.")
            return
        }
        // Under 5 seconds of session time nothing is sent and the session start is kept.
        if (elapsedSeconds() < 5) {
            Log.w(TAG, "总时长小于5s不上报");
            return
        }
        //上报游戏时长，第一个参数使用默认值
        try {
            val response = ApiClient.apiService
                .reportDuration(duration = elapsedSeconds())
                .execute()
            // A non-2xx response or a thrown exception leaves sessionStartTime unchanged, so a
            // later report includes this time too.
            if (response.isSuccessful) {
                handleReportResponse(response.body())
            }
        } catch (e: Exception) {
            Log.e(TAG, "上报游戏时长失败", e)
        }
        if (!stopped) {
            scheduleNextReport()
        }
    }

    companion object {
        private const val TAG = "DurationStatsService"

        private const val REPORT_INTERVAL_MS = 60_000L
    }
}
