package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import com.google.android.gms.tasks.Task;
import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging. getToken() answers with this
 * install's token, generated on first use and kept in SharedPreferences. Like the real SDK it
 * needs no Context argument: it uses the running Application. A test can make token requests
 * fail with failTokenRequests.
 */
public final class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging.stand_in";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static String tokenError;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Test hook: while message is non-null, getToken() fails with an IOException carrying it; null restores. */
    public static void failTokenRequests(String message) {
        tokenError = message;
    }

    public Task<String> getToken() {
        if (tokenError != null) {
            return Task.forException(new IOException(tokenError));
        }
        Context context = currentApplication();
        if (context == null) {
            return Task.forException(new IllegalStateException("No running application"));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return Task.forResult(token);
    }

    private static Context currentApplication() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
