/*
 * Reads one stored flag with the SDK's context. Until that flag is first written, the answer is
 * false.
 */
package dji.logic.geo;

import dji.midware.util.PrefsUtil;
import dji.sdk.sdkmanager.DJISDKManager;

public class GeoSystemChecker {

    /**
     * Whether the GEO (AirMap) data applies where the aircraft is: as the zone server last said
     * (key_cur_use_geo_system, written when the no-fly-zone parameters are fetched).
     */
    public static boolean isAirMapSupported() {
        return PrefsUtil.getBoolean(DJISDKManager.getInstance().getContext(), "key_cur_use_geo_system", false);
    }
}
