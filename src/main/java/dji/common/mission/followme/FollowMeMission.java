/*
 * Holds Follow Me mission parameters: heading, start latitude and longitude in degrees, and
 * altitude.
 */
package dji.common.mission.followme;

/**
 * A Follow Me mission: the aircraft climbs to the altitude and follows a target from the given
 * start position.
 */
public class FollowMeMission {

    /**
     * The fields are not final, but no setters exist, so the values are fixed at construction.
     */
    private FollowMeHeading heading;
    private double latitude;
    private double longitude;
    private float altitude;

    /**
     * No validation is done here. The coordinates and altitude are stored as given, and heading
     * may be null.
     */
    public FollowMeMission(FollowMeHeading heading, double latitude, double longitude, float altitude) {
        this.heading = heading;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public FollowMeHeading getHeading() {
        return heading;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Metres above the take-off point. */
    public float getAltitude() {
        return altitude;
    }
}
