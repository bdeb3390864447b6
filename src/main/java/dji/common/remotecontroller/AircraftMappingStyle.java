/*
 * Bare constants with no attached codes, unlike RCMode, whose roles each carry a number.
 */
package dji.common.remotecontroller;

/**
 * The preset stick layouts of the aircraft (mode 1 to 3) or the custom one.
 */
public enum AircraftMappingStyle {
    STYLE_1, STYLE_2, STYLE_3, CUSTOM, UNKNOWN
}
