/*
 * Links each ad type to the format string sent to the server.
 */
package com.valmelor.global.gamesdk.internal.ad

enum class AdFormat(val format: String) {
    REWARDED("rewardVideo")
}
