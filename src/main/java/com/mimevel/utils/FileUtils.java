package com.mimevel.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Download directory for the update APK.
 */
public class FileUtils {

    /**
     * App-specific download directory, ending with a separator (callers append the file name).
     * Uses the external files "Download" folder, or files/download in internal storage when
     * external storage is not available. The directory is created if missing.
     */
    public static String getDownLoadPath(Context context) {
        // Null when external storage is unavailable. The app-specific directory needs no storage
        // permission from API 19 on.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            // The result of mkdirs is ignored. If it fails, opening the file later throws an
            // IOException.
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
