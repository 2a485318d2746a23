package com.valmelor.global.gamesdk.proguard.network

/**
 * The game server's reply: code 0 is success, any other code carries its message.
 */
data class ApiResponse<T>(
    val code: Int,
    val message: String?,
    val data: T?
)
