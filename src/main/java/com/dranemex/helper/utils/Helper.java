package com.dranemex.helper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class Helper {

    // name of the launcher's splash drawable
    public static final String SPLASH_NAME = "splash";

    // returned by loadSplashView when there is no splash to show
    public static final int NO_SPLASH = -1000;

    /**
     * Puts the drawable named "splash" into the view and returns the screen orientation that fits
     * it: sensor portrait for an image taller than wide, sensor landscape otherwise. Returns -1000
     * and leaves the view empty when the drawable does not exist.
     */
    public static int loadSplashView(Activity activity, SplashView view) {
        int id = activity.getResources().getIdentifier(SPLASH_NAME, "drawable", activity.getPackageName());
        if (id == 0) {
            Logger.d("no splash image : " + SPLASH_NAME);
            return NO_SPLASH;
        }

        Drawable drawable = activity.getDrawable(id);
        view.setImageDrawable(drawable);

        if (drawable.getIntrinsicHeight() > drawable.getIntrinsicWidth()) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /**
     * Returns the application's manifest meta-data value for key as text, or null when it is
     * missing. A value the manifest stores as a number or boolean comes back as its text, e.g.
     * "1001".
     */
    public static String getMetaDataByKey(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            if (value == null) {
                return null;
            }
            return String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("can not read meta-data : " + key);
            return null;
        }
    }
}
