/*
 * Builds a path from three parts: the PathConfig root, the app's package name and relPath. No
 * separator is added between them, so any slash after the package name has to come from relPath.
 */
package com.dji.frame.util;

import android.content.Context;

import com.dji.path.PathConfig;

/**
 * Paths in the app's folder of the external storage.
 */
public class StoragePathUtil {

    public static String getPath(Context context, String relPath) {
        return PathConfig.getRootPath() + context.getPackageName() + relPath;
    }
}
