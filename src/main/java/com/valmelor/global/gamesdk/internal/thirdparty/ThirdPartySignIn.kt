/*
 * Base class for third-party sign-ins: subclasses start a login from either fragment type, receive
 * activity results, and report the outcome through notifySuccess or notifyFailure to the single
 * listener held here.
 */
package com.valmelor.global.gamesdk.internal.thirdparty

import android.app.Fragment
import android.content.Intent
import com.valmelor.global.gamesdk.proguard.social.ThirdPartyUser

abstract class ThirdPartySignIn {

    interface SignInListener {

        fun onSuccess(user: ThirdPartyUser)

        fun onFailure()
    }

    /**
     * Only one listener is held, and setListener replaces it. While it is null, outcomes are
     * silently dropped.
     */
    private var listener: SignInListener? = null

    protected fun notifyFailure() {
        listener?.onFailure()
    }

    abstract fun startLogin(fragment: Fragment)
    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    abstract fun startLogin(fragment: androidx.fragment.app.Fragment)

    fun setListener(listener: SignInListener) {
        this.listener = listener
    }

    protected fun notifySuccess(user: ThirdPartyUser) {
        listener?.onSuccess(user)
    }

    open fun clearListener() {
        listener = null
    }
}
