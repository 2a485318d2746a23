/*
 * Wraps the user component that the factory builds for KSDK.TYPE_USER and forwards login, account,
 * pay and exit requests to it. init must run after the factory is initialized, which KSDK.init
 * arranges. Until init has run, or when the factory returned null, every request silently does
 * nothing and nothing is reported back from here.
 */
package com.dranemex.game.sdk;

import com.dranemex.game.sdk.base.IKUser;

public class KUser {

    private static KUser instance = null;
    private IKUser userComponent = null;

    private KUser() {

    }

    public void init() {
        // A null from the factory casts to null without error, but a registered class that does
        // not implement IKUser throws ClassCastException here.
        userComponent = (IKUser) KComponentFactory.getInstance().initComponent(KSDK.TYPE_USER);
    }

    public static KUser getInstance() {
        if (instance == null) {
            instance = new KUser();
        }
        return instance;
    }

    public void login(String type) {
        if (userComponent == null) {
            return;
        }

        userComponent.login(type);
    }

    public void switchLogin() {
        if (userComponent == null) {
            return;
        }

        userComponent.switchLogin();
    }

    public void showAccountCenter() {
        if (userComponent == null) {
            return;
        }

        userComponent.showAccountCenter();
    }

    public void submitExtraData(String jsonObjectData) {
        if (userComponent == null) {
            return;
        }

        userComponent.submitExtraData(jsonObjectData);
    }

    public void logout() {
        if (userComponent == null) {
            return;
        }

        userComponent.logout();
    }

    public void exit() {
        if (userComponent == null) {
            return;
        }

        userComponent.exit();
    }

    public void pay(String jsonObjectData) {
        if (userComponent == null) {
            return;
        }

        userComponent.pay(jsonObjectData);
    }

    /**
     * methodName and the JSON string go to the component unchanged, and the component decides
     * which names it handles.
     */
    public void commonCall(String methodName, String jsonObjectData) {
        if (userComponent == null) {
            return;
        }

        userComponent.commonCall(methodName, jsonObjectData);
    }

}
