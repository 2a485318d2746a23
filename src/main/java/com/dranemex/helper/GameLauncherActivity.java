/*
 * Shows an optional splash screen at launch, then hands off to the next activity and finishes
 * itself so it does not stay in the back stack. onCreate makes the window fullscreen and
 * notch-aware and asks Helper to fill a SplashView. It then either switches at once or shows the
 * splash and switches after 2000 ms through the handler. The target depends on whether a string
 * resource named by Define.cmccEnterName exists. If it does not, the game activity named by
 * another string resource starts; if it does, the activity named by that resource starts instead.
 */
package com.dranemex.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.dranemex.helper.utils.Define;
import com.dranemex.helper.utils.Helper;
import com.dranemex.helper.utils.SplashView;
import com.smarx.notchlib.NotchScreenManager;

public class GameLauncherActivity extends Activity {

    /**
     * Holds the delayed switch posted in onCreate, so onDestroy can remove it from this same
     * handler's queue.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SplashView view = new SplashView(this);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        // Helper.NO_SPLASH means there is no splash. Any other value is applied as the requested
        // screen orientation.
        int type = Helper.loadSplashView(this, view);
        // no splash to show, go on directly
        if (type == Helper.NO_SPLASH) {
            if (getCmccEnterNameId() == 0) {
                switch2NextView();
            } else {
                switchCMCCView();
            }
        } else {
            setRequestedOrientation(type);
            setContentView(view);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getCmccEnterNameId() == 0) {
                        switch2NextView();
                    } else {
                        switchCMCCView();
                    }

                }

            }, 2000);
        }

    }

    @Override
    protected void onDestroy() {
        // A launcher closed during its splash does not open the game afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void switch2NextView() {
        int id = getResources().getIdentifier(new String(Define.gameClassName), "string", this.getPackageName());
        String gameClassName = getString(id);

        Intent startIntent = getIntent();
        // A launcher intent carries the MAIN action, so a blank intent replaces it. Any other
        // starting intent is reused with its action, data and extras, and only its target class is
        // changed.
        if (startIntent.toString().contains("act=android.intent.action.MAIN")) {
            startIntent = new Intent();
        }

        startIntent.setClassName(getPackageName(), gameClassName);
        startActivity(startIntent);
        finish();
    }

    private void switchCMCCView() {
        int id = getResources().getIdentifier(new String(Define.cmccEnterName), "string", this.getPackageName());
        String cmccClassName = getString(id);

        // Unlike switch2NextView, this always uses a fresh intent, so the starting intent's extras
        // are not passed on.
        Intent startIntent = new Intent();

        startIntent.setClassName(getPackageName(), cmccClassName);
        startActivity(startIntent);

        finish();
    }

    private int getCmccEnterNameId() {
        // getIdentifier returns 0 when no such resource exists, and both branches in onCreate test
        // for exactly that value.
        return getResources().getIdentifier(new String(Define.cmccEnterName), "string", this.getPackageName());
    }

}
