/*
 * Bridges the KSDK singleton and the channel platform. It implements the KSDK user operations and
 * activity callbacks, forwards each one to a UnityPluginInterface, and turns that interface's
 * listener callbacks back into KSDK notifications. The constructor registers this object with KSDK
 * as the activity callback and then creates the plugin interface and starts platform init. Mostly
 * successes flow back to KSDK: init results, login and pay results, logouts and exit events. Login
 * and pay failures and cancels are only logged or ignored.
 */
package com.dranemex.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dranemex.game.sdk.KLoginResult;
import com.dranemex.game.sdk.KPayResult;
import com.dranemex.game.sdk.KSDK;
import com.dranemex.game.sdk.base.IActivityListener;
import com.dranemex.game.sdk.base.IKUser;
import com.dranemex.helper.utils.Logger;

public class UserHandler implements IKUser, IActivityListener {

    /**
     * Set by initSDK and null until then, so every activity callback checks it first. Calling
     * initSDK again replaces it with a fresh instance and starts init over.
     */
    private UnityPluginInterface mPluginInterface;

    /**
     * The Activity from the constructor, reused for every platform call after init. The Activity
     * passed to initSDK is used only for the init call itself.
     */
    private Activity context;

    public UserHandler(Activity context) {
        this.context = context;
        // Registration comes before init, so any callback KSDK routes here before initSDK assigns
        // the plugin interface does nothing.
        KSDK.getInstance().setActivityCallback(this);

        this.initSDK(context);
    }

    public void initSDK(Activity context) {
        mPluginInterface = new UnityPluginInterface();
        // No gameId is given. Besides init results, this listener receives logout and
        // account-switch events, and each of them, including a failed switch, is reported to KSDK
        // as onLogout.
        mPluginInterface.SDKInit(context, null, new Listener.InitListener() {

            @Override
            public void onLogoutSuccess() {
                KSDK.getInstance().onLogout();
            }

            @Override
            public void onInitSuccess(String json) {
                // The init JSON is dropped, and KSDK receives only the string "success" or
                // "failed", matching its onInitResult contract.
                KSDK.getInstance().onInitResult("success");
            }

            @Override
            public void onInitFailed() {
                KSDK.getInstance().onInitResult("failed");
            }

            @Override
            public void onSwitchAccountSuccess(String platform) {
                KSDK.getInstance().onLogout();
            }

            @Override
            public void onSwitchAccountFailed(int errorCode) {
                KSDK.getInstance().onLogout();
            }

        });
    }

    @Override
    public void login(String param) {
        // Only a successful login reaches KSDK. A failure is just logged and a cancel is ignored,
        // so neither one produces a KSDK callback.
        mPluginInterface.SDKLogin(context, param, new Listener.LoginListener() {

            @Override
            public void onLoginSuccess(KLoginResult result) {
                KSDK.getInstance().onLoginResult(result);
            }

            @Override
            public void onLoginFailed(int result) {
                Logger.d("login failed");
            }

            @Override
            public void onLoginCancel() {
            }

        });
    }

    @Override
    public void switchLogin() {
        // The platform reports a finished switch through a logout listener, so KSDK sees it as
        // onLogout.
        mPluginInterface.SDKSwitchLogin(context, new Listener.LogoutListener() {

            @Override
            public void onLogoutSuccess() {
                KSDK.getInstance().onLogout();
            }
        });
    }

    @Override
    public void showAccountCenter() {
        mPluginInterface.SDKShowAccountCenter(context);
    }

    @Override
    public void submitExtraData(String param) {
        mPluginInterface.SDKSubmitExtraData(context, param);
    }

    @Override
    public void logout() {
        mPluginInterface.SDKLogout(context, new Listener.LogoutListener() {

            @Override
            public void onLogoutSuccess() {
                KSDK.getInstance().onLogout();
            }
        });
    }

    @Override
    public void exit() {
        // Exit success maps to onExit, a platform request for the game's own exit prompt maps to
        // onShowLocalExit, and a cancel produces no KSDK callback.
        mPluginInterface.SDKExit(context, new Listener.ExitListener() {

            @Override
            public void onExitSuccess() {
                KSDK.getInstance().onExit();
            }

            @Override
            public void onExitCancel() {
            }

            @Override
            public void onShowLocalExit() {
                KSDK.getInstance().onShowLocalExit();
            }
        });
    }

    @Override
    public void pay(String param) {
        // Only a successful payment is passed to KSDK with its result. A failure or cancel is
        // logged and nothing further happens.
        mPluginInterface.SDKPay(context, param, new Listener.PayListener() {

            @Override
            public void onPaySuccess(KPayResult result) {
                KSDK.getInstance().onPayResult(result);
            }

            @Override
            public void onPayFailed() {
                Logger.d("pay failed : ");
            }

            @Override
            public void onPayCancel() {
                Logger.d("pay cancel");
            }
        });
    }

    @Override
    public void onStart() {
        // Every lifecycle and request callback below checks for null the same way, so calls made
        // before initSDK are silently skipped.
        if (mPluginInterface != null) {
            mPluginInterface.onStart();
        }
    }

    @Override
    public void onPause() {
        if (mPluginInterface != null) {
            mPluginInterface.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mPluginInterface != null) {
            mPluginInterface.onResume();
        }
    }

    @Override
    public void onRestart() {
        if (mPluginInterface != null) {
            mPluginInterface.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        if (mPluginInterface != null) {
            mPluginInterface.onNewIntent(newIntent);
        }
    }

    @Override
    public void onStop() {
        if (mPluginInterface != null) {
            mPluginInterface.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (mPluginInterface != null) {
            // The plugin interface is not cleared after destroy, so later callbacks still reach
            // the same instance.
            mPluginInterface.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPluginInterface != null) {
            mPluginInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(mPluginInterface != null){
            mPluginInterface.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(mPluginInterface != null){
            mPluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void share() {
        if (mPluginInterface != null) {
            mPluginInterface.share();
        }
    }

    @Override
    public void showRewardedAd() {
        if (mPluginInterface != null) {
            // The IActivityListener signature carries no Activity, so the one stored at
            // construction is supplied for the plugin call.
            mPluginInterface.showRewardedAd(context);
        }
    }

    @Override
    public void openAccountCenter() {
        if (mPluginInterface != null) {
            mPluginInterface.openAccountCenter();
        }
    }

    @Override
    public void onTutorialCompleted() {
        if (mPluginInterface != null) {
            mPluginInterface.onTutorialCompleted();
        }
    }

    @Override
    public void openFAQ() {
        if (mPluginInterface != null) {
            mPluginInterface.openFAQ();
        }
    }

    @Override
    public int GetInvitedCount() {
        if (mPluginInterface != null) {
            return mPluginInterface.GetInvitedCount();
        }
        // Before init, the invite count is reported as 0.
        return 0;
    }

    @Override
    public void reportCustomEvent(String params) {
        if (mPluginInterface != null) {
            mPluginInterface.reportCustomEvent(context, params);
        }
    }

    @Override
    public boolean GetIsBoundGoogleOrIsBoundFaceBook() {
        if (mPluginInterface != null) {
            return mPluginInterface.GetIsBoundGoogleOrIsBoundFaceBook();
        }
        // Before init, no account is reported as bound.
        return false;
    }

    @Override
    public void commonCall(String methodName, String methodParam) {
    }

    @Override
    public void onBackPressed() {
    }

}
