/*
 * Sends the delivery request with the given payload and parses the reply into an ApiResult;
 * PaymentViewModel retries it after a one-time purchase is consumed.
 */
package com.valmelor.global.gamesdk.internal.ui.purchase

import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.ResponseParser

internal suspend fun deliverGoodsRequest(payload: Map<String, String>): ApiResult<*> {
    return ResponseParser.parse(ApiClient.apiService.deliverGoods(params = payload))
}
