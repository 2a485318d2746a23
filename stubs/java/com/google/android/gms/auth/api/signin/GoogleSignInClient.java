package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

/** Stand-in for Google Sign-In's GoogleSignInClient: builds the sign-in Intent and signs out. */
public class GoogleSignInClient {

    private final String packageName;
    private final GoogleSignInOptions options;

    GoogleSignInClient(String packageName, GoogleSignInOptions options) {
        this.packageName = packageName;
        this.options = options;
    }

    /** The Intent that opens the Google account picker; its answer goes to getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra("callingPackage", packageName);
        intent.putExtra("requestId", options.requestId);
        intent.putExtra("requestEmail", options.requestEmail);
        intent.putExtra("requestProfile", options.requestProfile);
        return intent;
    }

    public Task<Void> signOut() {
        return Task.forResult(null);
    }
}
