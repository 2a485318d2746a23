/*
 * Sends a verify request for a one-time purchase and parses the reply into an ApiResult;
 * PaymentViewModel retries it before consuming.
 */
package com.valmelor.global.gamesdk.internal.ui.purchase

import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.ResponseParser

internal suspend fun verifyPurchaseRequest(payload: Map<String, String>): ApiResult<*> {
    return ResponseParser.parse(ApiClient.apiService.verifyPurchase(params = payload))
}
