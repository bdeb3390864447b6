/*
 * Builds a hotpoint start command in groups: setHotpoint fills in the centre, setOrbit the radius,
 * angular velocity and direction, and setStartPoint and setHeading the two mission options. Each
 * setter returns this, so one chain can fill in everything, and the getters read the values back.
 */
package dji.midware.data.model.P3;

import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.hotpoint.HotpointStartPoint;

/**
 * Starts a hotpoint mission: the aircraft flies to the start point on the circle and orbits.
 */
public class DataFlycStartHotpoint extends DataFlycMissionCommand {

    /**
     * Fields keep Java defaults until set. A command with no setOrbit call carries radius 0 and
     * angular velocity 0, and startPoint and heading stay null.
     */
    private double latitude;
    private double longitude;
    private double altitude;
    private double radius;
    private float angularVelocity;
    private boolean clockwise;
    private HotpointStartPoint startPoint;
    private HotpointHeading heading;

    /**
     * Sets the three centre values together, so none of them can change without the others.
     */
    public DataFlycStartHotpoint setHotpoint(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        return this;
    }

    /**
     * The direction comes from the clockwise flag, set in the same call as the speed.
     */
    public DataFlycStartHotpoint setOrbit(double radius, float angularVelocity, boolean clockwise) {
        this.radius = radius;
        this.angularVelocity = angularVelocity;
        this.clockwise = clockwise;
        return this;
    }

    public DataFlycStartHotpoint setStartPoint(HotpointStartPoint startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public DataFlycStartHotpoint setHeading(HotpointHeading heading) {
        this.heading = heading;
        return this;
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

    /** Degrees per second. */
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
