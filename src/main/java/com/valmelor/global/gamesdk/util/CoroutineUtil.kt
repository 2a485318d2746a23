package com.valmelor.global.gamesdk.util

import kotlin.coroutines.cancellation.CancellationException

object CoroutineUtil {

    /**
     * Runs block up to retryTime times (at least once) while it throws, then rethrows the last
     * exception. Cancellation is passed on at once.
     */
    suspend fun <T> retry(retryTime: Int, block: suspend () -> T): T {
        var lastError: Exception? = null
        for (i in 0 until maxOf(retryTime, 1)) {
            try {
                return block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lastError = e
            }
        }
        throw lastError!!
    }
}
