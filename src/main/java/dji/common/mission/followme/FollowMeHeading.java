/*
 * Pairs each Follow Me heading with its integer code.
 */
package dji.common.mission.followme;

/**
 * Where the aircraft faces during Follow Me.
 */
public enum FollowMeHeading {
    TOWARD_FOLLOW_POSITION(0),
    CONTROLLED_BY_REMOTE_CONTROLLER(1),
    UNKNOWN(0xFF);

    private final int value;

    FollowMeHeading(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Searches values() in order. A code with no match, such as 7, returns UNKNOWN rather than
     * null, and so does 0xFF itself.
     */
    public static FollowMeHeading find(int value) {
        for (FollowMeHeading heading : values()) {
            if (heading.value == value) {
                return heading;
            }
        }
        return UNKNOWN;
    }
}
