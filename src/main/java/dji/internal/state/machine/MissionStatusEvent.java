/*
 * Wraps a MissionStatus and exposes its current and previous state, event, error and payload
 * through read-only getters. Subclasses add only a type, which lets a subscriber pick one mission
 * kind.
 */
package dji.internal.state.machine;

import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.MissionState;

/**
 * A status of a mission's state machine, as posted on MissionEventBus; each mission has its own
 * kind, so that its operator hears only its own.
 */
public abstract class MissionStatusEvent {

    /**
     * Every getter forwards to this status, so a null status fails on the first read.
     */
    private final MissionStatus status;

    protected MissionStatusEvent(MissionStatus status) {
        this.status = status;
    }

    public MissionState getState() {
        return status.getCurrentState();
    }

    public MissionState getPreviousState() {
        return status.getPreviousState();
    }

    public MissionEvent getEvent() {
        return status.getEvent();
    }

    public DJIError getError() {
        return status.getError();
    }

    /** The execution data of a progress update, or null. */
    public Object getData() {
        return status.getPayload();
    }
}
