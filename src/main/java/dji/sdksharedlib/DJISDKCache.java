/*
 * Serves as the shared store between the app's reads and the connected product. Three concurrent
 * maps hold the last value per key, one handler per component name and a list of listeners per
 * key. getValue and setValue ask the component's handler and, on success, pass the result through
 * store, which tells listeners only when the data really changed. Without a handler, reads fall
 * back to the stored value while writes and actions fail as disconnected. clear removes a whole
 * component's values and notifies null, which is how a disconnect reaches listeners.
 */
package dji.sdksharedlib;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.listener.DJISetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

/**
 * Keeps the last value of each key and tells the listeners of a key when it changes. Reads, writes
 * and actions of a component go to the handler that the connected product registered under the
 * component's name; a value the handler accepts or reports is stored.
 */
public class DJISDKCache {

    /**
     * The connected product's side of one component.
     */
    public interface ComponentHandler {
        void getValue(DJISDKCacheKey key, DJIGetCallback callback);

        void setValue(DJISDKCacheKey key, Object value, DJISetCallback callback);

        /**
         * args are passed through unchanged, and the result of an action is never stored.
         */
        void performAction(DJISDKCacheKey key, DJIActionCallback callback, Object... args);
    }

    private static final DJISDKCache INSTANCE = new DJISDKCache();

    /**
     * ConcurrentHashMap accepts no null values, so even null data is kept inside a
     * DJISDKCacheParamValue.
     */
    private final Map<DJISDKCacheKey, DJISDKCacheParamValue> values = new ConcurrentHashMap<>();
    /**
     * Looked up by key.getComponent(), so a handler only serves keys whose component string equals
     * its registration name, e.g. "Gimbal".
     */
    private final Map<String, ComponentHandler> handlers = new ConcurrentHashMap<>();
    private final Map<DJISDKCacheKey, List<DJIParamAccessListener>> listeners = new ConcurrentHashMap<>();

    public static DJISDKCache getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the handler of a component; null removes it.
     */
    public void setComponentHandler(String component, ComponentHandler handler) {
        // Removed rather than put, because the map rejects null values.
        if (handler == null) {
            handlers.remove(component);
        } else {
            handlers.put(component, handler);
        }
    }

    /**
     * Only the stored value; the handler is never asked. Null when the key was never stored or has
     * been cleared.
     */
    public DJISDKCacheParamValue getAvailableValue(DJISDKCacheKey key) {
        return values.get(key);
    }

    public void getValue(final DJISDKCacheKey key, final DJIGetCallback callback) {
        // The key's component must not be null, because a ConcurrentHashMap lookup with a null key
        // throws.
        ComponentHandler handler = handlers.get(key.getComponent());
        if (handler == null) {
            // With no handler the stored value answers, so after a disconnect clears the component
            // this fails with COMMON_DISCONNECTED.
            DJISDKCacheParamValue value = values.get(key);
            if (callback == null) {
                return;
            }
            if (value != null) {
                callback.onSuccess(value);
            } else {
                callback.onFails(DJIError.COMMON_DISCONNECTED);
            }
            return;
        }
        handler.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                // Listeners get the data in a new wrapper, while the caller gets the handler's own
                // value object.
                store(key, value == null ? null : value.getData());
                if (callback != null) {
                    callback.onSuccess(value);
                }
            }

            @Override
            public void onFails(DJIError error) {
                if (callback != null) {
                    callback.onFails(error);
                }
            }
        });
    }

    public void setValue(final DJISDKCacheKey key, final Object value, final DJISetCallback callback) {
        ComponentHandler handler = handlers.get(key.getComponent());
        if (handler == null) {
            if (callback != null) {
                callback.onFails(DJIError.COMMON_DISCONNECTED);
            }
            return;
        }
        handler.setValue(key, value, new DJISetCallback() {
            @Override
            public void onSuccess() {
                // Stores the value that was sent, not one read back, so listeners hear it as soon
                // as the handler accepts it.
                store(key, value);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFails(DJIError error) {
                if (callback != null) {
                    callback.onFails(error);
                }
            }
        });
    }

    public void performAction(DJISDKCacheKey key, final DJIActionCallback callback, Object... args) {
        ComponentHandler handler = handlers.get(key.getComponent());
        if (handler == null) {
            if (callback != null) {
                callback.onFails(DJIError.COMMON_DISCONNECTED);
            }
            return;
        }
        handler.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFails(DJIError error) {
                if (callback != null) {
                    callback.onFails(error);
                }
            }
        }, args);
    }

    /**
     * Stores a value that the product reports and tells the key's listeners when it changed.
     */
    public void store(DJISDKCacheKey key, Object data) {
        DJISDKCacheParamValue newValue = new DJISDKCacheParamValue(data);
        // The new wrapper always replaces the old one; only the notification depends on the
        // comparison. Storing 5 over 5 is silent, 6 over 5 notifies (5, 6), and a first store
        // always notifies, even with null data.
        DJISDKCacheParamValue oldValue = values.put(key, newValue);
        // Objects.equals relies on equals, so two arrays with the same contents still count as a
        // change.
        if (oldValue != null && Objects.equals(oldValue.getData(), data)) {
            return;
        }
        notifyListeners(key, oldValue, newValue);
    }

    private void notifyListeners(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
        // Listeners run synchronously on the thread that called store, usually the handler's
        // callback thread.
        List<DJIParamAccessListener> keyListeners = listeners.get(key);
        if (keyListeners != null) {
            // CopyOnWriteArrayList iterates over a snapshot, so a listener added or removed during
            // this loop does not affect the current round.
            for (DJIParamAccessListener listener : keyListeners) {
                listener.onValueChange(key, oldValue, newValue);
            }
        }
    }

    /**
     * Forgets the values of a component, as when the product that reported them goes; the keys'
     * listeners hear a null value.
     */
    public void clear(String component) {
        // The key set's iterator allows removal during the loop. clear("FlightController") also
        // removes sub-component keys such as the intelligent flight assistant's, since their
        // component is the same.
        for (DJISDKCacheKey key : values.keySet()) {
            if (component.equals(key.getComponent())) {
                DJISDKCacheParamValue oldValue = values.remove(key);
                // A null result means another thread removed the key first, so no second
                // notification is sent.
                if (oldValue != null) {
                    notifyListeners(key, oldValue, null);
                }
            }
        }
    }

    /**
     * Listens to changes of a key; with {@code isNeedCurrentValue} the listener is told the value
     * already stored at once.
     */
    public void startListeningForUpdates(DJISDKCacheKey key, DJIParamAccessListener listener, boolean isNeedCurrentValue) {
        if (listener == null) {
            return;
        }
        // computeIfAbsent creates the list for a key only once, even when threads race.
        List<DJIParamAccessListener> keyListeners = listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        // Adding a listener twice keeps a single entry, so it is called once per change.
        if (!keyListeners.contains(listener)) {
            keyListeners.add(listener);
        }
        DJISDKCacheParamValue current = values.get(key);
        if (isNeedCurrentValue && current != null) {
            // The old value is reported as null because this is the listener's first view of the
            // key.
            listener.onValueChange(key, null, current);
        }
    }

    /**
     * Removes the listener from every key; the emptied lists stay in the map.
     */
    public void stopListening(DJIParamAccessListener listener) {
        for (List<DJIParamAccessListener> keyListeners : listeners.values()) {
            keyListeners.remove(listener);
        }
    }
}
