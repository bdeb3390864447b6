/*
 * Bare constants with no codes; UNKNOWN stands beside the three axes.
 */
package dji.common.remotecontroller;

/**
 * The gimbal axis that the left wheel turns.
 */
public enum GimbalAxis {
    PITCH, ROLL, YAW, UNKNOWN
}
