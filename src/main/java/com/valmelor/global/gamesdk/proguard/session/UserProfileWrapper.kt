/*
 * Pairs an account with the platform name it came from, compared and hashed by both parts
 * together.
 */
package com.valmelor.global.gamesdk.proguard.session

import com.valmelor.global.gamesdk.proguard.model.AccountData

data class UserProfileWrapper(val platform: String, val userProfile: AccountData) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserProfileWrapper) return false

        if (platform != other.platform) return false
        if (userProfile != other.userProfile) return false

        return true
    }

    override fun hashCode(): Int {
        var result = platform.hashCode()
        // Mixes both fields with factor 31; platform hash 5 and profile hash 2 give 31*5+2=157.
        result = 31 * result + userProfile.hashCode()
        return result
    }
}
