/*
 * Resolves the region code, reading it first from PreferenceStore and otherwise querying the
 * server on the main dispatcher. A successful result or a default RegionInfo is saved under both
 * preference keys, and the code is then handed to the listener. A stored non-empty code makes
 * later calls answer at once without a request.
 */
package com.valmelor.global.gamesdk.internal

import android.util.Log
import com.valmelor.global.gamesdk.RegionCodeResultListener
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.data.model.RegionInfo
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.ApiResultMapper
import com.valmelor.global.gamesdk.proguard.network.ResponseParser
import com.valmelor.global.gamesdk.util.CoroutineUtil
import com.valmelor.global.gamesdk.util.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class RegionCodeFetcher(private val listener: RegionCodeResultListener) : CoroutineScope {

    /**
     * Launched work runs on the main dispatcher, so the listener is called on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    fun resolveRegionCode() {
        val regionCode = PreferenceStore.getString(KEY_REGION_CODE)
        // A null or empty stored code counts as not cached and leads to a network query.
        if (!regionCode.isNullOrEmpty()) {
            listener.onRegionCodeResolved(regionCode)
            return
        }

        launch {
            var regionInfo: RegionInfo? = null
            // Any exception thrown by the retried request is mapped to an ApiResult through
            // ApiResultMapper, so every outcome reaches the when below.
            val apiResult = try {
                CoroutineUtil.retry(3) { ResponseParser.parse(ApiClient.apiService.queryRegion()) }
            } catch (e: Exception) {
                ApiResultMapper.fromException(e)
            }
            when (apiResult) {
                is ApiResult.Success -> {
                    Log.d(TAG, "Query region code success: ${apiResult.value}")
                    regionInfo = apiResult.value
                }

                is ApiResult.Failure -> {
                    Log.e(TAG, "Query region code failed: ${apiResult.error}")
                }
            }
            // A failed query still stores and reports the default region, so the listener is
            // called on both paths.
            if (regionInfo == null) {
                // 无法获取地区信息时使用默认值
                regionInfo = RegionInfo.default()
            }
            PreferenceStore.putString(KEY_REGION_ID, regionInfo.id)
            // The code key is the one checked as the cache at the start of resolveRegionCode.
            PreferenceStore.putString(KEY_REGION_CODE, regionInfo.code)
            listener.onRegionCodeResolved(regionInfo.code)
        }
    }

    companion object {
        private const val TAG = "RegionCodeFetcher"

        // Preference keys
        const val KEY_REGION_ID = "PREFS_KEY_REGION_ID"
        const val KEY_REGION_CODE = "PREFS_KEY_REGION_CODE"
    }
}
