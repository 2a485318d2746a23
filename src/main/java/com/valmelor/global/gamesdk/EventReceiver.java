package com.valmelor.global.gamesdk;

/**
 * Receives the SDK's events for the game. Register it with GameSdk.registerEventReceiver.
 */
public interface EventReceiver {

    void onLoginSucceed(UserInfo userInfo);

    void onLoginFailed();

    void onLogout();

    void onPurchaseFailed(String debugMessage);

    void onPurchaseSucceed();

    void onExitGame();
}
