package com.valmelor.global.gamesdk.proguard.model

/**
 * Play time the server has counted for the session so far, in seconds.
 */
data class DurationReportResult(val total: Int)
