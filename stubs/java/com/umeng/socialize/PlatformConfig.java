/* Stand-in for the unserved Umeng social 6.x SDK: platform keys (only WeChat is used). */
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinAppId;
    private static String weixinAppSecret;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }

    public static String getWeixinAppId() {
        return weixinAppId;
    }

    public static String getWeixinAppSecret() {
        return weixinAppSecret;
    }
}
