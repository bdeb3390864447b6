/*
 * Listener for changes to a cache key's value. It receives the key with both the previous and the
 * new wrapped values, so it can compare them without keeping its own copy.
 */
package dji.sdksharedlib.listener;

import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

/**
 * Told when the value of a key it listens to changes.
 */
public interface DJIParamAccessListener {
    void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue);
}
