/* Stand-in for the unserved PictureSelector 2.1.x SDK: selection constants and the result extra. */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int LUBAN_COMPRESS_MODE = 1;
    /** Intent extra of the result: an ArrayList of LocalMedia. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
