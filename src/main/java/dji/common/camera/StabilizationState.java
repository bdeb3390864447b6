/*
 * Holds vision stabilization status in a mutable form, unlike the immutable snapshots beside it,
 * with setters overwriting the three volatile fields one at a time. Volatile makes each write
 * visible to other threads. A reader may still see a new paused flag next to an old reason, since
 * the three are not updated together.
 */
package dji.common.camera;

/**
 * Whether vision stabilization is on, and whether and why it is paused.
 */
public class StabilizationState {

    public enum StabilizationPauseReason {
        NONE(0), AIRCRAFT_MOVING(1), LOW_LIGHT(2), POOR_TEXTURE(3), UNKNOWN(255);

        private final int value;

        StabilizationPauseReason(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Codes from 4 to 254, and anything negative, map to UNKNOWN.
         */
        public static StabilizationPauseReason find(int value) {
            for (StabilizationPauseReason item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }

    private volatile boolean active;
    private volatile boolean paused;
    /**
     * Starts as NONE rather than UNKNOWN, so a fresh state reads as not paused with no reason;
     * setPauseReason stores null if given null.
     */
    private volatile StabilizationPauseReason pauseReason = StabilizationPauseReason.NONE;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public StabilizationPauseReason getPauseReason() {
        return pauseReason;
    }

    public void setPauseReason(StabilizationPauseReason pauseReason) {
        this.pauseReason = pauseReason;
    }
}
