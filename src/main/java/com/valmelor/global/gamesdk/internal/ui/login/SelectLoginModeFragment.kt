/*
 * Presents the login choices and routes each one: the Google and Facebook buttons show a loading
 * wheel and start sign-in through a fragment-scoped ThirdPartyLoginViewModel, while the account
 * button only dismisses through the activity-scoped LoginViewModel. Activity results are forwarded
 * into the third-party view model, which reports back through two LiveData streams observed on the
 * view lifecycle. A server result hides the wheels and either toasts the error or posts a
 * LoginSuccessEvent and records a stats behavior.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.stats.StatsReporter
import com.valmelor.global.gamesdk.internal.stats.StatsReporter.Behavior
import com.valmelor.global.gamesdk.internal.ui.login.tp.ThirdPartyLoginViewModel
import com.valmelor.global.gamesdk.internal.ui.widget.ProgressWheel
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.util.showToast
import com.valmelor.global.gamesdk.proguard.login.LoginSuccessEvent
import com.valmelor.global.gamesdk.proguard.login.LoginViewModel
import com.valmelor.global.gamesdk.proguard.session.UserProfileWrapper

internal class SelectLoginModeFragment : Fragment(R.layout.fragment_select_login_mode) {

    companion object Factory {

        fun newInstance(): SelectLoginModeFragment {
            return SelectLoginModeFragment()
        }
    }

    /**
     * Scoped to the host activity, so the dismiss and postLoginEvent calls reach every observer of
     * that activity's LoginViewModel, not just this fragment.
     */
    private val loginViewModel by activityViewModels<LoginViewModel>()

    /**
     * Scoped to this fragment, so its sign-in helpers and stored results last as long as this
     * fragment instance; a new instance gets a fresh view model.
     */
    private val thirdPartyViewModel by viewModels<ThirdPartyLoginViewModel>()

    /**
     * Nullable because the layout may lack the view, and cleared in onDestroyView so the fragment
     * does not hold the destroyed view hierarchy.
     */
    private var googleLoadingWheel: ProgressWheel? = null

    private var facebookLoadingWheel: ProgressWheel? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val googleLogin = view.findViewById<ImageButton>(R.id.login_with_google)
        googleLogin?.setOnClickListener(::onGoogleLoginClick)
        googleLoadingWheel = view.findViewById(R.id.google_login_loading)

        val facebookLogin = view.findViewById<ImageButton>(R.id.login_with_facebook)
        facebookLogin?.setOnClickListener(::onFacebookLoginClick)
        facebookLoadingWheel = view.findViewById(R.id.facebook_login_loading)
        facebookLoadingWheel?.barColor = Color.WHITE

        // The double-bang makes the account button mandatory: a layout without this id throws
        // here, whereas the two social buttons are optional.
        val accountLogin = view.findViewById<View>(R.id.login_with_account)!!
        accountLogin.setOnClickListener(::onAccountLoginClick)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both observers are bound to viewLifecycleOwner, which exists only once the view is
        // created, and they detach when the view is destroyed; a newly attached observer receives
        // the last stored value at once.
        thirdPartyViewModel.loginStatus.observe(viewLifecycleOwner, ::onLoginFailed)
        thirdPartyViewModel.loginResult.observe(viewLifecycleOwner, ::onLoginResult)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result is passed on unfiltered, and the view model hands it to whichever sign-in
        // helpers it has created.
        thirdPartyViewModel.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        googleLoadingWheel = null
        facebookLoadingWheel = null
    }

    private fun onAccountLoginClick(v: View) {
        loginViewModel.dismiss()
    }

    private fun onGoogleLoginClick(v: View) {
        // The wheel stays visible until loginStatus or loginResult emits, since only their
        // handlers hide it.
        googleLoadingWheel?.visibility = View.VISIBLE
        thirdPartyViewModel.loginWithGoogle(this)
    }

    private fun onFacebookLoginClick(v: View) {
        facebookLoadingWheel?.visibility = View.VISIBLE
        thirdPartyViewModel.loginWithFacebook(this)
    }

    /**
     * Both wheels are hidden because the fragment does not track which provider started the
     * attempt.
     */
    private fun hideLoadingWheels() {
        googleLoadingWheel?.visibility = View.GONE
        facebookLoadingWheel?.visibility = View.GONE
    }

    /**
     * For a success, the provider code is mapped to a display name (for example "fb" becomes
     * "Facebook", and any unrecognised code becomes "Unknown"), then the event is posted before
     * the stats report.
     */
    private fun onLoginResult(result: ApiResult<UserProfileWrapper>) {
        hideLoadingWheels()
        when (result) {
            is ApiResult.Failure -> {
                showToast(result.throwable)
            }
            is ApiResult.Success -> {
                val platform = result.data.platform
                val profile = result.data.userProfile
                val newUser = profile.isNewUser
                val platformName = when (platform) {
                    "gg" -> "Goolge"
                    "fb" -> "Facebook"
                    else -> "Unknown"
                }
                loginViewModel.postLoginEvent(
                    LoginSuccessEvent(profile, newUser, platformName, true)
                )
                StatsReporter.reportBehavior(Behavior.THIRD_PARTY_LOGIN)
            }
        }
    }

    /**
     * Runs when provider sign-in fails before any server request, so it shows a fixed message
     * instead of a throwable.
     */
    private fun onLoginFailed(isFailed: Boolean) {
        hideLoadingWheels()
        showToast(R.string.tp_login_error_normal)
    }
}
