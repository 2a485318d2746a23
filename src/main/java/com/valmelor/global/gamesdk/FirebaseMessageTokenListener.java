/*
 * Reports a token request's outcome: the token on success, or a message.
 */
package com.valmelor.global.gamesdk;

public interface FirebaseMessageTokenListener {

    void onSuccess(String token);

    void onError(String msg);
}
