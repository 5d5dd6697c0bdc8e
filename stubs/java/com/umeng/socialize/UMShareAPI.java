/*
 * Stand-in for the unserved Umeng social 6.x SDK (WeChat sign-in). There is no WeChat client:
 * getPlatformInfo calls onStart and then, synchronously, onError with a Throwable saying WeChat
 * is not installed, unless a profile was supplied with setTestProfile(map); then onComplete with
 * a copy of that map (keys as the real SDK reports, e.g. "openid", "name", "iconurl").
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** Message of the error reported when no test profile is set. */
    public static final String NOT_INSTALLED_MESSAGE = "WeChat is not installed (没有安装微信)";

    private static UMShareAPI instance;
    private static volatile Map<String, String> testProfile;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Test/run hook: the profile every later getPlatformInfo reports through onComplete (until
     * changed); null brings back the "not installed" error.
     */
    public static void setTestProfile(Map<String, String> profile) {
        testProfile = profile == null ? null : new HashMap<>(profile);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        Map<String, String> profile = testProfile;
        if (profile == null) {
            listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                    new Throwable(NOT_INSTALLED_MESSAGE));
        } else {
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, new HashMap<>(profile));
        }
    }

    /**
     * Does nothing here; the real Umeng SDK passes the result on to the pending WeChat sign-in so
     * that it can call the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
