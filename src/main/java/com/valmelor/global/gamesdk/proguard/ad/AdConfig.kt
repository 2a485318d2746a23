package com.valmelor.global.gamesdk.proguard.ad

import com.google.gson.annotations.SerializedName

/**
 * platform is the preferred AdPlatform value; a null unit id skips that platform's loader.
 */
data class AdConfig(
    val platform: Int,
    @SerializedName("google_unit_id") val googleUnitId: String?,
    @SerializedName("facebook_unit_id") val facebookUnitId: String?
)
