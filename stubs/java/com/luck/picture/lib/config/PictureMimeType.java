/* Stand-in for the unserved PictureSelector 2.1.x SDK: media type selectors. */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    private PictureMimeType() {
    }
}
