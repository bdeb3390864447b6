/*
 * Short forms of cache access, each built from KeyHelper's keys. The synchronous getters return
 * only what is already stored. The async getter and getParamValue go through DJISDKCache.getValue,
 * which asks the component's handler and stores its answer.
 */
package dji.sdksharedlib.extension;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import dji.common.error.DJIError;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

/**
 * Short forms of the cache's reads: each reads the component that its name gives (the gimbal for
 * an index alone, the product for a key alone).
 */
public class CacheHelper {

    /**
     * Never asks the product; returns null both for a missing value and for stored null data.
     */
    private static Object getAvailable(DJISDKCacheKey key) {
        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(key);
        return value == null ? null : value.getData();
    }

    public static Object getValue(String paramKey) {
        return getProductValue(paramKey);
    }

    public static Object getProductValue(String paramKey) {
        return getAvailable(KeyHelper.getProductKey(paramKey));
    }

    public static Object getFlightControllerValue(String paramKey) {
        return getAvailable(KeyHelper.getFlightControllerKey(paramKey));
    }

    /**
     * Index 1 with param "X" reads the key with path "Gimbal/1/X".
     */
    public static Object getGimbalValue(int index, String paramKey) {
        return getAvailable(KeyHelper.getGimbalKey(index, paramKey));
    }

    public static void getGimbalValueAsync(int index, String paramKey, DJIGetCallback callback) {
        DJISDKCache.getInstance().getValue(KeyHelper.getGimbalKey(index, paramKey), callback);
    }

    /**
     * Reads a key from the product, waiting at most {@code timeoutMillis}; null when no value came.
     */
    public static DJISDKCacheParamValue getParamValue(DJISDKCacheKey key, long timeoutMillis) {
        // A one-element array lets the anonymous callback hand back the value, because it can only
        // capture effectively final locals.
        final DJISDKCacheParamValue[] result = new DJISDKCacheParamValue[1];
        final CountDownLatch latch = new CountDownLatch(1);
        // With no handler the cache answers synchronously, so the latch may already be at zero
        // before await.
        DJISDKCache.getInstance().getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                result[0] = value;
                latch.countDown();
            }

            @Override
            public void onFails(DJIError error) {
                // A failure only releases the wait, so the method returns null.
                latch.countDown();
            }
        });
        try {
            // await's result is not checked: on timeout whatever has arrived is returned, usually
            // null. A later answer is not returned but is still stored by the cache.
            latch.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it, then returns whatever value
            // arrived.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /**
     * Registers without the current value, so listeners hear only later changes.
     */
    public static void startListening(DJIParamAccessListener listener, DJISDKCacheKey[] keys) {
        for (DJISDKCacheKey key : keys) {
            DJISDKCache.getInstance().startListeningForUpdates(key, listener, false);
        }
    }

    public static void startListeningForProductKey(DJIParamAccessListener listener, String paramKey) {
        DJISDKCache.getInstance().startListeningForUpdates(KeyHelper.getProductKey(paramKey), listener, false);
    }

    public static void startListeningForFlightControllerKey(DJIParamAccessListener listener, String paramKey) {
        DJISDKCache.getInstance().startListeningForUpdates(KeyHelper.getFlightControllerKey(paramKey), listener, false);
    }

    public static boolean toBoolean(Object value) {
        return ValueUtils.toBoolean(value);
    }

    public static int toInt(Object value) {
        return ValueUtils.toInt(value);
    }
}
