/*
 * Eight sectors clockwise from north, plus UNKNOWN; the constants carry no numeric code.
 */
package dji.common.flightcontroller.adsb;

/**
 * The sector, seen from the aircraft, in which an airplane lies.
 */
public enum AirSenseDirection {
    NORTH,
    NORTH_EAST,
    EAST,
    SOUTH_EAST,
    SOUTH,
    SOUTH_WEST,
    WEST,
    NORTH_WEST,
    UNKNOWN
}
