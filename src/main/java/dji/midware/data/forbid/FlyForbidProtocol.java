/*
 * Holds one tunable constant, the radius that FlyforbidUtils.extractValidArea compares each zone's
 * edge distance against.
 */
package dji.midware.data.forbid;

public class FlyForbidProtocol {
    /**
     * Metres around the aircraft within which the fly-forbid engine reports zones.
     */
    public static double SEARCH_RADIUS = 20000;
}
