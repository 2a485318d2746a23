package com.dranemex.helper;

import com.dranemex.game.sdk.KLoginResult;
import com.dranemex.game.sdk.KPayResult;

/**
 * Callbacks the platform layer uses to report results back to UserHandler, one interface per
 * operation.
 */
public class Listener {

    public interface InitListener {
        void onInitSuccess(String json);

        void onInitFailed();

        /**
         * The session ended outside a logout request, e.g. the account was logged out by the
         * platform.
         */
        void onLogoutSuccess();

        void onSwitchAccountSuccess(String platform);

        void onSwitchAccountFailed(int errorCode);
    }

    public interface LoginListener {
        void onLoginSuccess(KLoginResult result);

        void onLoginFailed(int result);

        void onLoginCancel();
    }

    public interface LogoutListener {
        void onLogoutSuccess();
    }

    public interface ExitListener {
        void onExitSuccess();

        void onExitCancel();

        /**
         * The platform has no exit dialog of its own, so the game should show its local one.
         */
        void onShowLocalExit();
    }

    public interface PayListener {
        void onPaySuccess(KPayResult result);

        void onPayFailed();

        void onPayCancel();
    }
}
