/*
 * Maps integer platform codes from the ad config to platforms, with NONE for unknown codes.
 */
package com.valmelor.global.gamesdk.internal.ad

enum class AdPlatform(val value: Int) {
    NONE(-1),
    FACEBOOK(1),
    GOOGLE(2);

    companion object {
        fun fromValue(value: Int): AdPlatform = when (value) {
            1 -> FACEBOOK
            2 -> GOOGLE
            else -> NONE
        }
    }
}
