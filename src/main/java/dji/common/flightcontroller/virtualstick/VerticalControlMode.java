/*
 * Enumerates the two ways the virtual-stick vertical throttle is interpreted.
 */
package dji.common.flightcontroller.virtualstick;

/**
 * How the vertical throttle is read: as a velocity or a height in metres.
 */
public enum VerticalControlMode {
    VELOCITY,
    POSITION
}
