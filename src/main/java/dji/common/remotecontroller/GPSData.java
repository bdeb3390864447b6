/*
 * Holds one position reading, which Callback receives. The constructor stores all five values as
 * given and checks none of them. isValid is a separate flag, and the class never tests the
 * latitude and longitude against their ranges; LocationUtils.checkValidGPSCoordinate does that
 * test.
 */
package dji.common.remotecontroller;

import android.support.annotation.NonNull;

/**
 * The position that the remote controller's GPS reports.
 */
public class GPSData {

    public interface Callback {
        void onUpdate(@NonNull GPSData gpsData);
    }

    private final double latitude;
    private final double longitude;
    private final int satelliteCount;
    private final float accuracy;
    private final boolean isValid;

    public GPSData(double latitude, double longitude, int satelliteCount, float accuracy, boolean isValid) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.satelliteCount = satelliteCount;
        this.accuracy = accuracy;
        this.isValid = isValid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public boolean isValid() {
        return isValid;
    }
}
