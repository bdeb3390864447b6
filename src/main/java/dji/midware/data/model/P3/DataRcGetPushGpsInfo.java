/*
 * Reads the remote controller's GPS push from one shared instance; each getter asks DataBase.get
 * for one field with a zero or false fallback.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The position that the remote controller's own GPS reports.
 */
public class DataRcGetPushGpsInfo extends DataBase {

    private static final DataRcGetPushGpsInfo INSTANCE = new DataRcGetPushGpsInfo();

    public static DataRcGetPushGpsInfo getInstance() {
        return INSTANCE;
    }

    /** Degrees. */
    public double getLatitude() {
        // The fallback 0 is itself a valid coordinate, so the value alone does not show whether a
        // position arrived; isValid is a separate field.
        return get("latitude", 0d);
    }

    /** Degrees. */
    public double getLongitude() {
        return get("longitude", 0d);
    }

    public int getSatelliteCount() {
        return get("satelliteCount", 0);
    }

    /** Metres. */
    public float getAccuracy() {
        return get("accuracy", 0f);
    }

    public boolean isValid() {
        return get("valid", false);
    }
}
