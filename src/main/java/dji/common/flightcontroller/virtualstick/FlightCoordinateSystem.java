/*
 * Enumerates the two frames a virtual-stick velocity can use.
 */
package dji.common.flightcontroller.virtualstick;

/**
 * The frame of pitch and roll velocities: the ground (north, east) or the aircraft's body.
 */
public enum FlightCoordinateSystem {
    GROUND,
    BODY
}
