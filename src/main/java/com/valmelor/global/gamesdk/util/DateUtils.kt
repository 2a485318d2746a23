package com.valmelor.global.gamesdk.util

import java.util.Calendar

object DateUtils {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * Whole calendar days between the local dates of the two times, e.g. yesterday 23:00 and
     * today 01:00 give 1.
     */
    fun daysBetween(startMillis: Long, endMillis: Long): Int {
        val start = startOfDay(startMillis)
        val end = startOfDay(endMillis)
        // Rounded, since a day across a daylight-saving change is not exactly 24 hours.
        return Math.round((end - start).toDouble() / DAY_MILLIS).toInt()
    }

    /**
     * registerTime is in epoch seconds; true when it falls on today's local date.
     */
    fun isFirstDay(registerTime: Int): Boolean {
        if (registerTime <= 0) {
            return false
        }
        return daysBetween(registerTime * 1000L, System.currentTimeMillis()) == 0
    }

    private fun startOfDay(millis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }
}
