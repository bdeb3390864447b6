/*
 * Bridges typed keys to DJISDKCache. Reads hand back the data of the cached value. Each
 * KeyListener gets one cache listener that unwraps the old and new values before passing them on.
 * The map from key listener to cache listener is what lets removeListener find and stop the right
 * cache listener, so listeners must be removed through this class.
 */
package dji.keysdk;

import android.support.annotation.Nullable;

import dji.keysdk.callback.KeyListener;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The public face of the SDK's cache for typed keys: the last value of a key, and listeners told
 * when it changes.
 */
public class KeyManager {

    private static final KeyManager INSTANCE = new KeyManager();

    /** The cache listener of each key listener. */
    private final Map<KeyListener, DJIParamAccessListener> listeners = new ConcurrentHashMap<>();

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    /**
     * The last value of the key, or null.
     */
    @Nullable
    public Object getValue(DJIKey key) {
        // Gives null both when nothing is cached and when the cached data is null.
        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(key.getCacheKey());
        return value == null ? null : value.getData();
    }

    /**
     * Tells the listener every later change of the key; a null listener is ignored.
     */
    public void addListener(DJIKey key, final KeyListener listener) {
        if (listener == null) {
            return;
        }
        // A listener added for several keys reuses one cache listener, so a later removeListener
        // stops it on all of those keys at once.
        DJIParamAccessListener accessListener = listeners.get(listener);
        if (accessListener == null) {
            accessListener = new DJIParamAccessListener() {
                @Override
                public void onValueChange(DJISDKCacheKey cacheKey, DJISDKCacheParamValue oldValue,
                                          DJISDKCacheParamValue newValue) {
                    // Null cache values reach the listener as null data.
                    listener.onValueChange(oldValue == null ? null : oldValue.getData(),
                            newValue == null ? null : newValue.getData());
                }
            };
            listeners.put(listener, accessListener);
        }
        DJISDKCache.getInstance().startListeningForUpdates(key.getCacheKey(), accessListener, false);
    }

    /**
     * Stops telling the listener about any key; a null listener is ignored.
     */
    public void removeListener(KeyListener listener) {
        if (listener == null) {
            return;
        }
        // Removing a listener that was never added, or was already removed, finds nothing and does
        // nothing.
        DJIParamAccessListener accessListener = listeners.remove(listener);
        if (accessListener != null) {
            DJISDKCache.getInstance().stopListening(accessListener);
        }
    }
}
