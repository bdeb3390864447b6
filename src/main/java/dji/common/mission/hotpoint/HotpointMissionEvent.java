/*
 * Immutable event built by its Builder: the hotpoint mission state before and after a change, plus
 * the current radius.
 */
package dji.common.mission.hotpoint;

import dji.common.error.DJIError;

/**
 * An update of a hotpoint mission in execution.
 */
public class HotpointMissionEvent {

    /**
     * Null unless the builder set it, and the same holds for currentState.
     */
    private final HotpointMissionState previousState;
    private final HotpointMissionState currentState;
    private final float radius;

    private HotpointMissionEvent(Builder builder) {
        previousState = builder.previousState;
        currentState = builder.currentState;
        radius = builder.radius;
    }

    public HotpointMissionState getPreviousState() {
        return previousState;
    }

    public HotpointMissionState getCurrentState() {
        return currentState;
    }

    /** Metres from the hotpoint. */
    public float getRadius() {
        return radius;
    }

    /**
     * Null: the operator's updates carry no error.
     */
    public DJIError getError() {
        return null;
    }

    public static class Builder {
        private HotpointMissionState previousState;
        private HotpointMissionState currentState;
        /**
         * Defaults to 0 when unset, which cannot be told apart from a real zero radius.
         */
        private float radius;

        public Builder previousState(HotpointMissionState previousState) {
            this.previousState = previousState;
            return this;
        }

        public Builder currentState(HotpointMissionState currentState) {
            this.currentState = currentState;
            return this;
        }

        public Builder radius(float radius) {
            this.radius = radius;
            return this;
        }

        /**
         * Builds from the current values. A reused builder keeps the fields from earlier builds.
         */
        public HotpointMissionEvent build() {
            return new HotpointMissionEvent(this);
        }
    }
}
