/*
 * A billing result counts as success only when its response code is OK; every other code counts as
 * failure.
 */
package com.valmelor.global.gamesdk.proguard.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

object BillingResultChecker {
    fun isSuccess(result: BillingResult): Boolean = result.responseCode == BillingClient.BillingResponseCode.OK
}
