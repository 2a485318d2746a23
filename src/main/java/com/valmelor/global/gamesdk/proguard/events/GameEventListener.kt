package com.valmelor.global.gamesdk.proguard.events

import android.content.Context
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo

/**
 * 游戏事件监听器接口，定义各种游戏相关事件的回调方法
 */
interface GameEventListener {

    // 事件
    fun onEvent(eventType: EventType)

    // 开始
    fun onStart()

    // 停止
    fun onStop()

    // 初始化
    fun onInit(context: Context)

    // 充值
    fun onPurchase(amount: Int, currencyCode: String)

    // 角色注册
    fun onRoleRegistered(roleInfo: RoleInfo, registerTime: Int)

    // 用户信息变更（登录）
    fun onUserChanged(userInfo: UserInfo)
}
