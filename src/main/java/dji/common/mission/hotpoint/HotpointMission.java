/*
 * Holds the editable parameters of a hotpoint orbit and checks whether they can be flown. The
 * setters and resetMissionWithData write the same fields. checkParameters reads all of them and
 * asks HotpointMissionOperator for the angular velocity limit at the current radius, so call it
 * after the last change. The no-argument constructor leaves every reference null and every number
 * 0, and checkParameters rejects that state.
 */
package dji.common.mission.hotpoint;

import dji.common.error.DJIError;
import dji.common.model.LocationCoordinate2D;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;

/**
 * A hotpoint mission: the aircraft orbits a point at a radius, an altitude and an angular velocity.
 */
public class HotpointMission {

    /**
     * Holds the same object that was passed in. LocationCoordinate2D has only final fields, so
     * sharing it does not let another holder change the hotpoint.
     */
    private LocationCoordinate2D hotpoint;
    private double altitude;
    private double radius;
    /** Degrees per second; its sign is not the direction, isClockwise is. */
    private float angularVelocity;
    /**
     * Sets the direction of travel. checkParameters limits only the magnitude of angularVelocity,
     * through Math.abs.
     */
    private boolean isClockwise;
    private HotpointStartPoint startPoint;
    private HotpointHeading heading;

    public HotpointMission() {
    }

    /**
     * The values are stored without checks; call checkParameters to validate them.
     */
    public HotpointMission(LocationCoordinate2D hotpoint, double altitude, double radius, float angularVelocity,
                           boolean isClockwise, HotpointStartPoint startPoint, HotpointHeading heading) {
        this.hotpoint = hotpoint;
        this.altitude = altitude;
        this.radius = radius;
        this.angularVelocity = angularVelocity;
        this.isClockwise = isClockwise;
        this.startPoint = startPoint;
        this.heading = heading;
    }

    public LocationCoordinate2D getHotpoint() {
        return hotpoint;
    }

    public void setHotpoint(LocationCoordinate2D hotpoint) {
        this.hotpoint = hotpoint;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public float getAngularVelocity() {
        return angularVelocity;
    }

    public void setAngularVelocity(float angularVelocity) {
        this.angularVelocity = angularVelocity;
    }

    public boolean isClockwise() {
        return isClockwise;
    }

    public void setClockwise(boolean clockwise) {
        isClockwise = clockwise;
    }

    public HotpointStartPoint getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(HotpointStartPoint startPoint) {
        this.startPoint = startPoint;
    }

    public HotpointHeading getHeading() {
        return heading;
    }

    public void setHeading(HotpointHeading heading) {
        this.heading = heading;
    }

    /**
     * Null when the mission can be flown: a valid hotpoint, heading and start point, radius and
     * altitude within 5 to 500 m, and an angular velocity within the radius' limit.
     */
    public DJIError checkParameters() {
        // Bounds are inclusive, so a radius or altitude of exactly 5 or 500 passes. Example:
        // radius 4 or altitude 501 fails. Radius 100 with altitude 50 passes if heading and start
        // point are set, the hotpoint is valid, and |angularVelocity| is within the operator's
        // limit for 100 m. A NaN radius or altitude fails none of the comparisons.
        if (hotpoint == null || heading == null || startPoint == null
                || !LocationCoordinate2D.isValid(hotpoint.getLatitude(), hotpoint.getLongitude())
                || radius < 5 || radius > 500 || altitude < 5 || altitude > 500
                || Math.abs(angularVelocity) > HotpointMissionOperator.maxAngularVelocityForRadius(radius)) {
            // Every failure returns the same error, so the caller cannot tell which parameter was
            // rejected.
            return DJIError.COMMON_PARAM_INVALID;
        }
        return null;
    }

    /**
     * Takes every value of another mission.
     */
    public void resetMissionWithData(HotpointMission mission) {
        // Copies references and values field by field. The argument must be non-null, or the first
        // read throws.
        hotpoint = mission.hotpoint;
        altitude = mission.altitude;
        radius = mission.radius;
        angularVelocity = mission.angularVelocity;
        isClockwise = mission.isClockwise;
        startPoint = mission.startPoint;
        heading = mission.heading;
    }
}
