package com.mimevel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Immersive status bar: the content draws under a transparent status bar with dark icons, and
 * a toolbar gets the status bar height as extra top padding.
 */
public class StatusBarUtil {

    /**
     * Makes the status bar transparent with dark icons (API 23+). Below API 23 the bar is made
     * translucent only, since dark icons are not available.
     */
    public static void darkMode(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            // A translucent status bar ignores setStatusBarColor.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the color to apply at all.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // API 21–22 cannot draw dark icons, so a 0x33 (about 20%) black scrim keeps the white
            // icons readable over light content.
            window.setStatusBarColor(Build.VERSION.SDK_INT >= 23 ? Color.TRANSPARENT : 0x33000000);
            // The new flags are ORed into the current ones, so flags set elsewhere are kept.
            // LAYOUT_FULLSCREEN lets the content draw under the bar.
            int flags = window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= 23) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Adds the status bar height to the top padding of view, and to its fixed height if it has
     * one, so its content stays below the status bar.
     */
    public static void setPaddingSmart(Context context, View view) {
        // Below API 19 the content never goes under the status bar, so no padding is added.
        if (context == null || view == null || Build.VERSION.SDK_INT < 19) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height grows. A wrap or match height grows through the padding alone. Each
        // call adds the height again, so call it once per view.
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    private static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        // Used when the platform dimen is not found.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
    }
}
