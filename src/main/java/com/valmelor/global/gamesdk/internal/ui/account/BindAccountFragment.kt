/*
 * Lets the user bind a Google or Facebook account to the cached user profile. Each button shows
 * its own progress wheel and starts sign-in through BindAccountViewModel. Outcomes come back
 * through two LiveData streams that are observed with the view lifecycle. Any outcome hides both
 * wheels. Activity results are passed on to the view model so the sign-in helpers can finish their
 * flows.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.cache.AppCache
import com.valmelor.global.gamesdk.internal.stats.StatsReporter
import com.valmelor.global.gamesdk.internal.ui.widget.ProgressWheel
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.util.ToastUtil

class BindAccountFragment : Fragment(R.layout.fragment_bind_account) {
    /**
     * The wheels are nullable because they are held only while the view exists. They are set in
     * onViewCreated and cleared in onDestroyView.
     */
    private var googleLoadingWheel: ProgressWheel? = null
    private var facebookLoadingWheel: ProgressWheel? = null

    private val viewModel: BindAccountViewModel by viewModels()

    private fun onGoogleLoginClick(view: View) {
        googleLoadingWheel?.setVisibility(View.VISIBLE)
        viewModel.loginWithGoogle(this)
    }

    private fun onFacebookLoginClick(view: View) {
        facebookLoadingWheel?.setVisibility(View.VISIBLE)
        viewModel.loginWithFacebook(this)
    }

    /**
     * Triggered by loadingState, which the view model sets to false only when a provider sign-in
     * fails. The value itself is not read.
     */
    private fun onLoginError(failed: Boolean) {
        hideLoadingWheels()
        ToastUtil.showToast(this, R.string.tp_login_error_normal)
    }

    /**
     * Each server attempt ends here. Success shows a toast, closes the whole account center and
     * reports the bind. Failure shows the server's message, and the user stays on this screen.
     */
    private fun onLoginResult(result: ApiResult<*>) {
        hideLoadingWheels()
        when (result) {
            is ApiResult.Success -> {
                ToastUtil.showToast(this, R.string.bind_succeed)
                requireActivity().finish()
                StatsReporter.reportBehavior(StatsReporter.Behavior.THIRD_PARTY_BIND)
            }
            is ApiResult.Failure -> {
                ToastUtil.showToast(this, result.message)
            }
        }
    }

    private fun hideLoadingWheels() {
        googleLoadingWheel?.setVisibility(View.GONE)
        facebookLoadingWheel?.setVisibility(View.GONE)
    }

    /**
     * The fragment receives the sign-in activity's result. The view model passes it to whichever
     * sign-in helpers already exist.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.forwardActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the view references stops the fragment from holding a destroyed view while it
        // sits on the back stack.
        googleLoadingWheel = null
        facebookLoadingWheel = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.bind_thirdparty_account)

        // A cached user profile is required here. If it is null, the !! throws and the screen
        // fails to open.
        val profile = AppCache.userProfile!!
        val loginWithGoogle = view.findViewById<ImageButton>(R.id.login_with_google)
        val loginWithFacebook = view.findViewById<ImageButton>(R.id.login_with_facebook)
        // An already bound provider cannot be bound again.
        loginWithGoogle.isEnabled = !profile.accountBindings.google.isBound()
        loginWithFacebook.isEnabled = !profile.accountBindings.facebook.isBound()
        loginWithGoogle.setOnClickListener { onGoogleLoginClick(it) }
        loginWithFacebook.setOnClickListener { onFacebookLoginClick(it) }

        googleLoadingWheel = view.findViewById(R.id.google_login_loading)

        facebookLoadingWheel = view.findViewById(R.id.facebook_login_loading)
        // Only the Facebook wheel is recoloured. The Google wheel keeps its layout colour.
        facebookLoadingWheel?.setBarColor(Color.WHITE)

        // Tying the observers to viewLifecycleOwner means callbacks arrive only while the wheels
        // are attached. A new view also registers fresh observers rather than adding to old ones.
        viewModel.loadingState.observe(viewLifecycleOwner, ::onLoginError)
        viewModel.loginResult.observe(viewLifecycleOwner, ::onLoginResult)
    }

    companion object {
        fun create(): BindAccountFragment {
            return BindAccountFragment()
        }
    }
}
