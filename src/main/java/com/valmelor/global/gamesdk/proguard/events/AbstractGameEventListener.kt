/*
 * Gives every GameEventListener callback an empty body, so a subclass overrides only the events it
 * cares about and the rest are silently ignored.
 */
package com.valmelor.global.gamesdk.proguard.events

import android.content.Context
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo

/**
 * 游戏事件监听器的抽象实现，提供默认的空方法实现，方便子类按需重写特定事件处理
 */
abstract class AbstractGameEventListener : GameEventListener {

    override fun onEvent(eventType: EventType) {
        //override me
    }

    override fun onStart() {
        //override me
    }

    override fun onStop() {
        //override me
    }

    override fun onInit(context: Context) {
        //override me
    }

    /**
     * Amount and currency code are not checked here, so a subclass that reports purchases must
     * handle zero, negative or empty values itself.
     */
    override fun onPurchase(amount: Int, currencyCode: String) {
        //override me
    }

    override fun onRoleRegistered(roleInfo: RoleInfo, registerTime: Int) {
        //override me
    }

    override fun onUserChanged(userInfo: UserInfo) {
        //override me
    }
}
