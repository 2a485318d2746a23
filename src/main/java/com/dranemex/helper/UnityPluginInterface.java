/*
 * Adapts the UnityBaseInterface contract to the channel platform by forwarding calls to the single
 * PlatformState instance. SDK requests pass the Activity, the caller's raw string parameter and
 * its listener straight through, so results come back only through those listeners, never as
 * return values. Each lifecycle override runs the base class's handling first and then notifies
 * PlatformState. The methods after the lifecycle overrides are not overrides but plain
 * pass-throughs, which UserHandler calls for sharing, ads, account center, FAQ, invite counts,
 * custom events and binding status.
 */
package com.dranemex.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.dranemex.channel.PlatformState;
import com.dranemex.helper.base.UnityBaseInterface;

public class UnityPluginInterface extends UnityBaseInterface {

    @Override
    public void SDKInit(Activity context, String gameId, Listener.InitListener listener) {
        // The gameId argument is not forwarded. PlatformState gets only the Activity and the
        // listener, and it decides when that listener fires.
        PlatformState.getInstance().init(context, listener);
    }

    @Override
    public void SDKLogin(Activity context, String gameinfo, Listener.LoginListener listener) {
        // gameinfo goes through unparsed, and the login outcome reaches the caller only through
        // the listener.
        PlatformState.getInstance().login(context, gameinfo, listener);
    }

    @Override
    public void SDKPostGiftCode(Activity context, String gift_code) {

    }

    @Override
    public void SDKSwitchLogin(Activity context, Listener.LogoutListener listener) {
        // An account switch takes a LogoutListener, so a finished switch reaches the caller as a
        // logout.
        PlatformState.getInstance().switchAccount(context, listener);
    }

    @Override
    public void SDKShowAccountCenter(Activity context) {
    }

    @Override
    public void SDKLogout(Activity context, Listener.LogoutListener listener) {
        PlatformState.getInstance().logout(context, listener);
    }

    @Override
    public void SDKSubmitExtraData(Activity context, String gameInfo) {
        // No listener is taken, so the caller gets no confirmation that the data was submitted.
        PlatformState.getInstance().submitExtraData(context, gameInfo);
    }

    @Override
    public void SDKExit(Activity context, Listener.ExitListener listener) {
        PlatformState.getInstance().exit(context, listener);
    }

    @Override
    public void SDKPay(Activity context, String param, Listener.PayListener listener) {
        PlatformState.getInstance().pay(context, param, listener);
    }

    @Override
    public void onRestart() {
        // The base handling runs before PlatformState in each lifecycle method, so the platform
        // always sees events after the base class has processed them.
        super.onRestart();
        PlatformState.getInstance().onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
        PlatformState.getInstance().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        PlatformState.getInstance().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlatformState.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        PlatformState.getInstance().onStop();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        PlatformState.getInstance().onNewIntent(newIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformState.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlatformState.getInstance().onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlatformState.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformState.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void share() {
        PlatformState.getInstance().share();
    }

    public void showRewardedAd(Activity context) {
        // Unlike the other pass-throughs, this one and reportCustomEvent need an Activity, which
        // the caller must supply.
        PlatformState.getInstance().showRewardedAd(context);
    }

    public void openAccountCenter() {
        PlatformState.getInstance().openAccountCenter();
    }

    public void onTutorialCompleted() {
        PlatformState.getInstance().onTutorialCompleted();
    }

    public void openFAQ() {
        PlatformState.getInstance().openFAQ();
    }

    public int GetInvitedCount() {
        // The value comes straight from PlatformState with no caching here, so each call asks the
        // platform again.
        return PlatformState.getInstance().GetInvitedCount();
    }

    public void reportCustomEvent(Activity context, String params) {
        PlatformState.getInstance().reportCustomEvent(context, params);
    }

    public boolean GetIsBoundGoogleOrIsBoundFaceBook() {
        return PlatformState.getInstance().GetIsBoundGoogleOrIsBoundFaceBook();
    }
}
