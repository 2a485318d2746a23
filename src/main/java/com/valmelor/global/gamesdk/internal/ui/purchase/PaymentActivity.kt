/*
 * Runs one purchase flow on screen. start packs the PurchaseParams into a Bundle extra, and
 * onCreate unpacks them, shows the payment layout, subscribes to the PaymentViewModel's LiveData
 * and then asks the view model to start the purchase. Each failure signal shows a toast, reports
 * to SdkCore.onPurchaseFailed and finishes. A successful purchaseResult reports its amount and
 * currency through onPurchaseSucceed before finishing.
 */
package com.valmelor.global.gamesdk.internal.ui.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.SdkCore
import com.valmelor.global.gamesdk.proguard.billing.toBundle
import com.valmelor.global.gamesdk.proguard.billing.toPurchaseParams
import com.valmelor.global.gamesdk.proguard.util.ToastUtil

internal class PaymentActivity: FragmentActivity() {

  /**
   * FLAG_ACTIVITY_NEW_TASK is added so that start also works when the caller passes a non-Activity
   * context, such as the application context.
   */
  companion object Launcher {
    private const val TAG = "PaymentActivity"
    /**
     * start writes the Bundle under this key and onCreate reads it back, so both sides must use
     * the same key.
     */
    private const val EXTRA_PURCHASE_PARAMS = "com.valmelor.global.gamesdk.PURCHASE_PARAMS"

    fun start(
      context: Context,
      purchaseParams: PurchaseParams,
    ) {
      val intent = Intent(context, PaymentActivity::class.java)
        .putExtra(EXTRA_PURCHASE_PARAMS, purchaseParams.toBundle())
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      context.startActivity(intent)
    }
  }

  /**
   * The viewModels delegate scopes PaymentViewModel to this activity, so it survives configuration
   * changes.
   */
  private val viewModel by viewModels<PaymentViewModel>()

  private lateinit var mPurchaseLoading: View
  private lateinit var mHintText: TextView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val intent = intent
    // When the extra is missing, the failure is reported and the activity finishes before
    // setContentView, so the lateinit views are never touched.
    if (intent == null || !intent.hasExtra(EXTRA_PURCHASE_PARAMS)) {
      Log.e(TAG, "Intent extra `$EXTRA_PURCHASE_PARAMS` is missed.")
      finishWithError("支付参数缺失")
      return
    }
    // The non-null assertion relies on the hasExtra check above.
    val extraBundle = intent.getBundleExtra(EXTRA_PURCHASE_PARAMS)!!
    val purchaseParams = extraBundle.toPurchaseParams()
    Log.d(TAG, purchaseParams.toString())

    setContentView(R.layout.activity_payment)
    mPurchaseLoading = findViewById(R.id.purchase_loading)
    mHintText = findViewById(R.id.purchase_hint)

    // Observers are registered before startPurchase is called, so the states the view model posts
    // during the purchase reach this activity.
    observeViewModel()

    viewModel.startPurchase(this@PaymentActivity, purchaseParams)
  }

  /**
   * This is the only path that reports success to SdkCore, and it passes the result's amount and
   * currencyCode unchanged.
   */
  private fun finishWithResult(purchaseResult: PurchaseResult) {
    SdkCore.getInstance().onPurchaseSucceed(purchaseResult.amount, purchaseResult.currencyCode)
    finish()
  }

  private fun finishWithError(message: String) {
    SdkCore.getInstance().onPurchaseFailed(message)
    finish()
  }

  private fun observeViewModel() {
    viewModel.connectFailedState.observe(this) {
      ToastUtil.show(this, R.string.payment_purchase_failed)
      finishWithError("链接GooglePlay失败")
    }
    viewModel.payResult.observe(this) {
      if (!it) {
        ToastUtil.show(this, R.string.payment_replenishment_failed)
        finishWithError("补单失败")
      }
    }
    // true means the order was placed, so the spinner is hidden while the billing UI runs; false
    // ends the flow.
    viewModel.orderStatus.observe(this) {
      if (it) {
        mPurchaseLoading.visibility = View.GONE
      } else {
        ToastUtil.show(this, R.string.payment_ordering_filed)
        finishWithError("下单失败，检查商品ID是否正确")
      }
    }
    // Any value posted here switches the hint to the verification text and shows the spinner
    // again.
    viewModel.consumeStatus.observe(this) {
      mHintText.setText(R.string.payment_verify)
      mPurchaseLoading.visibility = View.VISIBLE
    }
    // Final outcome: isSuccess is true only for code 0, so any other code finishes with the
    // result's message as the error.
    viewModel.purchaseResult.observe(this) {
      if (it.isSuccess) {
        finishWithResult(it)
      } else {
        finishWithError(it.message)
      }
    }
  }
}
