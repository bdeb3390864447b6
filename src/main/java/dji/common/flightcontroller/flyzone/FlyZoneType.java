/*
 * Plain constants with no numeric code or lookup.
 */
package dji.common.flightcontroller.flyzone;

/**
 * Where a fly zone's data comes from: a polygon zone, the GEO system, or the no-fly-zone data.
 */
public enum FlyZoneType {
    POLY,
    GEO,
    NFZ
}
