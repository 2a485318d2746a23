/*
 * Drives in-app payments end to end. Each test launches and logs in through AppHost, sends Unity's
 * SDK_PAY key with a JSON order, and lets the SDK talk to host.server and PlayStoreStandIn until
 * the game's EventReceiver hears an outcome. watch() records those outcomes in events and each
 * PaymentActivity creation in opened. Assertions then compare the game's view with the server
 * requests, owned purchases and analytics events left behind. Products must be added, and a
 * purchase armed, on PlayStoreStandIn before pay() for the store step to succeed.
 */
package com.dranemex.pay

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.android.billingclient.api.PlayStoreStandIn
import com.appsflyer.AppsFlyerLib
import com.dranemex.host.AppHost
import com.dranemex.host.GameTestRunner
import com.google.firebase.analytics.FirebaseAnalytics
import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.internal.ui.purchase.PaymentActivity
import com.valmelor.global.gamesdk.internal.ui.purchase.log.ActionLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(GameTestRunner::class)
class PaymentTest {
    private val host = AppHost()
    /**
     * Outcome strings, either "succeed" or "failed: " plus the debug message. Each test runs on a
     * new instance, so list equality counts every outcome heard after watch().
     */
    private val events = ArrayList<String>()
    private val opened = ArrayList<String>()

    @After
    fun tearDown() = host.close()

    @Test
    fun payFromTheStartOpensThePaymentScreenAndEndsUnpaid() {
        start()
        pay("u1")
        assertEquals(listOf("PaymentActivity"), opened)
        assertNull(host.find<PaymentActivity>())
        assertEquals(listOf("failed: Requested products are not available"), events)
        assertEquals("gems_100", host.server.last("pay/order")!!.params["good_id"])
        assertNull(host.server.last("pay/verify"))
    }

    @Test
    fun paidInappPurchaseIsOrderedVerifiedConsumedDeliveredAndReported() {
        start()
        PlayStoreStandIn.addProduct("gems_100", "inapp", 4990000, "USD")
        PlayStoreStandIn.armPurchase()
        pay("i1")
        assertEquals(listOf("succeed"), events)
        val order = host.server.last("pay/order")!!.params
        // The order carries the ids given in json(). extradata is the server id and the order id
        // joined with a comma, here "s1,i1".
        assertEquals(listOf("i1", "r1", "s1", "S1", "Gems", "s1,i1"),
            listOf("order_id", "role_id", "server_id", "servername", "goods_name", "extradata").map { order[it] })
        // The trade_sn sent to verify is the one ActionLogger keeps for order i1 and the one the
        // server marks delivered, which ties the three steps to one trade.
        val tradeSn = host.server.last("pay/verify")!!.params["trade_sn"]!!
        assertEquals(tradeSn, ActionLogger.getLogs("i1").tradeSn)
        assertTrue(host.server.isDelivered(tradeSn))
        assertTrue(PlayStoreStandIn.getOwnedPurchases().isEmpty())
        val af = AppsFlyerLib.getInstance().loggedEvents.last { it.name == "af_purchase" }
        // Revenue is the whole-unit part of the micro price: 4,990,000 micros is 4.99, which
        // AppsFlyer gets as 4 and Firebase as 4.0.
        assertEquals(mapOf("af_revenue" to 4, "af_currency" to "USD"), af.values)
        val fb = FirebaseAnalytics.getInstance(host.app).loggedEvents.last { it.name == "purchase" }
        assertEquals(4.0, fb.params.getDouble("value"), 0.0)
        assertEquals("USD", fb.params.getString("currency"))
    }

    @Test
    fun subscriptionIsVerifiedAsSubscriptionAndNotConsumed() {
        start()
        PlayStoreStandIn.addProduct("vip_month", "subs", 9990000, "EUR")
        PlayStoreStandIn.armPurchase()
        // productType 9 with a subs product takes the subscription path. It goes to
        // pay/verifySubscription instead of pay/verify and sends no pay/deliver, and the purchase
        // stays owned because it is not consumed.
        pay("s1", productType = 9, sku = "vip_month")
        assertEquals(listOf("succeed"), events)
        assertNotNull(host.server.last("pay/verifySubscription"))
        assertNull(host.server.last("pay/verify"))
        assertNull(host.server.last("pay/deliver"))
        assertEquals(listOf("vip_month"), PlayStoreStandIn.getOwnedPurchases().map { it.sku })
        val af = AppsFlyerLib.getInstance().loggedEvents.last { it.name == "af_purchase" }
        assertEquals(mapOf("af_revenue" to 9, "af_currency" to "EUR"), af.values)
    }

