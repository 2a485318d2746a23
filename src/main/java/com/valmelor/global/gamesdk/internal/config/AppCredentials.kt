/*
 * Reads the app id and key from manifest meta-data through ManifestMetaData and caches each one in
 * a field, so later calls skip the lookup. If the value is missing, or the id is not above zero,
 * the getter throws IllegalStateException instead of returning a default.
 */
package com.valmelor.global.gamesdk.internal.config

import android.content.Context
import com.valmelor.global.gamesdk.proguard.support.ManifestMetaData

/**
 * @Description: 应用凭证
 */
object AppCredentials {

    private const val appIdMetaName = "XK_APP_ID"
    private const val appKeyMetaName = "XK_APP_KEY"

    /**
     * Zero means the id has not been loaded, because only ids above zero are ever stored.
     */
    private var cachedAppId = 0
    private var cachedAppKey: String? = null

    @JvmStatic
    fun getAppId(context: Context): String {
        if (cachedAppId > 0) return cachedAppId.toString()
        val id = ManifestMetaData.getMetaInt(context, appIdMetaName)
        if (id > 0) {
            cachedAppId = id
            return id.toString()
        }
        throw IllegalStateException("未在 AndroidManifest.xml 文件中配置 $appIdMetaName 参数")
    }

    @JvmStatic
    fun getAppKey(context: Context): String {
        val key = cachedAppKey
        if (!key.isNullOrEmpty()) {
            return key
        }
        val aKey = ManifestMetaData.getMetaString(context, appKeyMetaName)
        if (aKey != null) {
            cachedAppKey = aKey
            return aKey
        }
        throw IllegalStateException("未在 AndroidManifest.xml 文件中配置 $appKeyMetaName 参数")
    }

}
