/*
 * Converts dp to whole pixels: 10dp at density 2.625 gives 26.
 */
package com.valmelor.global.gamesdk.util

import android.content.res.Resources

object DisplayUtil {

    fun dp2px(dp: Int): Int {
        val density = Resources.getSystem().displayMetrics.density
        return Math.round(dp * density)
    }
}
