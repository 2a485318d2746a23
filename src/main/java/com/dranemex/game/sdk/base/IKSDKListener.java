package com.dranemex.game.sdk.base;

import com.dranemex.game.sdk.KLoginResult;
import com.dranemex.game.sdk.KPayResult;

/**
 * KSDK Listener
 * 
 *
 */
public interface IKSDKListener {

    /**
     * Initialization results
     * 
     * @param result "success" is initialized successfully, other "failed" is initialization failed
     */
    void onInitResult(String result);

    /**
     * Login result
     * 
     */
    void onLoginResult(KLoginResult result);
    
    /**
     * Logout success
     * 
     */
    void onLogout();
    
    /**
     * Switch accounts
     * 
     */
    void onSwitchLogin();

    /**
     * Payment results
     * 
     */
    void onPayResult(KPayResult result);

    /**
     * Exit
     * 
     */
    void onExit();

    /**
     * The callbacks below carry no result object. Share success and failure are told apart only by
     * which method fires.
     */
    void onShareSuccess();

    void onShareFailed();

    void onShowLocalExit();

    void onRewardResult();
}
