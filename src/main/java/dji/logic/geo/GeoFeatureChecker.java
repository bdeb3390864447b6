/*
 * Answers a fixed true; no settings, state or connected product is consulted.
 */
package dji.logic.geo;

/**
 * Whether this SDK carries the GEO (AirMap) zone feature; it always does. Where the GEO data
 * applies is the zone server's answer (GeoSystemChecker).
 */
public class GeoFeatureChecker {

    public static boolean isSupported() {
        return true;
    }
}
