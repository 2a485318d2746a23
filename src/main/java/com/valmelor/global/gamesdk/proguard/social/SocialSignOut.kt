/*
 * Signs the user out of both Google Sign-In and the Facebook SDK in one call.
 */
package com.valmelor.global.gamesdk.proguard.social

import android.content.Context
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

internal object SocialSignOut {

        // 注销
    internal fun signOut(context: Context) {
        // Google 登出
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
        // Any exception from the Google client is caught and dropped, so the Facebook logout below
        // still runs even when the Google step fails.
        try {
            GoogleSignIn.getClient(
                context,
                gso,
            ).signOut().getResult()
        } catch (e: Exception) {
            // 忽略异常
        }

        // Facebook SDK 登出
        LoginManager.getInstance().logOut();

    }

}
