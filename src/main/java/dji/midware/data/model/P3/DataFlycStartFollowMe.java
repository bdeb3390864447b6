/*
 * Builds a Follow Me start command: chained setters fill in the heading, the target's first
 * position and the altitude, and the getters read them back.
 */
package dji.midware.data.model.P3;

import dji.common.mission.followme.FollowMeHeading;

/**
 * Starts Follow Me: the aircraft climbs to the altitude and follows the target, first at the given
 * position.
 */
public class DataFlycStartFollowMe extends DataFlycMissionCommand {

    /**
     * Unset fields keep Java defaults (heading null, position 0, 0 and altitude 0), so a command
     * built without those setters carries these values.
     */
    private FollowMeHeading heading;
    private double latitude;
    private double longitude;
    private float altitude;

    /**
     * Each setter returns this, so calls chain, as in
     * setLatitude(a).setLongitude(b).setAltitude(c).
     */
    public DataFlycStartFollowMe setHeading(FollowMeHeading heading) {
        this.heading = heading;
        return this;
    }

    public DataFlycStartFollowMe setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public DataFlycStartFollowMe setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public DataFlycStartFollowMe setAltitude(float altitude) {
        this.altitude = altitude;
        return this;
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

    public float getAltitude() {
        return altitude;
    }
}
