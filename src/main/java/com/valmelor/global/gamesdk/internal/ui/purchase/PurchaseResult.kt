/*
 * Holds a purchase outcome in which code 0 means success. The companion returns shared success and
 * network-error results, both with amount 0 and a null currency.
 */
package com.valmelor.global.gamesdk.internal.ui.purchase

data class PurchaseResult(
  val code: Int,
  val message: String,
  val amount: Int = 0,
  val currencyCode: String? = null
) {
  val isSuccess: Boolean get() = code == 0

  companion object {
    private val successResult = PurchaseResult(0, "success")
    private val networkErrorResult = PurchaseResult(-1, "网络请求失败")

    fun getSuccess() = successResult

    fun getNetworkError() = networkErrorResult
  }
}
