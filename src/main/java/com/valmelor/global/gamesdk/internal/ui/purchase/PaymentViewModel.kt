/*
 * Runs a Google Play Billing purchase as numbered steps, each logged through ActionLogger under
 * the caller's order id. startPurchase stores the activity and PurchaseParams. For one-time
 * products it first looks for purchased but unconsumed items, re-consuming one and reporting it to
 * the server before a new order; subscriptions go straight to creating a server order. A created
 * order leads to a SKU query and the billing flow, whose outcome arrives in onPurchasesUpdated.
 * The server then verifies the purchase, after which one-time items are consumed and delivered
 * while subscriptions finish at once. Every billing call goes through runWhenConnected, and
 * results reach the UI through LiveData fields.
 */
package com.valmelor.global.gamesdk.internal.ui.purchase

import android.app.Activity
import android.app.Application
import android.util.Base64
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.PurchaseParams.SkuType
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.cache.AppCache
import com.valmelor.global.gamesdk.internal.ui.MutableLiveState
import com.valmelor.global.gamesdk.internal.ui.purchase.log.ActionLogger
import com.valmelor.global.gamesdk.internal.ui.purchase.log.ActionLogs.ActionLogEntry
import com.valmelor.global.gamesdk.internal.ui.purchase.log.ActionLogs.ActionLogEntry.ActionLogDetail
import com.valmelor.global.gamesdk.internal.ui.purchase.log.ActionLogs.ActionLogEntry.ActionLogDetail.ActionLogDetailFactory
import com.valmelor.global.gamesdk.proguard.billing.BillingResultChecker
import com.valmelor.global.gamesdk.proguard.model.OrderInfo
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.ApiResultMapper
import com.valmelor.global.gamesdk.proguard.network.ResponseParser
import com.valmelor.global.gamesdk.util.CoroutineUtil
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

