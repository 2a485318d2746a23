/*
 * Signs a user in with Facebook and turns the result into a ThirdPartyUser for the listener held
 * by ThirdPartySignIn. startLogin registers this object as the LoginManager callback and starts a
 * read-permission login. The host must pass its activity results to onActivityResult so that the
 * CallbackManager can deliver onSuccess, onCancel or onError. A successful login then starts an
 * asynchronous Graph "me" request whose reply is checked and parsed, and any failing step ends in
 * notifyFailure.
 */
package com.valmelor.global.gamesdk.internal.thirdparty

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.valmelor.global.gamesdk.proguard.social.ThirdPartyUser
import org.json.JSONObject

class FacebookSignIn : ThirdPartySignIn(), FacebookCallback<LoginResult> {

    /**
     * Created on the first registerCallback and dropped by clearListener; while it is null,
     * onActivityResult forwards nothing.
     */
    private var callbackManager: CallbackManager? = null

    companion object {
        private const val TAG = "FacebookSignInImpl"
    }

    /**
     * id and name are required: getString throws when either is missing, and the catch turns that,
     * or a null object, into null. Email is read with optString, so a missing email does not cause
     * a failure. Users are tagged with provider "fb".
     */
    private fun parseProfile(jsonObject: JSONObject?): ThirdPartyUser? {
        return try {
            val id = jsonObject!!.getString("id")
            val name = jsonObject.getString("name")
            val email = jsonObject.optString("email")
            ThirdPartyUser(id, name, email, "fb")
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A missing response, a Graph error or a null body each reports failure before parsing is
     * tried.
     */
    private fun handleGraphResponse(jsonObject: JSONObject?, response: GraphResponse?) {
        if (response == null) {
            notifyFailure()
            return
        }
        if (response.error != null) {
            notifyFailure()
            return
        }
        if (jsonObject == null) {
            notifyFailure()
            return
        }
        val user = parseProfile(jsonObject)
        if (user != null) {
            notifySuccess(user)
        } else {
            notifyFailure()
        }
    }

    private fun registerCallback() {
        // An existing manager is reused, so repeated startLogin calls forward results through the
        // same instance.
        if (callbackManager == null) callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun startLogin(fragment: Fragment) {
        registerCallback()
        LoginManager.getInstance().logInWithReadPermissions(fragment, listOf("public_profile", "email"))
    }

    override fun startLogin(fragment: androidx.fragment.app.Fragment) {
        registerCallback()
        LoginManager.getInstance().logInWithReadPermissions(fragment, listOf("public_profile", "email"))
    }

    override fun onSuccess(result: LoginResult) {
        Log.d(TAG, "Facebook login success.")
        val accessToken = result.accessToken
        val graphRequest = GraphRequest.newMeRequest(accessToken) { jsonObject, response ->
            handleGraphResponse(jsonObject, response)
        }
        val parameters =  Bundle()
        parameters.putString("fields", "id,name,picture,email")
        graphRequest.parameters = parameters
        graphRequest.executeAsync()
    }

    override fun clearListener() {
        callbackManager?.let {
            LoginManager.getInstance().unregisterCallback(it)
        }
        callbackManager = null
    }

    override fun onCancel() {
        Log.e(TAG, "Facebook login canceled. The user canceled authorization.")
        notifyFailure()
    }

    override fun onError(error: FacebookException) {
        Log.e(TAG, "Facebook login error.", error)
        notifyFailure()
    }
}
