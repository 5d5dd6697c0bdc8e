/*
 * Stand-in for the unserved NewbieGuide SDK (com.app.hubert.guide 2.x): entry point of the
 * coach-mark builder. A guide shows its pages over the screen (the anchor view if it is a
 * FrameLayout or RelativeLayout, else the activity's content view) and remembers its label in the
 * SharedPreferences file PREFS_NAME, so a label shows once unless alwaysShow(true) is set.
 */
package com.app.hubert.guide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {

    /** SharedPreferences file holding the labels that were shown. */
    public static final String PREFS_NAME = "NewbieGuide";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.getActivity());
    }

    /** Forgets that a label was shown, so it shows again. */
    public static void resetLabel(Context context, String label) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(label).apply();
    }
}
