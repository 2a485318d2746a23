/*
 * Defines what a channel plugin must supply: nine abstract SDK* operations, each given the current
 * Activity. Results come back through the Listener callbacks passed in, not through return values.
 * The lifecycle hooks take the same arguments as the Activity callbacks they are named after, so a
 * host activity can hand its own events straight to the plugin. A channel overrides only the hooks
 * it needs.
 */
package com.dranemex.helper.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dranemex.helper.Listener;

/**
 * Base of a channel plugin. Each channel implements the SDK* calls. The lifecycle methods do
 * nothing here, so a subclass may call super first and then add its own handling.
 */
public abstract class UnityBaseInterface {

    /**
     * gameId is passed through as given, and the outcome of setup arrives on the InitListener, not
     * as a return value.
     */
    public abstract void SDKInit(Activity context, String gameId, Listener.InitListener listener);

    public abstract void SDKLogin(Activity context, String gameinfo, Listener.LoginListener listener);

    public abstract void SDKPostGiftCode(Activity context, String gift_code);

    public abstract void SDKSwitchLogin(Activity context, Listener.LogoutListener listener);

    public abstract void SDKShowAccountCenter(Activity context);

    public abstract void SDKLogout(Activity context, Listener.LogoutListener listener);

    public abstract void SDKSubmitExtraData(Activity context, String gameInfo);

    public abstract void SDKExit(Activity context, Listener.ExitListener listener);

    public abstract void SDKPay(Activity context, String param, Listener.PayListener listener);

    public void onRestart() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onNewIntent(Intent newIntent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
