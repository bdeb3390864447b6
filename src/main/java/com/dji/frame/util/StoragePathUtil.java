package com.dji.frame.util;

import android.content.Context;
import android.os.Environment;

/**
 * Paths in the app's folder of the external storage.
 */
public class StoragePathUtil {

    public static String getPath(Context context, String relPath) {
        return Environment.getExternalStorageDirectory().getPath() + "/DJI/" + context.getPackageName() + relPath;
    }
}
