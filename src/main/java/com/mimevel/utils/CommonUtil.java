package com.mimevel.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Static helpers: toasts, logging, dp conversion, MD5, list joining, screen density adaptation
 * and the location switch check.
 */
public class CommonUtil {

    private static final String TAG = "mimevel";

    private static Handler mainHandler;

    /**
     * Density and scaled density of the device before setCustomDensity first changed them.
     */
    private static float sNoncompatDensity;
    private static float sNoncompatScaledDensity;

    /**
     * Shows a short toast with a string resource. Safe to call from any thread.
     */
    public static void showToast(final Context context, final int resId) {
        if (context == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a short toast with a text. Safe to call from any thread.
     */
    public static void showToast(final Context context, final String msg) {
        if (context == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the toast shows at once, in order with the surrounding code.
            runnable.run();
            return;
        }
        // The lock makes concurrent background callers create a single Handler.
        synchronized (CommonUtil.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    /**
     * Debug log with the app tag.
     */
    public static void println(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Debug log with the given tag.
     */
    public static void println(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    /**
     * dp to px with the current density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values half up: 10 dp at density 2.75 gives 27.5 + 0.5 = 28
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Lower-case hex MD5 (32 characters) of the UTF-8 bytes of value; null counts as "".
     */
    public static String getMd5Value(String value) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. The mask drops sign
                // extension, so the byte 0xAB (-85) gives "ab".
                builder.append(Character.forDigit((b >> 4) & 0x0f, 16));
                builder.append(Character.forDigit(b & 0x0f, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Joins the list with commas, e.g. [a, b] gives "a,b". A null list gives "".
     */
    public static String stringListToString(List<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append(list.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * Screen adaptation: sets the density of the application and of the activity so that the
     * screen is designWidthDp wide (the shorter side, or the longer side when baseOnHeight).
     * Scaled density keeps the user's font scale, also after it changes.
     */
    public static void setCustomDensity(Activity activity, final Application application,
                                        float designWidthDp, boolean baseOnHeight) {
        // A zero or negative design width would give an infinite or negative density.
        if (application == null || designWidthDp <= 0) {
            return;
        }
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // Zero means the device values are not captured yet. They are captured, and the callback
        // registered, only once per process.
        if (sNoncompatDensity == 0) {
            sNoncompatDensity = appDisplayMetrics.density;
            sNoncompatScaledDensity = appDisplayMetrics.scaledDensity;
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // Keeps the font-scale ratio current: density 3.0 with font scale 1.15
                        // gives 3.45.
                        sNoncompatScaledDensity = newConfig.fontScale * sNoncompatDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
        int side = baseOnHeight
                ? Math.max(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels)
                : Math.min(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels);
        // A zero side would set density to 0.
        if (side <= 0) {
            return;
        }
        // For example, a 1080 px shorter side with designWidthDp 360 gives density 3.0 and
        // densityDpi 480.
        final float targetDensity = side / designWidthDp;
        // Keeps the user's font scale: a device with density 3.0 and scaled density 3.45 has ratio
        // 1.15, so target density 2.5 gives 2.875.
        final float targetScaledDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity);
        // 160 dpi is the baseline where 1 dp equals 1 px.
        final int targetDensityDpi = (int) (160 * targetDensity);

        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        // Views of the activity read the activity's own DisplayMetrics, so both are set; only
        // views inflated after this call use the new values.
        if (activity != null) {
            final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
            activityDisplayMetrics.density = targetDensity;
            activityDisplayMetrics.scaledDensity = targetScaledDensity;
            activityDisplayMetrics.densityDpi = targetDensityDpi;
        }
    }

    /**
     * Whether location services are on (needed to read the Wi-Fi SSID).
     */
    public static boolean isLocnEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        // From API 28 on there is a single location switch. Before that, location counts as on
        // when either provider is enabled.
        if (Build.VERSION.SDK_INT >= 28) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
