/*
 * Immutable event built by its Builder: the Follow Me state before and after a change, plus the
 * distance to the target, delivered as one update.
 */
package dji.common.mission.followme;

/**
 * An update of a Follow Me mission in execution.
 */
public class FollowMeMissionEvent {

    /**
     * Either state is null when the builder never set it.
     */
    private final FollowMeMissionState previousState;
    private final FollowMeMissionState currentState;
    private final float distanceToTarget;

    private FollowMeMissionEvent(Builder builder) {
        previousState = builder.previousState;
        currentState = builder.currentState;
        distanceToTarget = builder.distanceToTarget;
    }

    public FollowMeMissionState getPreviousState() {
        return previousState;
    }

    public FollowMeMissionState getCurrentState() {
        return currentState;
    }

    /** Metres from the aircraft to the target, over the ground. */
    public float getDistanceToTarget() {
        return distanceToTarget;
    }

    public static class Builder {
        private FollowMeMissionState previousState;
        private FollowMeMissionState currentState;
        /**
         * Defaults to 0 when unset, which reads the same as a target at zero distance.
         */
        private float distanceToTarget;

        public Builder previousState(FollowMeMissionState previousState) {
            this.previousState = previousState;
            return this;
        }

        public Builder currentState(FollowMeMissionState currentState) {
            this.currentState = currentState;
            return this;
        }

        public Builder distanceToTarget(float distanceToTarget) {
            this.distanceToTarget = distanceToTarget;
            return this;
        }

        /**
         * Copies the current builder values. A reused builder keeps every field that was not reset
         * for the next event.
         */
        public FollowMeMissionEvent build() {
            return new FollowMeMissionEvent(this);
        }
    }
}
