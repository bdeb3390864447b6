/*
 * Feeds aircraft location readings from the cache into updateLocation; AircraftBinding registers
 * it on the aircraft location key while active.
 */
package dji.sdk.realname.aircraftbinding;

import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

final class RealNameSupportedListener implements DJIParamAccessListener {

    private final AircraftBinding manager;

    private RealNameSupportedListener(AircraftBinding manager) {
        this.manager = manager;
    }

    @Override
    public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
        // A null value is ignored and location stays; true makes updateLocation act only on the
        // first valid reading or a move of more than 1000 m.
        if (null != newValue) {
            manager.updateLocation(newValue, true);
        }
    }

    public static DJIParamAccessListener create(AircraftBinding manager) {
        return new RealNameSupportedListener(manager);
    }
}
