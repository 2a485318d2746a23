/*
 * Keeps one process-wide list of EventReceiver objects and relays login, logout, exit and purchase
 * outcomes to each of them in the order they were registered.
 */
package com.valmelor.global.gamesdk.internal

import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.UserInfo

object EventDispatcher {

    private val receivers = ArrayList<EventReceiver>()

    /**
     * The contains check means a receiver registered twice still gets each event once.
     */
    fun addReceiver(eventReceiver: EventReceiver) {
        if (!receivers.contains(eventReceiver)) {
            receivers.add(eventReceiver)
        }
    }

    fun notifyLoginSucceed(userInfo: UserInfo) {
        receivers.forEach { it.onLoginSucceed(userInfo) }
    }

    fun notifyLoginFailed() {
        receivers.forEach { it.onLoginFailed() }
    }

    fun notifyLogout() {
        receivers.forEach { it.onLogout() }
    }

    fun notifyExitGame() {
        receivers.forEach { it.onExitGame() }
    }

    fun notifyPurchaseSucceed() {
        receivers.forEach { it.onPurchaseSucceed() }
    }

    fun notifyPurchaseFailed(message: String) {
        receivers.forEach { it.onPurchaseFailed(message) }
    }

    /**
     * Receivers removed here get no later events until they are added again.
     */
    fun clearReceivers() {
        receivers.clear()
    }
}
