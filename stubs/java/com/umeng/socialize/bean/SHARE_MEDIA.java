/* Stand-in for the unserved Umeng social 6.x SDK: share/login platforms (only WeChat is used). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("weixin");

    private final String name;

    SHARE_MEDIA(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
