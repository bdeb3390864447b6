/*
 * Enumerates the three gimbal axes: pitch, roll and yaw.
 */
package dji.common.gimbal;

/**
 * An axis of the gimbal.
 */
public enum Axis {
    PITCH, ROLL, YAW
}
