package com.dranemex.helper.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * Full-screen splash image on a black background. Helper.loadSplashView sets the image.
 */
public class SplashView extends ImageView {

    public SplashView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
