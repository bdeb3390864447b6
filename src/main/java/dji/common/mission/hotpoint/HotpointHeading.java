/*
 * Pairs each hotpoint heading with its integer code: 0 to 5, and 0xFF for UNKNOWN.
 */
package dji.common.mission.hotpoint;

/**
 * Where the aircraft faces while it orbits the hotpoint.
 */
public enum HotpointHeading {
    ALONG_CIRCLE_LOOKING_FORWARDS(0),
    ALONG_CIRCLE_LOOKING_BACKWARDS(1),
    TOWARDS_HOT_POINT(2),
    AWAY_FROM_HOT_POINT(3),
    CONTROLLED_BY_REMOTE_CONTROLLER(4),
    USING_INITIAL_HEADING(5),
    UNKNOWN(0xFF);

    private final int value;

    HotpointHeading(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Searches values() in order. A code with no match, such as 6, returns UNKNOWN rather than
     * null.
     */
    public static HotpointHeading find(int value) {
        for (HotpointHeading heading : values()) {
            if (heading.value == value) {
                return heading;
            }
        }
        return UNKNOWN;
    }
}
