package com.valmelor.global.gamesdk.internal.data.model

data class RegionInfo(val id: String, val code: String) {
    companion object {
        /**
         * Used when the server cannot tell the region.
         */
        fun default() = RegionInfo("1", "US")
    }
}
