/* Stand-in for the unserved Umeng social 6.x SDK: global switches. */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
