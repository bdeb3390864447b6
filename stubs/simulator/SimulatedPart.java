// Part of the aircraft stand-in (see SimulatedAircraft): one simulated component of the aircraft.
package simulator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dji.common.error.DJIError;
import dji.midware.callback.DataCallback;
import dji.midware.data.manager.P3.DataBase;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.listener.DJISetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

/**
 * One component of the simulated aircraft, answering the keys of its component name and index and
 * the commands meant for it. All its calls run on the aircraft's one worker thread.
 * <p>
 * By default it keeps every value it is given under the key's name, answers the values it keeps,
 * and refuses actions; a part overrides what its component does.
 */
public abstract class SimulatedPart implements DJISDKCache.ComponentHandler {

    protected final SimulatedAircraft aircraft;
    protected final String component;
    protected final int index;
    /** The values of this part, by the key names that the SDK reads. */
    protected final Map<String, Object> values = new ConcurrentHashMap<>();

    protected SimulatedPart(SimulatedAircraft aircraft, String component, int index) {
        this.aircraft = aircraft;
        this.component = component;
        this.index = index;
    }

    public String getComponent() {
        return component;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void getValue(DJISDKCacheKey key, DJIGetCallback callback) {
        Object value = values.get(key.getParamKey());
        if (value != null) {
            callback.onSuccess(new DJISDKCacheParamValue(value));
        } else {
            callback.onFails(DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setValue(DJISDKCacheKey key, Object value, DJISetCallback callback) {
        // Every key is accepted and kept here without any check, and the call always succeeds,
        // whereas the DJI SDK fails a set on a key the component cannot set.
        values.put(key.getParamKey(), value);
        callback.onSuccess();
    }

    @Override
    public void performAction(DJISDKCacheKey key, DJIActionCallback callback, Object... args) {
        // Every action fails here unless a part overrides this, whereas DJI components carry out
        // the actions their keys define.
        callback.onFails(DJIError.COMMON_UNSUPPORTED);
    }

    /**
     * Answers a command meant for this part; false when the command is not its own.
     */
    public boolean handle(DataBase command, DataCallback callback) {
        return false;
    }

    /**
     * Reports the whole state of the part, as when the aircraft connects.
     */
    public void reportAll() {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            DJISDKCache.getInstance().store(key(entry.getKey()), entry.getValue());
        }
    }

    /**
     * Keeps a value and reports it as the key that the SDK reads.
     */
    protected void report(String paramKey, Object value) {
        values.put(paramKey, value);
        if (aircraft.isConnected()) {
            DJISDKCache.getInstance().store(key(paramKey), value);
        }
    }

    protected DJISDKCacheKey key(String paramKey) {
        return KeyHelper.get(component, index, paramKey);
    }
}
