/*
 * Keeps an in-memory record of each purchase's steps, keyed by the game's order id, and echoes
 * starts, ends and trade numbers to Logcat. The first call for an order id creates its ActionLogs,
 * and later calls add to the same one.
 */
package com.valmelor.global.gamesdk.internal.ui.purchase.log

import android.util.Log
import com.valmelor.global.gamesdk.internal.ui.purchase.log.ActionLogs.ActionLogEntry

object ActionLogger {
    private const val TAG = "ActionLogger"

    private val logs = LinkedHashMap<String, ActionLogs>()

    @Synchronized
    fun getLogs(orderId: String): ActionLogs = logs.getOrPut(orderId) { ActionLogs(orderId) }

    fun logStart(orderId: String, entry: ActionLogEntry) {
        Log.d(TAG, "[$orderId] start $entry")
        getLogs(orderId).started.add(entry)
    }

    fun logEnd(orderId: String, entry: ActionLogEntry) {
        Log.d(TAG, "[$orderId] end $entry")
        getLogs(orderId).ended.add(entry)
    }

    fun logOrder(orderId: String, tradeSn: String) {
        Log.d(TAG, "[$orderId] trade_sn=$tradeSn")
        getLogs(orderId).tradeSn = tradeSn
    }

    fun logPayType(orderId: String, payType: Int) {
        // The pay type is stored only; it is not written to Logcat.
        getLogs(orderId).payType = payType
    }
}
