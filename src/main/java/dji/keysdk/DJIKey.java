/*
 * Holds one cache key for its whole life and forwards equality, hash and text to it. Keys of
 * different subclasses built from equal cache keys are therefore equal and share map slots.
 */
package dji.keysdk;

import dji.sdksharedlib.keycatalog.DJISDKCacheKey;

/**
 * A typed key of the public key API: it wraps a cache key and is equal by it.
 */
public abstract class DJIKey {

    private final DJISDKCacheKey cacheKey;

    protected DJIKey(DJISDKCacheKey cacheKey) {
        this.cacheKey = cacheKey;
    }

    public DJISDKCacheKey getCacheKey() {
        return cacheKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DJIKey && cacheKey.equals(((DJIKey) o).cacheKey);
    }

    @Override
    public int hashCode() {
        return cacheKey.hashCode();
    }

    @Override
    public String toString() {
        return cacheKey.toString();
    }
}
