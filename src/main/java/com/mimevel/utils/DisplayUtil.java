package com.mimevel.utils;

import android.content.Context;

/**
 * dp conversion and screen size in pixels.
 */
public class DisplayUtil {

    /**
     * dp to px with the current density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds like CommonUtil.dip2px. After setCustomDensity has run, this reads the adapted
        // density.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        // Taken from the context's current resources, so the value follows the current
        // orientation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
