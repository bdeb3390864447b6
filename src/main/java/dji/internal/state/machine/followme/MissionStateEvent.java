/*
 * Tags a MissionStatus as Follow Me, so subscribers of this type receive only that mission's
 * statuses.
 */
package dji.internal.state.machine.followme;

import dji.internal.state.machine.MissionStatus;
import dji.internal.state.machine.MissionStatusEvent;

/**
 * A status of the Follow Me mission's state machine, as posted on MissionEventBus.
 */
public class MissionStateEvent extends MissionStatusEvent {

    public MissionStateEvent(MissionStatus status) {
        super(status);
    }
}
