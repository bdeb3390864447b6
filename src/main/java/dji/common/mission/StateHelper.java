/*
 * Maps an internal mission state to the public Follow Me or hotpoint state by name. First
 * publicName folds each transitional name onto the stable state it leaves or has not yet left.
 * Then each converter looks up the resulting name in its own state class.
 */
package dji.common.mission;

import dji.common.mission.followme.FollowMeMissionState;
import dji.common.mission.hotpoint.HotpointMissionState;

/**
 * Turns the internal states of the mission state machines into the public states.
 */
public class StateHelper {

    /**
     * The public state a temporary state shows: a command is under way, the mission is still where
     * it was.
     */
    private static String publicName(MissionState state) {
        // Example: PAUSING becomes EXECUTING, and find then returns the EXECUTING constant. A name
        // not listed here passes through unchanged.
        switch (state.getName()) {
            case "STARTING":
                return "READY_TO_EXECUTE";
            case "STOPPING":
            case "PAUSING":
                return "EXECUTING";
            case "RESUMING":
                return "EXECUTION_PAUSED";
            default:
                return state.getName();
        }
    }

    /**
     * The public state, or null when there is none.
     */
    public static FollowMeMissionState convertToFollowMePublicState(MissionState state) {
        // A null input and a name with no public state both give null, so callers must handle null
        // either way.
        return state == null ? null : FollowMeMissionState.find(publicName(state));
    }

    /**
     * The public state, or null when there is none.
     */
    public static HotpointMissionState convertToHotpointPublicState(MissionState state) {
        return state == null ? null : HotpointMissionState.find(publicName(state));
    }
}
