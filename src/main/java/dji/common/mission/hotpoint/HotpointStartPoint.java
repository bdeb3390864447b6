/*
 * Pairs each orbit start point with its integer code.
 */
package dji.common.mission.hotpoint;

/**
 * Where on the circle the aircraft starts to orbit, seen from the hotpoint.
 */
public enum HotpointStartPoint {
    NORTH(0),
    SOUTH(1),
    WEST(2),
    EAST(3),
    NEAREST(4),
    UNKNOWN(0xFF);

    private final int value;

    HotpointStartPoint(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Searches values() in order. An unmatched code such as 9 returns UNKNOWN, so callers never
     * get null.
     */
    public static HotpointStartPoint find(int value) {
        for (HotpointStartPoint point : values()) {
            if (point.value == value) {
                return point;
            }
        }
        return UNKNOWN;
    }
}
