/* Stand-in for the unserved Alibaba SDK utils: the app's package name. */
package com.alibaba.sdk.android.utils;

import android.content.Context;

public class AMSConfigUtils {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
