package com.valmelor.global.gamesdk.internal.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * A button that cannot be pressed again while its request runs.
 */
class LoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Button(context, attrs) {

    fun startLoading() {
        isEnabled = false
    }

    fun stopLoading() {
        isEnabled = true
    }
}
