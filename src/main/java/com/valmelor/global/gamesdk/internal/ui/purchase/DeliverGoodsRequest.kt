package com.valmelor.global.gamesdk.internal.ui.purchase

import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.proguard.net.ApiResult
import com.valmelor.global.gamesdk.proguard.net.ResponseParser

/**
 * Posts the delivery payload. PaymentViewModel wraps this call in CoroutineUtil.retry.
 */
internal suspend fun deliverGoodsRequest(payload: Map<String, String>): ApiResult<*> {
    return ResponseParser.parse(ApiClient.apiService.deliverGoods(params = payload))
}
