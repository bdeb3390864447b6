/*
 * Wraps KeyHelper's camera cache key for a parameter name. create is the only way to build one,
 * since the constructor is private, and it fixes the index at 0.
 */
package dji.keysdk;

import android.support.annotation.NonNull;

import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;

/**
 * Typed key of the first camera.
 */
public class CameraKey extends DJIKey {

    private CameraKey(@NonNull DJISDKCacheKey cacheKey) {
        super(cacheKey);
    }

    public static CameraKey create(@NonNull String paramKey) {
        return new CameraKey(KeyHelper.getCameraKey(0, paramKey));
    }
}
