package com.valmelor.global.gamesdk.proguard.social

/**
 * 第三方用户信息数据类，封装第三方登录用户的身份信息
 * @param id 用户唯一标识符
 * @param name 用户显示名称
 * @param email 用户邮箱，可空
 * @param platform 第三方平台标识
 */
data class ThirdPartyUser(
    val id: String ,
    val name: String,
    val email: String?,
    val platform: String
)
