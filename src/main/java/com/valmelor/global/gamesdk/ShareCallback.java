/*
 * Reports a share's outcome through one of two callbacks, success or failure.
 */
package com.valmelor.global.gamesdk;

public interface ShareCallback {

    void onShareSuccess();

    void onShareFailed();
}
