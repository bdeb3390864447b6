/*
 * Keeps AircraftBinding's serial number in step with the aircraft cache: a new value replaces it
 * and re-reads the binding state, and a removed value clears it and stops tracking.
 */
package dji.sdk.realname.aircraftbinding;

import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

final class SerialNumberChangeListener implements DJIParamAccessListener {

    private final AircraftBinding manager;

    private SerialNumberChangeListener(AircraftBinding manager) {
        this.manager = manager;
    }

    @Override
    public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
        if (null != newValue) {
            manager.serialNumber = (String) newValue.getData();
            // Runs after the assignment so the binding state is judged for the new serial number.
            manager.refreshBindingState();
        } else {
            manager.clearSerialNumber();
        }
    }

    public static DJIParamAccessListener create(AircraftBinding manager) {
        return new SerialNumberChangeListener(manager);
    }
}
