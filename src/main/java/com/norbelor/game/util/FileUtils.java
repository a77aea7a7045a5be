package com.norbelor.game.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class FileUtils {

    public static String getCacheSize(Context context) {
        // The external cache may be null; getFolderSize counts it as 0.
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        // Formatted in the device locale's units.
        return Formatter.formatFileSize(context, size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    // A null folder (external storage not mounted) counts as empty.
    private static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Descends into subfolders, so nested files are counted.
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    // Deletes everything inside the folder and keeps the folder itself.
    private static void deleteDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // Contents go first, because File.delete fails on a folder that is not empty.
                    deleteDir(f);
                }
                f.delete();
            }
        }
    }
}
