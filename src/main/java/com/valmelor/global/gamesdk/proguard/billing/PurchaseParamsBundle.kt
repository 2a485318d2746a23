/*
 * Converts PurchaseParams to and from a Bundle under fixed keys, which both functions must share
 * exactly. Strings, including nulls, pass through unchanged.
 */
package com.valmelor.global.gamesdk.proguard.billing

import android.os.Bundle
import com.valmelor.global.gamesdk.PurchaseParams

/**
 * Carries PurchaseParams in an Intent extra.
 */
fun PurchaseParams.toBundle(): Bundle = Bundle().apply {
    putString("productId", productId)
    putString("productName", productName)
    // The enum is stored by name, e.g. "INAPP", and toPurchaseParams turns it back with valueOf.
    putString("skuType", skuType.name)
    putString("orderId", orderId)
    putString("roleId", roleId)
    putString("serverId", serverId)
    putString("serverName", serverName)
    putString("payCallbackUrl", payCallbackUrl)
    putString("payload", payload)
}

/**
 * A missing skuType key throws NullPointerException at !!, and an unknown name throws
 * IllegalArgumentException from valueOf.
 */
fun Bundle.toPurchaseParams(): PurchaseParams = PurchaseParams.Build(getString("productId"))
    .setProductName(getString("productName"))
    .setSkuType(PurchaseParams.SkuType.valueOf(getString("skuType")!!))
    .setOrderId(getString("orderId"))
    .setRoleId(getString("roleId"))
    .setServerId(getString("serverId"))
    .setServerName(getString("serverName"))
    .setPayCallbackUrl(getString("payCallbackUrl"))
    .setPayload(getString("payload"))
    .build()
