/*
 * Carries the result of a successful login: the account data plus new-user, registration-method
 * and third-party flags, which default to false or null.
 */
package com.valmelor.global.gamesdk.proguard.login

import com.valmelor.global.gamesdk.proguard.model.AccountData

// 用于表示登录成功事件的数据类
data class LoginSuccessEvent(
    // 用户资料
    val userProfile: AccountData,
    // 是否是新用户
    val isNewUser: Boolean = false,
    // 注册方式
    val registerMethod: String? = null,
    // 是否是第三方登录
    val isThirdPartyLogin: Boolean = false
) {

    // 重写equals方法，根据userProfile的accountId方法结果判断相等性
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }

        other as LoginSuccessEvent

        // Only the account id counts, so events for the same account are equal even if isNewUser
        // or registerMethod differ.
        if (userProfile.accountId() != other.userProfile.accountId()) {
            return false
        }

        return true
    }

    // 重写hashCode方法，基于userProfile的accountId方法结果计算哈希码
    override fun hashCode(): Int {
        // Hashes the same id that equals compares, keeping equal events in one hash bucket.
        return userProfile.accountId().hashCode()
    }
}
