package dji.internal.state.machine.hotpoint;

import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.MissionState;
import dji.internal.state.machine.MissionStatus;

/**
 * A status of the hotpoint mission's state machine, as posted on MissionEventBus.
 */
public class MissionStateEvent {

    private final MissionStatus status;

    public MissionStateEvent(MissionStatus status) {
        this.status = status;
    }

    public MissionState getState() {
        return status.getCurrentState();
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
