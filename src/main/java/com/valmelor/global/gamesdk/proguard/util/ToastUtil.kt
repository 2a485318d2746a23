/*
 * Shows short toasts from a context or a fragment, by string resource or by text. The fragment
 * forms and extensions use requireContext, so calling them on a detached fragment throws.
 */
package com.valmelor.global.gamesdk.proguard.util

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment

object ToastUtil {

    fun show(context: Context, resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    fun showToast(fragment: Fragment, resId: Int) {
        show(fragment.requireContext(), resId)
    }

    fun showToast(fragment: Fragment, message: String) {
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}

/**
 * Shorthand so a fragment can call showToast(resId) directly.
 */
fun Fragment.showToast(resId: Int) = ToastUtil.showToast(this, resId)

/**
 * Shows the error's message, or nothing when there is none.
 */
fun Fragment.showToast(throwable: Throwable?) {
    throwable?.message?.let { ToastUtil.showToast(this, it) }
}
