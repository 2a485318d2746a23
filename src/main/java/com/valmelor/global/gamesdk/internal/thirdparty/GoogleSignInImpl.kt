/*
 * Signs a user in with Google by launching the Play services sign-in intent from a fragment and
 * reading the chosen account back in onActivityResult, which the host must call with its results.
 * A usable account is reported through notifySuccess. A failed task or missing required data goes
 * to notifyFailure.
 */
package com.valmelor.global.gamesdk.internal.thirdparty

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.valmelor.global.gamesdk.proguard.social.ThirdPartyUser

class GoogleSignInImpl : ThirdPartySignIn() {

    companion object {
        /**
         * Tags the launched sign-in so that onActivityResult handles only its own result; results
         * with any other request code are ignored.
         */
        private const val REQUEST_CODE_SIGN_IN = 222
    }

    private fun buildSignInIntent(context: Context): Intent {
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestId()
            .requestEmail()
            .requestProfile()
            .build()
        val client = GoogleSignIn.getClient(context, signInOptions)
        return client.signInIntent
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_SIGN_IN -> {
                try {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    // getResult throws ApiException when the sign-in task did not succeed, and the
                    // catch below reports that as a failure.
                    val result = task.getResult(ApiException::class.java)
                    if (result != null) {
                        // The id and display name are required: a null makes !! throw, and the
                        // catch also turns that into notifyFailure. Email may be null, and the
                        // provider tag is "gg".
                        val id = result.id!!
                        val name = result.displayName!!
                        val email = result.email
                        val user = ThirdPartyUser(id, name, email, "gg")
                        notifySuccess(user)
                    } else {
                        notifyFailure()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    notifyFailure()
                }
            }

            else -> {}
        }
    }

    override fun startLogin(fragment: Fragment) {
        val activity: Activity = fragment.activity
        val intent = buildSignInIntent(activity)
        fragment.startActivityForResult(intent, REQUEST_CODE_SIGN_IN)
    }

    override fun startLogin(fragment: androidx.fragment.app.Fragment) {
        val context = fragment.requireContext()
        val intent = buildSignInIntent(context)
        fragment.startActivityForResult(intent, REQUEST_CODE_SIGN_IN)
    }
}
