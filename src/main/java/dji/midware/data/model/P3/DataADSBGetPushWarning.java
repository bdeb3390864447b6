/*
 * A push singleton whose getters read the sender that pushed last through DataBase.get, answering
 * 0 and an empty list before any push.
 */
package dji.midware.data.model.P3;

import java.util.ArrayList;

import dji.midware.data.manager.P3.DataBase;

/**
 * The AirSense (ADS-B) push: the highest warning level and the airplanes seen.
 */
public class DataADSBGetPushWarning extends DataBase {

    private static final DataADSBGetPushWarning INSTANCE = new DataADSBGetPushWarning();

    public static DataADSBGetPushWarning getInstance() {
        return INSTANCE;
    }

    public int getWarningType() {
        return get("warningType", 0);
    }

    public ArrayList<FlightItem> getList() {
        // A new empty list is built as the default on every call, so each caller gets its own list
        // before a push; after a push the stored list itself is returned.
        return get("list", new ArrayList<FlightItem>());
    }

    /**
     * One airplane.
     */
    public static class FlightItem {
        public String ICAOAddress;
        public double latitude;
        public double longitude;
        public int warningLevel;
        /** Degrees. */
        public int heading;
        /** Metres. */
        public int distance;
    }
}
