/*
 * Runs the third-party bind flow for BindAccountFragment and survives configuration changes. Each
 * provider gets one sign-in helper, created on first use, whose listener either starts a backend
 * login or reports a failure. A successful sign-in is sent to the server inside viewModelScope,
 * and the response is parsed into an ApiResult that is published on loginResult. On success, the
 * cached profile is updated before the result is published. A failed provider sign-in publishes
 * false on loadingState instead.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.cache.AppCache
import com.valmelor.global.gamesdk.internal.thirdparty.FacebookSignIn
import com.valmelor.global.gamesdk.internal.thirdparty.GoogleSignInImpl
import com.valmelor.global.gamesdk.internal.thirdparty.ThirdPartySignIn
import com.valmelor.global.gamesdk.internal.ui.MutableLiveState
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.ApiResultMapper
import com.valmelor.global.gamesdk.proguard.network.ResponseParser
import com.valmelor.global.gamesdk.proguard.social.ThirdPartyUser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BindAccountViewModel : ViewModel() {
    /**
     * Each helper is created on its provider's first login attempt and reused for later taps and
     * forwarded activity results.
     */
    private var googleLogin: GoogleSignInImpl? = null
    private var facebookLogin: FacebookSignIn? = null

    private val _loadingState = MutableLiveState<Boolean>()
    private val _loginResult = MutableLiveState<ApiResult<*>>()

    val loadingState: LiveData<Boolean>
        get() = _loadingState

    val loginResult: LiveData<ApiResult<*>>
        get() = _loginResult

    /**
     * Launched in viewModelScope, so a request still running when the view model is cleared is
     * cancelled.
     */
    private fun performLogin(user: ThirdPartyUser): Job = viewModelScope.launch {
        // Both branches produce an ApiResult, so every attempt publishes exactly one value, on the
        // main thread that viewModelScope uses.
        _loginResult.setValue(try {
            val response = ApiClient.getApiService().thirdPartyLogin(
                user.identifier, user.displayName, user.emailAddress, user.provider
            )
            val result = ResponseParser.parse(response)
            if (result is ApiResult.Success) {
                // The profile is updated before the value is posted, so observers that react to
                // Success already see the new binding in the cache.
                recordLoginType(user)
            }
            result
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine really stops rather than being reported as
            // a failed login.
            if (e is CancellationException) throw e
            e.printStackTrace()
            // Any other error, such as a network or parsing failure, is turned into an ApiResult
            // for the observer.
            ApiResultMapper.fromException(e)
        })
    }

    private fun recordLoginType(user: ThirdPartyUser) {
        // This is only reached after a successful login and needs a cached profile, or the !!
        // throws.
        val profile = AppCache.userProfile!!
        // "gg" marks a Google account; any other provider is taken as Facebook.
        if (user.provider == "gg") {
            profile.accountBindings.google.record(1)
        } else {
            profile.accountBindings.facebook.record(1)
        }
    }

    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A helper that has not been created yet is skipped by the safe call.
        googleLogin?.onActivityResult(requestCode, resultCode, data)
        facebookLogin?.onActivityResult(requestCode, resultCode, data)
    }

    fun loginWithFacebook(fragment: Fragment) {
        // The listener is attached only once, when the helper is created, so repeated taps reuse
        // it without stacking listeners.
        if (facebookLogin == null) {
            facebookLogin = FacebookSignIn()
            facebookLogin!!.setListener(object : ThirdPartySignIn.SignInListener {
                override fun onSuccess(user: ThirdPartyUser) {
                    performLogin(user)
                }

                override fun onFailure() {
                    _loadingState.setValue(false)
                }
            })
        }
        facebookLogin!!.startLogin(fragment)
    }

    fun loginWithGoogle(fragment: Fragment) {
        // Follows the same lazy setup as the Facebook path, so each provider's result routing
        // stays independent.
        if (googleLogin == null) {
            googleLogin = GoogleSignInImpl()
            googleLogin!!.setListener(object : ThirdPartySignIn.SignInListener {
                override fun onSuccess(user: ThirdPartyUser) {
                    performLogin(user)
                }

                override fun onFailure() {
                    _loadingState.setValue(false)
                }
            })
        }
        googleLogin!!.startLogin(fragment)
    }
}
