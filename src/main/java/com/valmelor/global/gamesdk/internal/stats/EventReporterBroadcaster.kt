/*
 * Fans each game event out to the AppsFlyer and Firebase reporters, calling them in list order for
 * every callback. Because this is an object, the reporter instances are created once, on first
 * access.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.proguard.events.GameEventListener

/**
 * 投放事件分发监听（事件广播）
 */

object EventReporterBroadcaster : GameEventListener {

    /**
     * Filled only in init; AppsFlyer is called before Firebase for each event.
     */
    private val listeners: MutableList<GameEventListener> = ArrayList()

    /**
     * 配置当前需要上报的类
     */
    init {
        listeners.add(AppsFlyerEventReporter())
        listeners.add(FirebaseEventStats())
    }

    /**
     * This must be forwarded before any other call, because AppsFlyerEventReporter needs the
     * context it stores here.
     */
    override fun onInit(context: Context) {
        listeners.forEach { it.onInit(context) }
    }

    override fun onStart() {
        listeners.forEach { it.onStart() }
    }

    override fun onStop() {
        listeners.forEach { it.onStop() }
    }

    override fun onRoleRegistered(
        roleInfo: RoleInfo,
        registerTime: Int
    ) {
        listeners.forEach { it.onRoleRegistered(roleInfo, registerTime) }
    }


    override fun onUserChanged(userInfo: UserInfo) {
        listeners.forEach { it.onUserChanged(userInfo) }
    }

    override fun onEvent(eventType: EventType) {
        listeners.forEach { it.onEvent(eventType) }
    }


    override fun onPurchase(
        amount: Int,
        currencyCode: String
    ) {
        listeners.forEach { it.onPurchase(amount, currencyCode) }
    }

}
