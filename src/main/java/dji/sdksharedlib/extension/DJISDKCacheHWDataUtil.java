/*
 * Returns the stored product value of a param key, null when none is stored.
 */
package dji.sdksharedlib.extension;

/**
 * Reads the product-level values of the cache.
 */
public class DJISDKCacheHWDataUtil {

    public static Object getValue(String paramKey) {
        return CacheHelper.getProductValue(paramKey);
    }
}