internal class PaymentViewModel(application: Application) : AndroidViewModel(application),
    PurchasesUpdatedListener {
    companion object {
        private const val TAG = "PaymentViewModel"
        /**
         * Passed to CoroutineUtil.retry by the verify and deliver steps; how attempts are counted
         * is decided by that helper.
         */
        private const val MAX_RETRY_COUNT = 3 // 按最大网络重试次数 3 计算
    }

    /**
     * Set true only when onBillingSetupFinished succeeds and false on disconnect; it starts false,
     * so the first billing call always opens a connection first.
     */
    private var connected = false // 标志是否连接成功

    /**
     * Only errorHandler writes this, and only ever the value true; nothing here resets it.
     */
    private val _connectFailedState = MutableLiveState<Boolean>() // 连接失败标志

    val connectFailedState: LiveData<Boolean> get() = _connectFailedState
    /**
     * True when a leftover one-time purchase was consumed again, false when consumeAsync failed
     * for it.
     */
    private val _payResult = MutableLiveState<Boolean>() // 重新消耗结果
    /**
     * Written once per createOrder run: true after the server order succeeded and the billing flow
     * was started, false on a failure result or an exception.
     */
    private val _orderStatus = MutableLiveState<Boolean>() // 订单状态
    /**
     * Set to true as soon as handlePurchase receives a purchase, before any verification; it is
     * never set false here.
     */
    private val _consumeStatus = MutableLiveState<Boolean>() // 开始验证购买
    /**
     * Final outcome for the UI: error results come from emitError, success results from
     * emitProductPrice.
     */
    private val _purchaseResult = MutableLiveState<PurchaseResult>()
    val orderStatus: LiveData<Boolean> get() = _orderStatus
    val purchaseResult: LiveData<PurchaseResult> get() = _purchaseResult

    val payResult: LiveData<Boolean> get() = _payResult
    val consumeStatus: LiveData<Boolean> get() = _consumeStatus
    /**
     * This view model is registered as the PurchasesUpdatedListener, so billing flow results come
     * back to onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(application) // 初始化 BillingClient 对象
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * Used by runWhenConnected as the setup failure callback; it only logs and flags
     * connectFailedState, and the request waiting on the connection is not run.
     */
    private val errorHandler =
        { errorCode: Int, errorMessage: String ->
            // 总是连接失败时才执行这里的回调
            Log.e(
                TAG,
                "连接GooglePlay结算库服务失败，code=$errorCode, message=$errorMessage"
            )
            _connectFailedState.value = true
        }

    // 购买商品(IN_APP)时调用，订阅(SUBS)时不调用。如果有未消耗的商品，则重新消耗，否则下单.
    private fun queryUnconsumedPurchases() {
        Log.d(TAG, "Step 1: 查询已购买但未消耗的商品")
        runWhenConnected {
            // 查询结算历史
            val noConsumedList: MutableList<Purchase> = ArrayList()
            // queryPurchases answers synchronously for INAPP; a non-OK code or a null list leaves
            // noConsumedList empty, so the flow falls through to createOrder.
            val queryPurchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            if (queryPurchaseResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val purchasesList = queryPurchaseResult.purchasesList
                if (purchasesList != null) {
                    // 检查是否有未消耗的商品
                    for (purchase in purchasesList) {
                        // Only the PURCHASED state counts, so pending purchases do not stop a new
                        // order.
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            noConsumedList.add(purchase)
                        }
                    }
                }
            }
            Log.d(TAG, "查询已支付但未消耗购买信息 : noConsumedPurchases = $noConsumedList")
            // Only the first leftover purchase is handled per run; after it is consumed,
            // reConsumePurchase goes on to createOrder.
            if (noConsumedList.isEmpty()) {
                // 如果没有未消耗商品，则重新下单.
                createOrder()
            } else {
                // 重新消耗未消耗的商品
                reConsumePurchase(noConsumedList[0])
            }
        }
    }

    /**
     * 消耗一次性购买，成功后通知服务端发货 [deliverGoods].
     */
    private fun consumePurchase(purchase: Purchase) {
        Log.d(TAG, "Step 5: 消耗一次性购买.")
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // On success step 5 is logged as started and delivery uses the token the callback returns;
        // on failure the code is emitted to the UI and step 5 is logged as ended.
        runWhenConnected {
            billingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                if (BillingResultChecker.isSuccess(billingResult)) {
                    reportActionState(5)
                    deliverGoods(purchaseToken)
                } else {
                    emitError(
                        billingResult.responseCode,
                        billingResult.debugMessage
                    )
                    reportBillingResult(
                        5,
                        billingResult
                    )
                }
            }
        }
    }

    /**
     * The verify payload combines the current order's tradeSn with the purchase JSON, signature
     * and token. It returns silently when startPurchaseFlow has stored no order or SKU details,
     * but _consumeStatus is set before those checks.
     */
    private fun handlePurchase(purchase: Purchase) {
        _consumeStatus.value = true
        val model = currentOrder ?: return
        val purchaseInfo = mapOf(
            "trade_sn" to model.tradeSn,
            "OriginalJson" to purchase.originalJson,
            "Signature" to purchase.signature,
            "purchaseToken" to purchase.purchaseToken
        )

        Log.d(TAG, "Step 4: 验证购买.")
        val skuDetail = skuDetails ?: return
        // The cached SKU type picks the verify call; a type other than INAPP or SUBS matches no
        // branch and nothing is verified.
        when (skuDetail.type) {
            BillingClient.SkuType.INAPP -> verifyPurchase(purchase, purchaseInfo)
            BillingClient.SkuType.SUBS -> verifySubscriptionPurchase(
                purchase,
                purchaseInfo
            )
        }
    }

    // 通知服务端补单
    private fun reportPurchaseToServer(purchase: Purchase) = viewModelScope.launch {
        // Unlike the verify payload, the JSON here is sent Base64 encoded without padding: a
        // 5-byte JSON gives 7 Base64 characters instead of 8.
        val originalJson = purchase.originalJson
        val byteArray = originalJson.toByteArray(Charsets.UTF_8)
        val byteEncode = Base64.encode(byteArray, Base64.NO_PADDING)
        val encodeText = String(byteEncode, Charsets.UTF_8)

        val requestMap = mapOf(
            "purchaseToken" to purchase.purchaseToken,
            "OriginalJson" to encodeText
        )
        // Results and exceptions are only logged; reConsumePurchase does not wait for this job and
        // creates the next order at once.
        try {
            val apiResult = ResponseParser.parse<Any>(
                ApiClient.apiService.replenishOrder(params = requestMap)
            )
            when (apiResult) {
                is ApiResult.Success -> Log.d(TAG, "通知服务端补单成功")
                is ApiResult.Failure ->
                    Log.d(
                        TAG,
                        "通知服务端补单失败, code=${apiResult.code}, error=${apiResult.message}"
                    )
            }
        } catch (e: Exception) {
            Log.e(TAG, "通知服务端补单失败", e)
        }
    }

    // 重消耗未消耗的商品
    private fun reConsumePurchase(purchase: Purchase) {
        Log.d(TAG, "查询到购买未消耗, purchase = $purchase")
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        runWhenConnected {
            billingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                Log.d(
                    TAG,
                    "reConsumePurchase: ${billingResult.responseCode} ---$purchaseToken"
                )
                // Success reports the leftover purchase in the background and then creates a fresh
                // order; failure only posts false and no order is created.
                if (BillingResultChecker.isSuccess(billingResult)) {
                    _payResult.value = true
                    // 通知服务端补单.
                    reportPurchaseToServer(purchase)

                    // 然后重新下单.
                    createOrder()
                } else {
                    _payResult.value = false
                }
            }
        }
    }

    /**
     * 查询商品信息, 如果成功, 则 [launchBillingFlow], 购买结果回调到 [onPurchasesUpdated].
     */
    private fun startPurchaseFlow(model: OrderInfo, skuType: SkuType) {
        Log.d(TAG, "Step 3: 启动GooglePlay购买商品.")
        // Stored before the SKU query so that handlePurchase and deliverGoods can later read
        // tradeSn and goodId.
        currentOrder = model
        // 获取商品信息，发起支付.
        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(model.goodId))
            .setType(if (skuType == SkuType.INAPP) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS)
            .build()

        // The query is keyed by the server's goodId; the SDK SkuType maps INAPP to INAPP and every
        // other value to SUBS.
        runWhenConnected {
            billingClient.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
                Log.d(TAG, "onSkuDetailsResponse: ${billingResult.responseCode} , $skuDetailsList")
                // A success code with a null or empty list takes the error branch, which is logged
                // as the end of step 3.
                if (BillingResultChecker.isSuccess(billingResult) && !skuDetailsList.isNullOrEmpty()) {
                    val skuDetail = skuDetailsList[0]
                    // Cached for handlePurchase, which picks the verify path from its type, and
                    // for emitProductPrice.
                    skuDetails = skuDetail
                    val flowParamsBuilder = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetail)

                    val userProfile = AppCache.cachedUserProfile
                    // Account id and tradeSn are attached only when a cached user profile exists;
                    // otherwise the flow starts without them.
                    userProfile?.let {
                        flowParamsBuilder.setObfuscatedAccountId(it.accountId)
                        flowParamsBuilder.setObfuscatedProfileId(model.tradeSn)
                    }

                    // The flow needs the activity given to startPurchase; when activityRef is null
                    // nothing is launched.
                    activityRef?.let { billingClient.launchBillingFlow(it.get()!!, flowParamsBuilder.build()) }
                } else {
                    emitError(
                        billingResult.responseCode,
                        billingResult.debugMessage
                    )
                    reportBillingResult(
                        3,
                        billingResult
                    )
                }
            }
        }
    }

    // 订阅(SUBS)时调用，直接下单。
    private fun startPaymentOrder() {
        createOrder()
    }

    /**
     * 服务端验证一次性购买, 成功后消耗 [consumePurchase].
     */
    private fun verifyPurchase(purchase: Purchase, purchaseInfo: Map<String, String>) =
        viewModelScope.launch {
            // Retried through CoroutineUtil.retry; an exception that escapes is turned into an
            // ApiResult by ApiResultMapper, so the when below only sees Success or Failure.
            val apiResult: ApiResult<*> = try {
                CoroutineUtil.retry(MAX_RETRY_COUNT) {
                    verifyPurchaseRequest(purchaseInfo)
                }
            } catch (t: Exception) {
                ApiResultMapper.fromException(t)
            }

            when (apiResult) {
                is ApiResult.Success -> {
                    // For one-time items, step 4 is logged only as started, because the flow ends
                    // after delivery at step 6.
                    reportActionState(4)
                    consumePurchase(purchase)
                }
                is ApiResult.Failure -> {
                    emitError(apiResult.code, apiResult.message)
                    reportFailure(4, apiResult)
                }
            }
        }

    /**
     * 服务端验证订阅购买, 成功后返回价格信息 [emitProductPrice].
     */
    private fun verifySubscriptionPurchase(purchase: Purchase, purchaseInfo: Map<String, String>) =
        viewModelScope.launch {
            val apiResult: ApiResult<*> = try {
                CoroutineUtil.retry(MAX_RETRY_COUNT) {
                    verifySubscriptionRequest(purchaseInfo)
                }
            } catch (t: Exception) {
                ApiResultMapper.fromException(t)
            }

            when (apiResult) {
                is ApiResult.Success -> {
                    // Subscriptions are not consumed, so verification ends the flow: step 4 is
                    // logged as the end and the price is emitted.
                    reportActionState(4, end = true)
                    emitProductPrice()
                }
                is ApiResult.Failure -> {
                    emitError(apiResult.code, apiResult.message)
                    reportFailure(4, apiResult)
                }
            }
        }

    /**
     * 通知服务端发货, 成功后返回价格信息 [emitProductPrice].
     */
    private fun deliverGoods(purchaseToken: String) = viewModelScope.launch {
        Log.d(TAG, "Step 6: 通知服务端发货.")
        // The payload pairs the stored order's goodId with the token that consumeAsync returned.
        val model = currentOrder!!
        val purchaseInfo = mapOf("good_id" to model.goodId, "purchaseToken" to purchaseToken)

        // Same retry and exception mapping as the verify steps.
        val apiResult: ApiResult<*> = try {
            CoroutineUtil.retry(MAX_RETRY_COUNT) {
                deliverGoodsRequest(purchaseInfo)
            }
        } catch (t: Exception) {
            ApiResultMapper.fromException(t)
        }

        when (apiResult) {
            is ApiResult.Success -> {
                // The price is emitted before step 6 is logged as the end of the flow.
                emitProductPrice()
                reportActionState(6, end = true)
            }
            is ApiResult.Failure -> {
                emitError(apiResult.code, apiResult.message)
                reportFailure(6, apiResult)
            }
        }
    }

    /**
     * 下单, 成功后开始购买 [startPurchaseFlow].
     */
    private fun createOrder() = viewModelScope.launch {
        // Does nothing when startPurchase has not stored params.
        val model = purchaseParams ?: return@launch
        Log.d(TAG, "Step 2: 下单 >>>> CP productId = ${model.productId} , skuType = ${model.skuType}")
        val mapInfo =
            mutableMapOf<String, String>(
                "pay_id" to "1",
                "order_id" to model.orderId,
                "good_id" to model.productId,
                "goods_name" to model.productName,
                "role_id" to model.roleId,
                "server_id" to model.serverId,
                "servername" to model.serverName
            )
        // Optional fields are added only when non-empty, so the server never gets empty callback
        // or extradata keys.
        val callbackUrl = model.payCallbackUrl
        if (!callbackUrl.isNullOrEmpty()) {
            mapInfo["pay_callback_url"] = callbackUrl
        }
        // 透传参数
        val extData = model.payload
        if (!extData.isNullOrEmpty()) {
            mapInfo["extradata"] = extData
        }
        // 下单成功, 就开始购买
        val orderInfo = try {
            // On success, step 2 and the server tradeSn are logged under the caller's orderId
            // before the billing flow starts.
            val result = ResponseParser.parse<OrderInfo>(ApiClient.apiService.postOrder(mapInfo))
            when (result) {
                is ApiResult.Success -> {
                    val orderModel = result.data
                    reportActionState(2)
                    // 记录服务端的订单号
                    ActionLogger.logOrder(getOrderId(), orderModel.tradeSn)
                    startPurchaseFlow(orderModel, model.skuType)
                    true
                }
                is ApiResult.Failure -> {
                    reportFailure(2, result)
                    false
                }
            }
        } catch (e: Exception) {
            // Network or parsing exceptions are logged as the end of step 2 with code -1.
            Log.e(TAG, "Order error ", e)
            reportAction(2, -1, "网络请求失败")
            false
        }
        // Posted inside the coroutine after startPurchaseFlow has been called or the order failed.
        _orderStatus.value = orderInfo
    }

    /**
     * CP 发起购买.
     */
    fun startPurchase(activity: Activity, param: PurchaseParams) {
        // The activity is held through a WeakReference, and the params must be set first because
        // getOrderId and createOrder read them.
        activityRef = WeakReference(activity)
        purchaseParams = param
        // Step 1 and the pay type (1 for INAPP, 2 for anything else) are logged under the caller's
        // orderId.
        reportActionState(1)
        ActionLogger.logPayType(
            getOrderId(),
            if (param.skuType == SkuType.INAPP) 1 else 2
        )
        // Any other skuType value stops after the step 1 log.
        when (param.skuType) {
            SkuType.INAPP -> {
                // 先查询未消耗的一次性购买
                queryUnconsumedPurchases()
            }
            SkuType.SUBS -> {
                // 订阅直接下单
                startPaymentOrder()
            }
            else -> {
                // do nothing.
            }
        }
    }

    /**
     * Per-purchase state, replaced on each startPurchase and startPurchaseFlow call.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var purchaseParams: PurchaseParams? = null
    /**
     * Set in startPurchaseFlow; read by handlePurchase and deliverGoods.
     */
    private var currentOrder: OrderInfo? = null
    /**
     * Set after a successful SKU query; read by handlePurchase and emitProductPrice.
     */
    private var skuDetails: SkuDetails? = null

    // 1. 结算庫の初期接続リクエスト
    private fun startBillingConnection(
        onConnectionFailed: (errorCode: Int, errorMessage: String) -> Unit,
        onCallbackSuccess: () -> Unit
    ) {
        // Each call registers a new listener, and onCallbackSuccess runs the waiting request only
        // after setup succeeds. A disconnect only clears connected, so the next runWhenConnected
        // call reconnects.
        billingClient.startConnection(object : BillingClientStateListener {
            // 客户端断开连接监听, 需要自己调用连接.
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: ")
                // 断线处理记录
                connected = false
            }

            // 请求成功，说明连接成功.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(
                    TAG,
                    "onBillingSetupFinished: ${billingResult.responseCode}, ${billingResult.debugMessage}"
                )
                val isSuccess = BillingResultChecker.isSuccess(billingResult)
                if (isSuccess) {
                    // 服务连接状态正常.
                    connected = true
                    onCallbackSuccess.invoke()
                } else {
                    // 服务连接状态错误
                    onConnectionFailed.invoke(
                        billingResult.responseCode,
                        billingResult.debugMessage
                    )
                }
            }
        })
    }

    override fun onCleared() {
        // The connection is ended only when the client is ready, and the activity reference is
        // dropped so no later SKU callback can launch a flow.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
        activityRef?.clear()
        activityRef = null
    }

    /**
     * A successful update sends each purchase through handlePurchase. Anything else, including a
     * cancel, emits the code with describeBillingError text and logs the end of step 3; for
     * example, OK with a null list emits code 0 and "unknown".
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // 如果有购买成功的商品, 则等待后端验证, 并发货.
        // 如果没有购买的商品, 则失败给页面.
        if (BillingResultChecker.isSuccess(billingResult) && !purchases.isNullOrEmpty()) {
            reportActionState(3)
            purchases.forEach { handlePurchase(it) }
        } else {
            emitError(
                billingResult.responseCode, describeBillingError(billingResult.responseCode)
            )
            reportBillingResult(3, billingResult)
        }
    }

    /**
     * Maps a billing response code to fixed English text for the UI; any code not listed, OK among
     * them, becomes "unknown".
     */
    private fun describeBillingError(errorCode: Int): String {
        return when (errorCode) {
            BillingResponseCode.ERROR -> "Fatal error during the API action."
            BillingResponseCode.SERVICE_TIMEOUT ->
                "The request has reached the maximum timeout before Google Play responds."
            BillingResponseCode.ITEM_NOT_OWNED -> "Failure to consume since item is not owned."
            BillingResponseCode.ITEM_ALREADY_OWNED ->
                "Failure to purchase since item is already owned."
            BillingResponseCode.FEATURE_NOT_SUPPORTED ->
                "Requested feature is not supported by Play Store on the current device."
            BillingResponseCode.SERVICE_DISCONNECTED ->
                "Play Store service is not connected now - potentially transient state."
            BillingResponseCode.USER_CANCELED -> "User pressed back or canceled a dialog."
            BillingResponseCode.BILLING_UNAVAILABLE ->
                "Billing API version is not supported for the type requested."
            BillingResponseCode.ITEM_UNAVAILABLE ->
                "Requested product is not available for purchase."
            BillingResponseCode.DEVELOPER_ERROR ->
                "Invalid arguments provided to the API."
            BillingResponseCode.SERVICE_UNAVAILABLE ->
                "Network connection is down."
            else -> "unknown"
        }
    }

    /**
     * Falls back to "-1" when no params were stored or their orderId is null, so every log entry
     * has a key.
     */
    private fun getOrderId(): String {
        val params = purchaseParams
        if (params != null) {
            val orderId = params.orderId
            if (orderId != null) {
                return orderId
            }
        }
        return "-1"
    }

    private fun emitPurchaseResult(result: PurchaseResult) {
        _purchaseResult.value = result
    }

    private fun emitError(code: Int, message: String) {
        emitPurchaseResult(PurchaseResult(code = code, message = message))
    }

    /**
     * Integer division turns originalPriceAmountMicros into whole units and drops fractions, so
     * 4,990,000 micros gives 4. Without cached SKU details the generic success result is emitted.
     */
    private fun emitProductPrice() {
        val skuDetail = this.skuDetails
        emitPurchaseResult(
            if (skuDetail == null) {
                PurchaseResult.getSuccess()
            } else {
                PurchaseResult(
                    code = 0,
                    message = "success",
                    amount = (skuDetail.originalPriceAmountMicros / 1000000).toInt(),
                    currencyCode = skuDetail.priceCurrencyCode
                )
            }
        )
    }

    /**
     * Runs the request at once when connected; otherwise it runs from onBillingSetupFinished, or
     * is skipped when errorHandler reports the failure.
     */
    private fun runWhenConnected(request: () -> Unit) {
        if (connected) {
            request()
        } else {
            startBillingConnection(errorHandler, request)
        }
    }

    /**
     * Server failures keep the server's own code and message in the log.
     */
    private fun reportFailure(actionId: Int, error: ApiResult.Failure) {
        reportAction(actionId, error.code, error.message)
    }

    /**
     * Ends a step for a billing failure; for example, USER_CANCELED is logged as -1 with a fixed
     * message, and unmapped codes keep their value and the debug message.
     */
    private fun reportBillingResult(actionId: Int, result: BillingResult) {
        // 日志码: 服务断开记为 1, 用户取消记为 -1
        val code =
            when (result.responseCode) {
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> 1
                BillingClient.BillingResponseCode.USER_CANCELED -> -1
                else -> result.responseCode
            }
        val message =
            if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                "用户取消支付"
            } else {
                result.debugMessage
            }
        reportAction(actionId, code, message)
    }

    /**
     * Every failure path ends here, writing a step end entry under getOrderId.
     */
    private fun reportAction(actionId: Int, code: Int, message: String) {
        ActionLogger.logEnd(
            orderId = getOrderId(),
            entry = ActionLogEntry(
                actionId = actionId,
                detail = ActionLogDetail(callbackCode = code, callbackMessage = message)
            )
        )
    }

    /**
     * Progress entries carry detail from ActionLogDetailFactory.create(); end is true only at the
     * last step, 4 for subscriptions and 6 for one-time items.
     */
    private fun reportActionState(actionId: Int, end: Boolean = false) {
        val entry =
            ActionLogEntry(actionId = actionId, detail = ActionLogDetailFactory.create())
        val orderId = getOrderId()
        if (end) {
            ActionLogger.logEnd(orderId, entry = entry)
        } else {
            ActionLogger.logStart(orderId, entry = entry)
        }
    }
}
