/*
 * Relays each SDK event to the Unity side: every callback turns into an event name plus a string
 * payload and goes to KUnityContext.sendCallback. Events that carry a result send its ToString()
 * text, and the rest send the empty JSON object "{}" so the receiver always gets a payload after
 * the separator.
 */
package com.dranemex.game.play;

import com.dranemex.game.sdk.KLoginResult;
import com.dranemex.game.sdk.KPayResult;
import com.dranemex.game.sdk.base.IKSDKListener;

public class KSDKListener implements IKSDKListener{
    /**
     * The activity whose sendCallback carries every event to Unity; all callbacks use it, so it
     * must be non-null.
     */
    private KUnityContext context;

    public KSDKListener(KUnityContext context){
        this.context = context;
    }

    @Override
    public void onInitResult(String result) {
        context.sendCallback("SDK_INIT_RET", result);
    }

    @Override
    public void onLoginResult(KLoginResult loginInfo) {
        // The payload is whatever KLoginResult.ToString() builds; a null loginInfo would throw
        // here before anything is sent.
        context.sendCallback("SDK_LOGIN_RET", loginInfo.ToString());
    }

    @Override
    public void onSwitchLogin() {
        context.sendCallback("SDK_SWITCH_LOGIN_RET", "{}");
    }

    @Override
    public void onLogout() {
        context.sendCallback("SDK_LOGOUT_RET","{}");
    }

    @Override
    public void onPayResult(KPayResult resultInfo) {
        context.sendCallback("SDK_PAY_RET", resultInfo.ToString());
    }

    @Override
    public void onExit() {
        context.sendCallback("SDK_EXIT_RET","{}");
    }

    @Override
    public void onShowLocalExit() {
        context.sendCallback("SDK_SHOW_LOCAL_EXIT", "{}");
    }

    @Override
    public void onRewardResult() {
        context.sendCallback("SDK_REWARD_RET", "{}");
    }


    @Override
    public void onShareSuccess() {
        context.sendCallback("SDK_SHARE_SUCCESS", "{}");
    }

    @Override
    public void onShareFailed() {
        context.sendCallback("SDK_SHARE_FAILED", "{}");
    }

}
