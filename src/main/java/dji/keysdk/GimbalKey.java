/*
 * Wraps KeyHelper's gimbal cache key for a parameter name. create is the only way to build one,
 * since the constructor is private, and it fixes the index at 0.
 */
package dji.keysdk;

import android.support.annotation.NonNull;

import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;

/**
 * Typed key of the first gimbal.
 */
public class GimbalKey extends DJIKey {

    private GimbalKey(@NonNull DJISDKCacheKey cacheKey) {
        super(cacheKey);
    }

    public static GimbalKey create(@NonNull String paramKey) {
        return new GimbalKey(KeyHelper.getGimbalKey(0, paramKey));
    }
}
