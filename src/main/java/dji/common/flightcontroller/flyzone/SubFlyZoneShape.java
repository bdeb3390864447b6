/*
 * Names the shape of a sub fly zone: cylinder, polygon or unknown.
 */
package dji.common.flightcontroller.flyzone;

public enum SubFlyZoneShape {
    CYLINDER,
    POLYGON,
    UNKNOWN
}
