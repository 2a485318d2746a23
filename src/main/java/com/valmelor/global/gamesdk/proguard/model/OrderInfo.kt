package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

/**
 * A server order: tradeSn is the server's trade number, goodId the product it sells.
 */
data class OrderInfo(
    @SerializedName("trade_sn") val tradeSn: String,
    @SerializedName("good_id") val goodId: String
)
