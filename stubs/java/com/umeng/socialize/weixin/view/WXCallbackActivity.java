/*
 * Stand-in for the unserved Umeng social 6.x SDK: base of the app's WeChat callback activity.
 * There is no WeChat client to call back, so it just finishes when started.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
