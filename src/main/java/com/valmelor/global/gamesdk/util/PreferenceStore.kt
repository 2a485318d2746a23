package com.valmelor.global.gamesdk.util

import android.content.Context
import android.content.SharedPreferences
import com.valmelor.global.gamesdk.internal.AppContextHolder

/**
 * Key-value store of the SDK, kept in the app's SharedPreferences file "xk_sdk_prefs".
 * The preferences are looked up from AppContextHolder's context on each call.
 */
object PreferenceStore {
    private const val PREFS_NAME = "xk_sdk_prefs"

    private val prefs: SharedPreferences
        get() = AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getFlag(key: String, default: Boolean = false): Boolean {
        return prefs.getBoolean(key, default)
    }

    fun setFlag(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getString(key: String): String? {
        return prefs.getString(key, null)
    }

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    // 0 when nothing is stored under the key.
    fun getLong(key: String): Long {
        return prefs.getLong(key, 0L)
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }
}
