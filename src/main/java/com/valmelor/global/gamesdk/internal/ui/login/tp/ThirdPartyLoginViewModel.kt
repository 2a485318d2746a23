/*
 * Runs Google or Facebook sign-in and exchanges the returned third-party user for a server
 * profile. Each provider helper is created on first use, gets a listener once and is then reused.
 * The listener's failure sets loginStatus, while success launches a coroutine whose API result
 * lands in loginResult. The host must forward onActivityResult through handleActivityResult so the
 * helpers can complete, and onCleared detaches them.
 */
package com.valmelor.global.gamesdk.internal.ui.login.tp

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valmelor.global.gamesdk.internal.api.ApiClient
import com.valmelor.global.gamesdk.internal.thirdparty.FacebookSignIn
import com.valmelor.global.gamesdk.internal.thirdparty.GoogleSignInImpl
import com.valmelor.global.gamesdk.internal.thirdparty.ThirdPartySignIn
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.map
import com.valmelor.global.gamesdk.proguard.network.parse
import com.valmelor.global.gamesdk.proguard.session.UserProfileWrapper
import com.valmelor.global.gamesdk.proguard.social.ThirdPartyUser
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ThirdPartyLoginViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

        private const val TAG = "ThirdPartyLoginViewMode"
    }

    /**
     * Created on the first loginWithGoogle call and kept for later attempts; it is dropped in
     * onCleared.
     */
    private var googleLogin: GoogleSignInImpl? = null

    private var facebookLogin: FacebookSignIn? = null

    // true when the Google or Facebook sign-in fails.
    private val _loginStatus = MutableLiveData<Boolean>()

    private val _loginResult = MutableLiveData<ApiResult<UserProfileWrapper>>()

    val loginStatus: LiveData<Boolean>
        get() = _loginStatus

    val loginResult: LiveData<ApiResult<UserProfileWrapper>>
        get() = _loginResult

    /**
     * Helpers not yet created are skipped, so results arriving before any login call are ignored.
     */
    fun handleActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        googleLogin?.onActivityResult(reqCode, resultCode, data)
        facebookLogin?.onActivityResult(reqCode, resultCode, data)
    }

    /**
     * Only the first call creates the helper and its listener, and every call starts a new sign-in
     * on the existing instance.
     */
    fun loginWithFacebook(fragment: Fragment) {
        if (facebookLogin == null) {
            facebookLogin = FacebookSignIn()
            facebookLogin?.setListener(object : ThirdPartySignIn.SignInListener {
                override fun onSuccess(user: ThirdPartyUser) {
                    Log.d(TAG, "Facebook sign in success. user=$user")
                    requestThirdPartyLogin(user)
                }

                override fun onFailure() {
                    Log.e(TAG, "Facebook sign in failed.")
                    // Assigning value directly requires this callback to run on the main thread.
                    _loginStatus.value = true
                }
            })
        }
        facebookLogin!!.startLogin(fragment)
    }

    fun loginWithGoogle(fragment: Fragment) {
        if (googleLogin == null) {
            googleLogin = GoogleSignInImpl()
            googleLogin?.setListener(object : ThirdPartySignIn.SignInListener {
                override fun onSuccess(user: ThirdPartyUser) {
                    Log.d(TAG, "Google sign in success. user=$user")
                    requestThirdPartyLogin(user)
                }

                override fun onFailure() {
                    Log.e(TAG, "Google sign in failed.")
                    _loginStatus.value = true
                }
            })
        }
        googleLogin!!.startLogin(fragment)
    }

    /**
     * The coroutine runs in viewModelScope, so it is cancelled when the view model is cleared. A
     * Success is rewrapped with the provider code, which the fragment uses to name the platform,
     * while a Failure passes through unchanged. Any thrown exception is printed and converted by
     * map into the result that is posted.
     */
    private fun requestThirdPartyLogin(user: ThirdPartyUser): Job = viewModelScope.launch {
        _loginResult.value = try {
            val result = ApiClient
                .getApiService()
                .thirdPartyLogin(user.identifier, user.displayName, user.emailAddress, user.provider)
                .parse()
            when (result) {
                is ApiResult.Success -> ApiResult.Success(UserProfileWrapper(user.provider, result.data))
                is ApiResult.Failure -> result
            }
        } catch (e: Exception) {
            e.printStackTrace()
            e.map()
        }
    }

    /**
     * Releasing both helpers drops their listeners, which capture this view model, so they cannot
     * post results into a cleared instance.
     */
    override fun onCleared() {
        googleLogin?.clearListener()
        googleLogin = null
        facebookLogin?.onCancel()
        facebookLogin = null
    }
}
