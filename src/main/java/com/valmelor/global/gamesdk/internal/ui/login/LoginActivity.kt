/*
 * Hosts the login flow. It starts on SelectLoginModeFragment and swaps in AccountLoginFragment
 * when the shared LoginViewModel's dismissSignal emits. On a loginEvent it hands the profile to
 * SdkCore and closes. The fragments share this activity's LoginViewModel instance, which is how
 * their events reach it.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.SdkCore
import com.valmelor.global.gamesdk.proguard.log.Logger
import com.valmelor.global.gamesdk.proguard.login.LoginSuccessEvent
import com.valmelor.global.gamesdk.proguard.login.LoginViewModel
import com.valmelor.global.gamesdk.proguard.util.FragmentNavigator

class LoginActivity : FragmentActivity() {
    private val viewModel by viewModels<LoginViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        FragmentNavigator.replaceFragment(
            this, CONTAINER_ID,
            SelectLoginModeFragment.newInstance()
        )
        viewModel.dismissSignal.observe(this, ::onShowAccountLogin)
        viewModel.loginEvent.observe(this, ::onLoginSuccess)
    }

    /**
     * Back only pops a fragment; with an empty back stack it is ignored, so back cannot close the
     * activity from the first screen.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        }
    }

    private fun onLoginSuccess(event: LoginSuccessEvent) {
        Logger.log("Login success : $event")
        saveLoginAndFinish(event)
    }

    /**
     * The emitted value is ignored, so every emission shows the account form.
     */
    private fun onShowAccountLogin(dismissed: Boolean?) {
        FragmentNavigator.replaceFragment(
            this, CONTAINER_ID,
            AccountLoginFragment.create(),
            true
        )
    }

    private fun saveLoginAndFinish(event: LoginSuccessEvent) {
        SdkCore.getInstance().onLoginSuccess(event.userProfile)
        finish()
    }

    companion object {
        private val CONTAINER_ID = R.id.container

        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // Needed when the given context is not an Activity, such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
