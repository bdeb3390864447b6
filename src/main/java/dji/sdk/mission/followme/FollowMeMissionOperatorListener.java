/*
 * Declares the callbacks for a Follow Me mission: its start, each progress event, and its finish
 * with an error argument.
 */
package dji.sdk.mission.followme;

import dji.common.error.DJIError;
import dji.common.mission.followme.FollowMeMissionEvent;

/**
 * Told how a Follow Me mission goes.
 */
public interface FollowMeMissionOperatorListener {
    void onExecutionUpdate(FollowMeMissionEvent event);

    void onExecutionStart();

    void onExecutionFinish(DJIError error);
}
