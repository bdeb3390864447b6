/*
 * Immutable carrier of one reading, the horizontal distance to the target, reported during a
 * Follow Me mission.
 */
package dji.common.mission.followme;

/**
 * What the aircraft reports while following.
 */
public class FollowMeExecutionData {

    private final float horizontalDistance;

    public FollowMeExecutionData(float horizontalDistance) {
        this.horizontalDistance = horizontalDistance;
    }

    /** Metres from the aircraft to the target, over the ground. */
    public float getHorizontalDistance() {
        return horizontalDistance;
    }
}
