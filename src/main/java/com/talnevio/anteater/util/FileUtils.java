package com.talnevio.anteater.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtils {

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Size in MB with up to two decimals, e.g. "0MB" or "1.5MB".
     */
    public static String formatSize(long size) {
        return new DecimalFormat("0.##").format(size / 1024.0 / 1024.0) + "MB";
    }

    /**
     * Deletes the file, or everything inside the folder.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
                child.delete();
            }
        } else {
            file.delete();
        }
    }
}
