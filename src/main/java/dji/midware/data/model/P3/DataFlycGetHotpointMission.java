/*
 * Carries a hotpoint mission query and its answer. The fields keep Java defaults until setReply
 * copies in one full description, and the getters then read it back. Through
 * DataFlycMissionCommand the class also holds the query's result code.
 */
package dji.midware.data.model.P3;

import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.hotpoint.HotpointStartPoint;

/**
 * Asks the aircraft for the hotpoint mission it executes; the aircraft fills the reply.
 */
public class DataFlycGetHotpointMission extends DataFlycMissionCommand {

    /**
     * All eight fields start at 0, false or null, and a getter called before setReply returns
     * those defaults, not mission data.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    private double radius;
    private float angularVelocity;
    private boolean clockwise;
    /**
     * Object fields, so they stay null unless setReply is given values for them.
     */
    private HotpointStartPoint startPoint;
    private HotpointHeading heading;

    /** Filled by the aircraft. */
    public void setReply(double latitude, double longitude, double altitude, double radius, float angularVelocity,
                         boolean clockwise, HotpointStartPoint startPoint, HotpointHeading heading) {
        // Assigns every field in one call, so each reply replaces all eight values of the previous
        // one; the two object arguments are stored by reference.
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.radius = radius;
        this.angularVelocity = angularVelocity;
        this.clockwise = clockwise;
        this.startPoint = startPoint;
        this.heading = heading;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getRadius() {
        return radius;
    }

    public float getAngularVelocity() {
        return angularVelocity;
    }

    public boolean isClockwise() {
        return clockwise;
    }

    public HotpointStartPoint getStartPoint() {
        return startPoint;
    }

    public HotpointHeading getHeading() {
        return heading;
    }
}
