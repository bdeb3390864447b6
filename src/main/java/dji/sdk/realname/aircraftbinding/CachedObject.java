/*
 * Holds one aircraft's binding record, whose package-private fields SerialNumberMonitor and
 * ServerBindingClient read and write directly.
 */
package dji.sdk.realname.aircraftbinding;

import dji.common.model.LocationCoordinate2D;
import dji.common.realname.AircraftBindingState;

/**
 * The binding of one aircraft as kept on the phone (stored as JSON by CacheObjectManager).
 */
public class CachedObject {

    String sn;
    AircraftBindingState aircraftBindingState;
    CacheObjectSyncState syncState;
    /**
     * May stay null; a sync then sends empty latitude and longitude fields.
     */
    LocationCoordinate2D location;
    /**
     * Null until the first successful sync, which stores an empty string when the server sends
     * none.
     */
    String phoneNum;

    /**
     * A new object waits for its first sync.
     */
    public CachedObject(String sn, AircraftBindingState state) {
        this.sn = sn;
        this.aircraftBindingState = state;
        this.syncState = CacheObjectSyncState.INITIAL;
    }
}
