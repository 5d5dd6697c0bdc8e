package com.mimevel;

import android.os.Bundle;
import android.view.View;

/**
 * Base of MainActivity, the host of the four tabs. It is the BaseActivity template (same
 * activity_base layout with the baseActivity_root RelativeLayout, hooks, dialog and
 * subscriptions) with the activity toolbar hidden, because each tab fragment draws its own
 * toolbar.
 */
public class BaseActivity_1 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden only after super.onCreate, so the toolbar is still filled and getToolbarView
        // still runs; only its visibility changes.
        getMToolbar().setVisibility(View.GONE);
    }
}
