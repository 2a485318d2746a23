/*
 * Turns a request's form fields into one encrypted payload. signParams copies the caller's map and
 * adds game, device, language, region and session fields. It drops empty values and signs the rest
 * with an MD5 of the sorted query string plus the app key. It then DES-encrypts the password
 * fields and AES-encrypts the sorted query string of the whole map, sign included.
 */
package com.valmelor.global.gamesdk.internal.api

import android.content.Context
import com.valmelor.global.gamesdk.internal.RegionCodeFetcher
import com.valmelor.global.gamesdk.internal.XX
import com.valmelor.global.gamesdk.internal.cache.AppCache
import com.valmelor.global.gamesdk.internal.config.AppCredentials
import com.valmelor.global.gamesdk.proguard.channel.ChannelInfo
import com.valmelor.global.gamesdk.proguard.support.LanguageHelper
import com.valmelor.global.gamesdk.util.AesDesCodec
import com.valmelor.global.gamesdk.util.DeviceInfo
import com.valmelor.global.gamesdk.util.PreferenceStore
import java.util.Locale

class RequestSigner {
    
    companion object {
        private const val PASSWORD_KEY = "password"
        private const val NEW_PASSWORD_KEY = "newpwd"
    }
    
    private fun encryptAes(parameters: Map<String, String>): String {
        return XX.encryptAes(buildQueryString(parameters))
    }
    
    private fun md5Sign(parameters: Map<String, String>, saltKey: String): String {
        // Example: {b=2, a=1} with salt K hashes "a=1&b=2K", and the hex digest is lowercased
        // using the default locale.
        return AesDesCodec.encryptMD5ToString(buildQueryString(parameters) + saltKey).lowercase(Locale.getDefault())
    }
    
    private fun addCommonParams(context: Context, parameters: MutableMap<String, String>) {
        parameters["game_id"] = AppCredentials.getAppId(context)
        parameters["channel_id"] = ChannelInfo.getChannel()
        // android_id and imei are added only when they are non-null, and imei carries the cached
        // GAID.
        DeviceInfo.getAndroidId(context)?.let { parameters["android_id"] = it }
        AppCache.gaid?.let { parameters["imei"] = it }
        parameters["mobile_brand"] = DeviceInfo.getBrand()
        parameters["mobile_model"] = DeviceInfo.getModel()
        parameters["xk_lang"] = LanguageHelper.getLanguage(context)
        PreferenceStore.getString(RegionCodeFetcher.KEY_REGION_ID).let { regionId ->
            if (!regionId.isNullOrEmpty()) {
                parameters["xk_area"] = regionId
            }
        }
        // Session fields come from the cached profile, so they are absent before a profile is set
        // or after clearUserCache.
        AppCache.cachedUserProfile?.let {
            parameters["userid"] = it.userId
            parameters["sessionid"] = it.sessionId
        }
    }
    
    private fun encryptPasswords(params: MutableMap<String, String>) {
        // Only non-empty passwords are replaced; signParams has already dropped empty values
        // before this runs.
        if (params.containsKey(PASSWORD_KEY)) {
            params[PASSWORD_KEY]?.let {
                if (it.isNotEmpty()) {
                    params[PASSWORD_KEY] = XX.encryptDes(it)
                }
            }
        }
        if (params.containsKey(NEW_PASSWORD_KEY)) {
            params[NEW_PASSWORD_KEY]?.let {
                if (it.isNotEmpty()) {
                    params[NEW_PASSWORD_KEY] = XX.encryptDes(it)
                }
            }
        }
    }
    
    // Joins the parameters sorted by key as "k=v&k=v".
    private fun buildQueryString(parameters: Map<String, String>): String {
        val builder = StringBuilder()
        // Sorting by key makes the string independent of insertion order, and values are appended
        // as they are, with no further escaping.
        parameters.toSortedMap().forEach { (k, v) ->
            builder.append(k).append("=").append(v).append("&")
        }
        return builder.toString().removeSuffix("&")
    }
    
    fun signParams(context: Context, parameters: Map<String, String>): String {
        val params = parameters.toMutableMap()
        addCommonParams(context, params)
        
        // Common fields overwrite caller keys with the same name. Fields with an empty value are
        // neither signed nor sent.
        val filtered = params.filterValues { it.isNotEmpty() }.toMutableMap()
        filtered["sign"] = md5Sign(filtered, AppCredentials.getAppKey(context))
        
        // Passwords are encrypted after the sign is computed, so the sign covers the plain
        // password values.
        encryptPasswords(filtered)
        return encryptAes(filtered)
    }
}
