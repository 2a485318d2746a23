package com.dranemex.game.sdk.base;

/**
 * Login and pay
 * 
 *
 */
public interface IKUser {

    /**
     * Generic hook taking a method name and a parameter string. UserHandler's implementation
     * ignores both.
     */
    void commonCall(String methodName, String methodParam);

    /**
     * 登录游戏 异步接口，应在回调中取值
     * 
     * @param param 参数为空
     */
    void login(String param);

    /**
     * Switch accounts
     */
    void switchLogin();

    /**
     * Set the role information and notify the SDK to dot.
     * 
     * @param param role information
     */
    void submitExtraData(String param);

    /**
     * Log out this account.
     */
    void logout();

    /**
     * Exit.
     */
    void exit();

    /**
     * 支付
     */
    void pay(String param);

    /**
     * Open the account center
     */
    void showAccountCenter();

}
