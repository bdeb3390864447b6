/*
 * Defines the five public hotpoint states as singleton constants and looks them up by name.
 */
package dji.common.mission.hotpoint;

import dji.common.mission.MissionState;

/**
 * The public states of a hotpoint mission.
 */
public class HotpointMissionState extends MissionState {

    public static final HotpointMissionState UNKNOWN = new HotpointMissionState("UNKNOWN");
    public static final HotpointMissionState NOT_READY = new HotpointMissionState("NOT_READY");
    public static final HotpointMissionState READY_TO_EXECUTE = new HotpointMissionState("READY_TO_EXECUTE");
    public static final HotpointMissionState EXECUTING = new HotpointMissionState("EXECUTING");
    public static final HotpointMissionState EXECUTION_PAUSED = new HotpointMissionState("EXECUTION_PAUSED");

    /**
     * The lookup table for find. A new state constant must be added here as well, or find never
     * returns it.
     */
    private static final HotpointMissionState[] ALL = {UNKNOWN, NOT_READY, READY_TO_EXECUTE, EXECUTING, EXECUTION_PAUSED};

    /**
     * Private, so the five constants are the only instances.
     */
    private HotpointMissionState(String name) {
        super(name);
    }

    /**
     * The state of a name, or null.
     */
    public static HotpointMissionState find(String name) {
        // Matches names exactly and case-sensitively: "EXECUTION_PAUSED" finds its constant, but
        // an internal name such as "RESUMING" returns null.
        for (HotpointMissionState state : ALL) {
            if (state.getName().equals(name)) {
                return state;
            }
        }
        return null;
    }
}
