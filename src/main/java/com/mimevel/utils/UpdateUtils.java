package com.mimevel.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.FileUriExposedException;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Installs a downloaded APK through the system package installer.
 */
public class UpdateUtils {

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Starts ACTION_VIEW on apkFile with the APK MIME type, in a new task. From API 24 the file is
     * shared through a FileProvider with authority "&lt;package&gt;.fileprovider" (the callers name
     * none); without such a provider it falls back to a file:// Uri.
     */
    public static void installApk(Context context, File apkFile) {
        // A missing file does nothing and gives no feedback.
        if (context == null || apkFile == null || !apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because context may be a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                uri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider", apkFile);
                // Lets the installer read the content Uri without any storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                CommonUtil.println("UpdateUtils", "no FileProvider for the apk: " + e.getMessage());
            }
        }
        if (uri == null) {
            // This is also taken on API 24+ when no provider matches. The start may then throw
            // FileUriExposedException, which is caught below.
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CommonUtil.println("UpdateUtils", "no installer: " + e.getMessage());
        } catch (FileUriExposedException e) {
            CommonUtil.println("UpdateUtils", "file Uri not allowed: " + e.getMessage());
        }
    }
}
