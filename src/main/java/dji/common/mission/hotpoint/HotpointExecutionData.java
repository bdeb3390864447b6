/*
 * Immutable carrier of one reading, the current orbit radius, reported during a hotpoint mission.
 */
package dji.common.mission.hotpoint;

/**
 * What the aircraft reports while it orbits.
 */
public class HotpointExecutionData {

    private final float currentRadius;

    public HotpointExecutionData(float currentRadius) {
        this.currentRadius = currentRadius;
    }

    /** Metres from the hotpoint. */
    public float getCurrentRadius() {
        return currentRadius;
    }
}
