/*
 * Stand-in for the unserved PictureSelector 2.1.x SDK (camera/gallery picker with crop and
 * compress). No picker is shown: forResult(requestCode) at once calls the activity's
 * onActivityResult with the file set by setNextResult(path) as the picked, cropped and
 * compressed file (RESULT_OK), or with RESULT_CANCELED and no data when none is set.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    private static volatile String nextResultPath;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** The picked files carried by a result intent; empty when there are none. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = null;
        if (data != null) {
            result = data.getParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        }
        return result == null ? new ArrayList<LocalMedia>() : result;
    }

    /**
     * Test/run hook: the file every later forResult() delivers as picked (until changed);
     * null makes forResult() deliver a cancelled result.
     */
    public static void setNextResult(String path) {
        nextResultPath = path;
    }

    static String getNextResult() {
        return nextResultPath;
    }
}
