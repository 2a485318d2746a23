/*
 * Draws a 270-degree arc that rotates by redrawing itself on every animation frame.
 */
package com.valmelor.global.gamesdk.internal.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while a sign-in is running.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int barColor = Color.DKGRAY;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp converted to pixels, e.g. 6 px at density 2.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the whole stroke inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(barColor);
        // The start angle follows the clock at one degree every 3 ms, one turn every 1080 ms. At
        // 1500 ms uptime, 1500 / 3 = 500 and 500 % 360 = 140 degrees.
        float start = SystemClock.uptimeMillis() / 3 % 360;
        canvas.drawArc(bounds, start, 270f, false, paint);
        // Schedules another onDraw on the next frame, which keeps the arc moving.
        postInvalidateOnAnimation();
    }
}
