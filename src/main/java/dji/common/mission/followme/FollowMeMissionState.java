/*
 * Defines the five public Follow Me states as singleton constants and looks them up by name.
 */
package dji.common.mission.followme;

import dji.common.mission.MissionState;

/**
 * The public states of a Follow Me mission.
 */
public class FollowMeMissionState extends MissionState {

    public static final FollowMeMissionState UNKNOWN = new FollowMeMissionState("UNKNOWN");
    public static final FollowMeMissionState NOT_READY = new FollowMeMissionState("NOT_READY");
    public static final FollowMeMissionState READY_TO_EXECUTE = new FollowMeMissionState("READY_TO_EXECUTE");
    public static final FollowMeMissionState EXECUTING = new FollowMeMissionState("EXECUTING");
    public static final FollowMeMissionState EXECUTION_PAUSED = new FollowMeMissionState("EXECUTION_PAUSED");

    /**
     * The lookup table for find. A new state constant must be added here as well, or find never
     * returns it.
     */
    private static final FollowMeMissionState[] ALL = {UNKNOWN, NOT_READY, READY_TO_EXECUTE, EXECUTING, EXECUTION_PAUSED};

    /**
     * Private, so the five constants are the only instances.
     */
    private FollowMeMissionState(String name) {
        super(name);
    }

    /**
     * The state of a name, or null.
     */
    public static FollowMeMissionState find(String name) {
        // Matches names exactly and case-sensitively: "EXECUTING" finds EXECUTING, but "executing"
        // or an internal name such as "PAUSING" returns null.
        for (FollowMeMissionState state : ALL) {
            if (state.getName().equals(name)) {
                return state;
            }
        }
        return null;
    }
}
