/*
 * Applies binding-state updates from the aircraft cache to the shared AircraftBinding: it copies
 * the array's first element into bindingState, then activates tracking, which syncs and notifies,
 * or, when already active, notifies directly.
 */
package dji.sdk.realname.aircraftbinding;

import android.text.TextUtils;

import dji.common.realname.AircraftBindingState;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

final class BindingStateListener implements DJIParamAccessListener {

    private final AircraftBinding manager;

    private BindingStateListener(AircraftBinding manager) {
        this.manager = manager;
    }

    @Override
    public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
        Object[] values;
        // Updates are dropped until a serial number and real-name support are known;
        // refreshBindingState reads the cached value again once they are.
        if (null == newValue || newValue.getData() == null
                || TextUtils.isEmpty(manager.serialNumber) || !manager.realNameSupported)
            return;

        values = (Object[]) newValue.getData();

        // A first element that is not a state leaves bindingState untouched, unlike
        // refreshBindingState, which falls back to UNKNOWN.
        if (values[0] instanceof AircraftBindingState) {
            manager.bindingState = (AircraftBindingState) values[0];
            if (!manager.activate()) {
                manager.notifyStateListeners();
            }
        }
    }

    public static DJIParamAccessListener create(AircraftBinding manager) {
        return new BindingStateListener(manager);
    }
}
