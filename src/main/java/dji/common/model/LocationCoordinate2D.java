/*
 * Immutable latitude and longitude pair with range checks and value equality.
 */
package dji.common.model;

import dji.common.util.LocationUtils;

/**
 * A position on the earth, in degrees.
 */
public class LocationCoordinate2D {

    private final double latitude;
    private final double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * True for a latitude within [-90, 90] and a longitude within [-180, 180].
     */
    public static boolean isValid(double latitude, double longitude) {
        // Passes the range check to LocationUtils; the instance isValid below uses the same rule
        // on its own fields.
        return LocationUtils.checkValidGPSCoordinate(latitude, longitude);
    }

    public boolean isValid() {
        return isValid(latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocationCoordinate2D)) {
            return false;
        }
        LocationCoordinate2D that = (LocationCoordinate2D) o;
        // Double.compare treats NaN as equal to NaN and separates 0.0 from -0.0, which is
        // consistent with the doubleToLongBits values in hashCode.
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Mixes both bit patterns in a long, with overflow wrapping, then folds the high 32 bits
        // into the low 32.
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "LocationCoordinate2D{" + latitude + ", " + longitude + "}";
    }
}
