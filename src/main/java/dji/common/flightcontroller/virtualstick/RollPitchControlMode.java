/*
 * Enumerates the two ways virtual-stick pitch and roll are interpreted.
 */
package dji.common.flightcontroller.virtualstick;

/**
 * How pitch and roll are read: as angles in degrees or velocities in metres per second.
 */
public enum RollPitchControlMode {
    ANGLE,
    VELOCITY
}
