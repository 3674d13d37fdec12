/*
 * Keeps the last measured window size in pixels in one shared instance. Each getter given an
 * activity measures the default display again and overwrites both stored values. With a null
 * activity, a getter returns whatever was stored last, which is 0 before any measurement.
 */
package com.hrm.android.market.core.device;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels. MainActivity records it once with setConfiguration; the getters read the
 * activity's display again, so they follow rotation, and fall back to the recorded size without
 * an activity.
 */
public class ScreenSize {

    private static ScreenSize instance;

    private int screenWidth;
    private int screenHeight;

    private ScreenSize() {
    }

    public static synchronized ScreenSize getInstance() {
        if (instance == null) {
            instance = new ScreenSize();
        }
        return instance;
    }

    public void setConfiguration(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public int getScreenWidth(Activity activity) {
        if (activity != null) {
            // Both width and height are refreshed even when only one of them is asked for.
            setConfiguration(activity);
        }
        return screenWidth;
    }

    public int getScreenHeight(Activity activity) {
        if (activity != null) {
            setConfiguration(activity);
        }
        return screenHeight;
    }
}
