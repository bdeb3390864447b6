/*
 * Holds an immutable 3D position whose equality and hash go by value. Two instances with the same
 * latitude, longitude and altitude compare equal and hash alike.
 */
package dji.common.flightcontroller;

/**
 * The aircraft's position in degrees and its altitude in metres above the take-off point.
 */
public class LocationCoordinate3D {

    private final double latitude;
    private final double longitude;
    private final float altitude;

    public LocationCoordinate3D(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocationCoordinate3D)) {
            return false;
        }
        LocationCoordinate3D that = (LocationCoordinate3D) o;
        // Uses Double.compare and Float.compare rather than ==, so NaN equals NaN and 0.0 differs
        // from -0.0. This keeps equals consistent with the bit-based hashCode.
        return Double.compare(latitude, that.latitude) == 0 && Double.compare(longitude, that.longitude) == 0
                && Float.compare(altitude, that.altitude) == 0;
    }

    @Override
    public int hashCode() {
        // Mixes the raw bit patterns of the three values. The long is folded to 32 bits before the
        // altitude's bits are added, and overflow simply wraps.
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32)) * 31 + Float.floatToIntBits(altitude);
    }

    @Override
    public String toString() {
        return "LocationCoordinate3D{" + latitude + ", " + longitude + ", " + altitude + "}";
    }
}
