/*
 * Chooses a directory for files. It uses a folder named name under external storage when storage
 * is mounted and write permission is granted, and otherwise the app's internal cache directory.
 */
package com.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class StorageUtil {

    public static File getStorageDir(Context context, String name) {
        File cacheDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasStoragePermission(context)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), name);
        }

        // Also falls back when the external folder is missing and cannot be created; a folder that
        // already exists is used as it is.
        if (cacheDir == null || (!cacheDir.exists() && !cacheDir.mkdirs())) {
            cacheDir = context.getCacheDir();
        }

        return cacheDir;
    }

    private static boolean hasStoragePermission(Context context) {
        return (PackageManager.PERMISSION_GRANTED ==
                context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
