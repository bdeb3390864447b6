/*
 * Bare constants with no codes; DEFAULT and CUSTOM sit beside UNKNOWN.
 */
package dji.common.remotecontroller;

/**
 * The gimbal stick layout of a slave controller.
 */
public enum GimbalMappingStyle {
    DEFAULT, CUSTOM, UNKNOWN
}
