/*
 * Immutable snapshot of one mission status: current and previous state plus an optional event,
 * error and payload, copied from a Builder. The controller fills a Builder step by step and calls
 * build(), which refuses a missing current state, so every built status has one. Equality and
 * hashing compare all five fields, and two nulls count as equal.
 */
package dji.internal.state.machine;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.MissionState;

public class MissionStatus {

    @Nullable
    private final MissionState previousState;
    @NonNull
    private final MissionState currentState;
    @Nullable
    private final Object payload;
    @Nullable
    private final DJIError error;
    @Nullable
    private final MissionEvent event;

    /**
     * Public, so a caller can skip build()'s null check; the fields are copied once here, so later
     * changes to the builder do not reach this status.
     */
    public MissionStatus(final Builder builder) {
        this.previousState = builder.previousState;
        this.currentState = builder.currentState;
        this.payload = builder.payload;
        this.error = builder.error;
        this.event = builder.event;
    }

    @Nullable
    public MissionState getPreviousState() {
        return this.previousState;
    }

    @NonNull
    public MissionState getCurrentState() {
        return this.currentState;
    }

    @Nullable
    public MissionEvent getEvent() {
        return this.event;
    }

    @Nullable
    public Object getPayload() {
        return this.payload;
    }

    @Nullable
    public DJIError getError() {
        return this.error;
    }

    /**
     * Two statuses are equal only when each of the five fields is null on both sides or equal by
     * equals; any object of another class gives false.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        boolean basic = obj instanceof MissionStatus;
        if (!basic) {
            return false;
        }
        boolean previous = (previousState == null && ((MissionStatus) obj).previousState == null)
                || (previousState != null && ((MissionStatus) obj).previousState != null && previousState.equals(((MissionStatus) obj).getPreviousState()));
        boolean curr = (currentState == null && ((MissionStatus) obj).currentState == null)
                || (currentState != null && ((MissionStatus) obj).currentState != null && currentState.equals(((MissionStatus) obj).getCurrentState()));
        boolean pay = (payload == null && ((MissionStatus) obj).payload == null)
                || (payload != null && ((MissionStatus) obj).payload != null && payload.equals(((MissionStatus) obj).payload));
        boolean err = (error == null && ((MissionStatus) obj).error == null)
                || (error != null && ((MissionStatus) obj).error != null && error.equals(((MissionStatus) obj).error));
        boolean eve = (event == null && ((MissionStatus) obj).event == null)
                || (event != null && ((MissionStatus) obj).event != null && event.equals(((MissionStatus) obj).event));

        return basic && previous && curr && pay && err && eve;
    }

    /**
     * Uses the same five fields as equals, so equal statuses hash the same. Example with only
     * currentState set, hash h: 31*(31*1+0)+0 = 961, then 31*961 = 29791, then 31*29791 + h =
     * 923521 + h.
     */
    public int hashCode() {
        final int result = 1;
        int hash = (this.previousState == null ? 0 : this.previousState.hashCode());
        hash = 31 * (31 * result + hash) + (this.payload == null ? 0 : this.payload.hashCode());
        hash = 31 * hash + (this.error == null ? 0 : this.error.hashCode());
        hash = 31 * hash + (this.event == null ? 0 : this.event.hashCode()) + this.currentState.hashCode();
        return hash;
    }

    /**
     * Mutable and reusable: the controller passes one builder through transitions, and each
     * build() reflects its fields at that moment.
     */
    public static class Builder {
        @Nullable
        protected MissionState previousState;
        @NonNull
        protected MissionState currentState;
        @Nullable
        protected Object payload;
        @Nullable
        protected DJIError error;
        @Nullable
        protected MissionEvent event;

        /**
         * Starts from an event; the states are set later, usually by the transition code.
         */
        public Builder(final MissionEvent event) {
            this.event = event;
        }

        public Builder() {
        }

        public Builder setPreviousState(final MissionState previousState) {
            this.previousState = previousState;
            return this;
        }

        /**
         * Rejects null when it is set, so the error is raised at the call that passed null rather
         * than later in build().
         */
        public Builder setCurrentState(@NonNull final MissionState currentState) {
            if (currentState == null) {
                throw new RuntimeException("CurrentState can't be NULL!");
            }
            this.currentState = currentState;
            return this;
        }

        public Builder setPayload(final Object payload) {
            this.payload = payload;
            return this;
        }

        public Builder setError(final DJIError error) {
            this.error = error;
            return this;
        }

        public Builder setEvent(final MissionEvent event) {
            this.event = event;
            return this;
        }

        public MissionStatus build() {
            // A builder whose current state was never set cannot be built.
            if (this.currentState == null) {
                throw new RuntimeException("Current State cannot be null!");
            }
            return new MissionStatus(this);
        }
    }
}
