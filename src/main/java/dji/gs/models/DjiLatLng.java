/*
 * A mutable pair with public fields, so isAvailable reads whatever values are there at the call:
 * (0, 0) gives false, (0, 200) fails the range check, and (1, 2) gives true.
 */
package dji.gs.models;

import dji.common.util.LocationUtils;

/**
 * A position in degrees; (0, 0) stands for "no position".
 */
public class DjiLatLng {
    public double latitude;
    public double longitude;

    public DjiLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * False for the unset (0, 0) and for values out of range.
     */
    public boolean isAvailable() {
        if (latitude == 0.0d && longitude == 0.0d) {
            return false;
        }
        return LocationUtils.checkValidGPSCoordinate(latitude, longitude);
    }
}
