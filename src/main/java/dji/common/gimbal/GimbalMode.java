/*
 * Enumerates gimbal movement modes; UNKNOWN is the Builder's default.
 */
package dji.common.gimbal;

/**
 * The movement mode of the gimbal.
 */
public enum GimbalMode {
    UNKNOWN, FREE, FPV, YAW_FOLLOW
}
