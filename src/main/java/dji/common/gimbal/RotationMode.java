/*
 * Defines the two modes a Rotation.Builder can set.
 */
package dji.common.gimbal;

/**
 * How a {@link Rotation}'s angles are read: as the attitude to reach, or as a change of the current one.
 */
public enum RotationMode {
    RELATIVE_ANGLE, ABSOLUTE_ANGLE
}
