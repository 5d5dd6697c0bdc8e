package com.squareup.leakcanary;

import android.app.Application;

/**
 * Stand-in for LeakCanary, the debug-time leak detector: the served 1.6.3 refuses a second
 * install in one process, and Robolectric creates the application anew for every test in the
 * same process. This one watches nothing.
 */
public final class LeakCanary {

    private LeakCanary() {
    }

    public static void install(Application application) {
    }
}
