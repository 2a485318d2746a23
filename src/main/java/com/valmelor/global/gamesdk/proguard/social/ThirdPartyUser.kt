package com.valmelor.global.gamesdk.proguard.social

/**
 * 第三方用户信息数据类，封装第三方登录用户的身份信息
 * @param identifier 用户唯一标识符
 * @param displayName 用户显示名称
 * @param emailAddress 用户邮箱，可空
 * @param provider 第三方平台标识
 */
data class ThirdPartyUser(
    val identifier: String ,
    val displayName: String,
    val emailAddress: String?,
    val provider: String
)
