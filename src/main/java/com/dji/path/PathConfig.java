/*
 * Appends the DJI folder to the external storage directory's path, giving a root that ends in a
 * slash.
 */
package com.dji.path;

import android.os.Environment;

/**
 * The root of the SDK's files on the external storage.
 */
public class PathConfig {

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/DJI/";
    }
}
