/*
 * Enumerates the two ways the virtual-stick yaw value is interpreted.
 */
package dji.common.flightcontroller.virtualstick;

/**
 * How yaw is read: as an angle or an angular velocity in degrees per second.
 */
public enum YawControlMode {
    ANGLE,
    ANGULAR_VELOCITY
}
