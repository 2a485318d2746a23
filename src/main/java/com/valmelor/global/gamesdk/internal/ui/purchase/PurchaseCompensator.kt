/*
 * Recovers in-app purchases that were bought but never consumed. connect opens a BillingClient
 * connection, and once setup succeeds it queries INAPP purchases and keeps only those in the
 * PURCHASED state. Each of those purchases is consumed asynchronously, and every successful
 * consume triggers a notifyDelivery call on GlobalScope. The connection is ended from the consume
 * callback of the last list item. The purchase-update and disconnect callbacks do nothing, so only
 * purchases that already exist at query time are handled.
 */
package com.valmelor.global.gamesdk.internal.ui.purchase

import android.content.Context
import android.util.Base64
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.proguard.billing.BillingResultChecker
import com.valmelor.global.gamesdk.util.CoroutineUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class PurchaseCompensator(context: Context) : PurchasesUpdatedListener {

  companion object {
    private const val TAG = "PurchaseCompensate"

    /**
     * 查询未消耗的订单并重新通知服务器发货
     */
    internal fun start(context: Context) {
      // Each call creates a new instance with its own BillingClient, so repeated calls open
      // separate connections.
      PurchaseCompensator(context).connect()
    }
  }

  /**
   * The billing library requires enablePendingPurchases to be called before build.
   */
  private val billingClient = BillingClient.newBuilder(context)
    .setListener(this)
    .enablePendingPurchases()
    .build()

  /**
   * Launched on GlobalScope, so the notification is not tied to any screen lifecycle and keeps
   * running after the caller returns.
   */
  private fun notifyBackend(purchase: Purchase) = GlobalScope.launch {
    Log.d(TAG, "notifyBackend: 通知服务器发货")
    // The UTF-8 bytes of originalJson are Base64-encoded without padding, and the ASCII result is
    // turned back into a String for the request map.
    val originalJson = Base64.encode(purchase.originalJson.toByteArray(),
      Base64.NO_PADDING).toString(Charsets.UTF_8)
    val params = mapOf("purchaseToken" to purchase.purchaseToken,
      "OriginalJson" to originalJson)
    try {
      // The call is wrapped in CoroutineUtil.retry with retryTime 3.
      CoroutineUtil.retry(retryTime = 3) {
        ApiClient.getApiService().notifyDelivery(param = params)
      }
    } catch (e: Exception) {
      // failed notifications are dropped
    }
  }

  private fun queryUnconsumedPurchases() {
    Log.d(TAG, "queryPurchases: 开始查询购买")
    // Yields null when the query fails, returns nothing, or contains no PURCHASED item. For
    // example, [PURCHASED, PENDING] yields a one-item list, so pending purchases are left
    // untouched.
    val purchaseList = billingClient.queryPurchases(BillingClient.SkuType.INAPP).run {
      if (BillingResultChecker.isSuccess(billingResult) && !purchasesList.isNullOrEmpty()) {
        purchasesList.filter {
          it.purchaseState == Purchase.PurchaseState.PURCHASED
        }.run {
          if (!isNullOrEmpty()) {
            this
          } else {
            Log.d(TAG, "queryPurchases: 未查询到未消耗购买")
            null
          }
        }
      } else {
        Log.d(TAG, "queryPurchases: 查询失败或购买列表为空")
        null
      }
    }
    if (purchaseList != null) {
      Log.d(TAG, "queryPurchases: 查询到未消耗购买")
      consumePurchases(purchaseList)
    }
  }

  private fun consumePurchases(purchaseList: List<Purchase>) {
    Log.d(TAG, "consumePurchases: 消耗购买")
    // With three purchases, lastIndex is 2, so endConnection runs inside the callback for the
    // third item, and only when that consume succeeds.
    val lastIndex = purchaseList.size - 1
    purchaseList.forEachIndexed { index, purchase ->
      val consumeParams = ConsumeParams.newBuilder()
        .setPurchaseToken(purchase.purchaseToken)
        .build()
      billingClient.consumeAsync(consumeParams) { result, _ ->
        if (BillingResultChecker.isSuccess(result)) {
          // The backend is notified only after Play confirms the consumption.
          notifyBackend(purchase)
          if (index == lastIndex) {
            billingClient.endConnection()
          }
        }
      }
    }
  }

  /**
   * Updates about new purchases are not acted on.
   */
  override fun onPurchasesUpdated(result: BillingResult,
                                  purchases: MutableList<Purchase>?) {}

  fun connect() {
    billingClient.startConnection(object : BillingClientStateListener {

      override fun onBillingServiceDisconnected() {}

      // The query starts only after setup reports success; on any other result nothing further
      // happens.
      override fun onBillingSetupFinished(result: BillingResult) {
        if (BillingResultChecker.isSuccess(result)) {
          queryUnconsumedPurchases()
        }
      }

    })
  }

}
