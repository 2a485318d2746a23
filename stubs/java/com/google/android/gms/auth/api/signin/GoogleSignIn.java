package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In's GoogleSignIn entry point. The sign-in Intent carries the action
 * ACTION_SIGN_IN; the account comes back as extras of the result Intent, which a test builds with
 * resultIntent(...).
 */
public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    /** Status code of a sign-in that returned no account (cancelled). */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static final String EXTRA_ID = "com.google.android.gms.auth.ACCOUNT_ID";
    private static final String EXTRA_NAME = "com.google.android.gms.auth.ACCOUNT_NAME";
    private static final String EXTRA_EMAIL = "com.google.android.gms.auth.ACCOUNT_EMAIL";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getPackageName(), options);
    }

    /** A task with the account from a sign-in result Intent; null or account-less data fails with ApiException 12501. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "Sign-in cancelled"));
        }
        return Task.forResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME),
                data.getStringExtra(EXTRA_EMAIL)));
    }

    /** Test hook: the result Intent a successful sign-in of this account returns. */
    public static Intent resultIntent(String id, String name, String email) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_EMAIL, email);
        return intent;
    }
}