    @Test
    fun everyFailureBranchFinishesWithItsFailureReported() {
        start()
        PlayStoreStandIn.addProduct("gems_100", "inapp", 4990000, "USD")
        host.server.refuseOrders(true)
        pay("f1")
        // A refused order shows a toast and passes the SDK's own order-failure text to the game.
        assertEquals("Could not place the order.", host.toasts.last())
        assertEquals("failed: 下单失败，检查商品ID是否正确", events.last())
        assertNull(host.server.last("pay/verify"))

        host.server.refuseOrders(false)
        pay("f2")
        assertEquals("failed: User pressed back or canceled a dialog.", events.last())
        assertNull(host.server.last("pay/verify"))

        host.server.refuseDelivery(true)
        PlayStoreStandIn.armPurchase()
        pay("f3")
        assertEquals("failed: Delivery refused", events.last())
        assertFalse(host.server.isDelivered(host.server.last("pay/verify")!!.params["trade_sn"]))

        host.server.refuseVerification(true)
        PlayStoreStandIn.armPurchase()
        pay("f4")
        assertEquals("failed: Verification failed", events.last())
        assertEquals(1, PlayStoreStandIn.getOwnedPurchases().size)
        // Each pay() opened the screen once and reported once, and no screen is left open.
        assertEquals(4, events.size)
        assertEquals(4, opened.size)
        assertNull(host.find<PaymentActivity>())
    }

    @Test
    fun unconsumedPurchaseIsReconsumedAndReportedBeforeTheNewOrder() {
        start()
        PlayStoreStandIn.addProduct("gems_100", "inapp", 4990000, "USD")
        val old = PlayStoreStandIn.addOwnedPurchase("gems_100")
        PlayStoreStandIn.armPurchase()
        pay("c1")
        assertEquals(old.purchaseToken, awaitRequest("pay/replenish")!!.params["purchaseToken"])
        assertEquals(listOf("succeed"), events)
        assertTrue(host.server.isDelivered(host.server.last("pay/verify")!!.params["trade_sn"]))
        assertTrue(PlayStoreStandIn.getOwnedPurchases().isEmpty())
    }

    @Test
    fun compensatorConsumesAnOwnedPurchaseAfterLoginAndNotifiesTheServer() {
        host.launch()
        val owned = PlayStoreStandIn.addOwnedPurchase("gems_100")
        host.settle(2)
        assertEquals(1, PlayStoreStandIn.getOwnedPurchases().size)
        host.login()
        assertEquals(owned.purchaseToken, awaitRequest("pay/notifyDelivery")!!.params["purchaseToken"])
        assertTrue(PlayStoreStandIn.getOwnedPurchases().isEmpty())
    }

    @Test
    fun nothingIsLaunchedWhenLoggedOutOrGivenBadParams() {
        host.launch()
        watch()
        pay("b1")
        assertThrows(IllegalArgumentException::class.java) {
            GameSdk.launchPurchase(PurchaseParams.Build("gems_100").setProductName("").setOrderId("b2")
                .setRoleId("r1").setServerId("s1").setServerName("S1").build())
        }
        host.login()
        host.call("SDK_PAY", "not json")
        host.call("SDK_PAY", json("b3").replace("\"sdkProductId\":\"gems_100\"", "\"x\":1"))
        host.settle(1)
        assertTrue(opened.isEmpty())
        assertTrue(events.isEmpty())
        assertNull(host.server.last("pay/order"))
    }

    private fun start() {
        // Login happens before watch(), so no login events are recorded.
        host.launch().login()
        host.settle(2)
        watch()
    }

    private fun watch() {
        GameSdk.registerEventReceiver(object : EventReceiver {
            override fun onLoginSucceed(userInfo: UserInfo) {}
            override fun onLoginFailed() {}
            override fun onLogout() {}
            override fun onExitGame() {}
            override fun onPurchaseFailed(debugMessage: String) { events.add("failed: $debugMessage") }
            override fun onPurchaseSucceed() { events.add("succeed") }
        })
        host.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) {
                if (activity is PaymentActivity) opened.add(activity.javaClass.simpleName)
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun json(orderId: String, productType: Int = 1, sku: String = "gems_100") =
        """{"userId":1,"roleId":"r1","roleName":"n","roleLevel":3,"serverId":"s1","serverName":"S1","vipLevel":0,""" +
            """"currentGold":0,"createTime":0,"orderId":"$orderId","productName":"Gems","productDesc":"d",""" +
            """"productType":$productType,"sdkProductId":"$sku"}"""

    /** SDK_PAY, then lets the server round trips finish until the game hears the outcome. */
    private fun pay(orderId: String, productType: Int = 1, sku: String = "gems_100") {
        val (heard, seen) = events.size to opened.size
        host.call("SDK_PAY", json(orderId, productType, sku))
        // Settles at most 40 times, and only while the screen has opened and no new outcome has
        // arrived. If no screen opened, it does not settle at all.
        repeat(40) { if (events.size == heard && opened.size > seen) host.settle() }
    }

    /**
     * Returns the last request to path, settling between checks for up to 40 tries, or null if
     * none arrived.
     */
    private fun awaitRequest(path: String) =
        (0 until 40).firstNotNullOfOrNull { host.server.last(path) ?: run { host.settle(); null } }
}
