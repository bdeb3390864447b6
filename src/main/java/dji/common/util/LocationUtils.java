/*
 * Static helpers for degree values. The distance uses the haversine formula on a sphere with a
 * mean radius of 6371 km.
 */
package dji.common.util;

/**
 * Helpers for positions in degrees.
 */
public class LocationUtils {

    private static final double EARTH_RADIUS_IN_METERS = 6371000.0d;

    public static double radianToDegree(double radian) {
        return Math.toDegrees(radian);
    }

    /**
     * True for a latitude within [-90, 90] and a longitude within [-180, 180]; NaN is invalid.
     */
    public static boolean checkValidGPSCoordinate(double latitude, double longitude) {
        return Math.abs(latitude) <= 90.0d && Math.abs(longitude) <= 180.0d;
    }

    /**
     * The great-circle distance between two positions, in metres.
     */
    public static double getDistanceInMeterFromTwoGPSLocations(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLat = Math.toRadians(latitude2 - latitude1);
        double dLng = Math.toRadians(longitude2 - longitude1);
        // Haversine term: for (0, 0) to (0, 1), dLat is 0 and dLng is 0.0174533 rad, so a =
        // sin²(0.0087266) ≈ 7.615e-5.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // atan2 gives half the central angle, which is doubled and scaled by the radius: 2 ×
        // 6371000 × 0.0087266 ≈ 111195 m, one degree along the equator.
        return 2 * EARTH_RADIUS_IN_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
