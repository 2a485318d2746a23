/*
 * Keeps process-wide values in a synchronized map keyed by string, with typed accessors for the
 * GAID and the signed-in account. cachedUserProfile and userProfile both read the same key, and
 * clearUserCache removes only that key.
 */
package com.valmelor.global.gamesdk.internal.cache

import android.util.Log
import com.valmelor.global.gamesdk.proguard.model.AccountData
import java.util.Collections
import java.util.HashMap

object AppCache {
    private const val TAG = "AppCache"
    
    private const val GAID_KEY = "GAID"
    private const val USER_PROFILE_KEY = "USER_PROFILE"
    
    private val cacheMap = Collections.synchronizedMap(HashMap<String, Any>())
    
    fun <T> get(key: String): T? = cacheMap[key] as? T
    
    fun clearUserCache() {
        Log.d(TAG, "clearUserCache: ")
        cacheMap.remove(USER_PROFILE_KEY)
    }
    
    fun setUserProfile(userProfile: AccountData) {
        put(USER_PROFILE_KEY, userProfile)
    }
    
    fun put(key: String, value: Any) {
        cacheMap.put(key, value)
    }
    
    var gaid: String?
        get() = get<String>(GAID_KEY)
        set(value) = put(GAID_KEY, value!!)
    
    val cachedUserProfile: AccountData?
        get() = get<AccountData>(USER_PROFILE_KEY)
    
    val userProfile: AccountData?
        get() = get<AccountData>(USER_PROFILE_KEY)
}
