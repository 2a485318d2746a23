package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the Facebook Login SDK's LoginManager. logInWithReadPermissions starts the login
 * screen (action ACTION_LOGIN) for result with LOGIN_REQUEST_CODE; the result reaches the
 * registered callback through CallbackManager.onActivityResult: an "error" extra gives onError,
 * RESULT_OK with a user (see resultIntent) gives onSuccess with a fresh token, anything else
 * onCancel.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int LOGIN_REQUEST_CODE = 7301;

    private static final String EXTRA_USER_ID = "com.facebook.USER_ID";
    private static final String EXTRA_USER_NAME = "com.facebook.USER_NAME";
    private static final String EXTRA_USER_EMAIL = "com.facebook.USER_EMAIL";

    private static final LoginManager INSTANCE = new LoginManager();


    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the result Intent a successful login of this user returns (use with RESULT_OK). */
    public static Intent resultIntent(String userId, String name, String email) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_USER_NAME, name);
        intent.putExtra(EXTRA_USER_EMAIL, email);
        return intent;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (data != null && data.hasExtra("error")) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER_ID)) {
                callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString(),
                        data.getStringExtra(EXTRA_USER_ID),
                        data.getStringExtra(EXTRA_USER_NAME),
                        data.getStringExtra(EXTRA_USER_EMAIL))));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onError(new FacebookException("Login returned no user"));
            } else {
                callback.onCancel();
            }
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.unregisterHandler(LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(android.app.Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(permissions), LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(androidx.fragment.app.Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(permissions), LOGIN_REQUEST_CODE);
    }

    /** No session is kept here, so there is nothing to end. */
    public void logOut() {
    }

    private static Intent loginIntent(Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        return intent;
    }
}
