/*
 * Each public method builds a payload and passes it to the engine, with the type naming the action
 * and the one label Mission for all of them. The start methods record the mission's settings:
 * heading and start point are turned into strings, and the numbers are left as they are. The
 * pause, resume and stop methods pass a null payload, which the engine turns into an empty map.
 */
package dji.internal.analytics.mission;

import dji.common.mission.MissionEvent;
import dji.common.mission.followme.FollowMeMission;
import dji.common.mission.hotpoint.HotpointMission;
import dji.internal.analytics.DJIAnalyticsEngine;
import dji.internal.state.machine.MissionStatusEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks what the missions are asked to do and how their states change (not each progress update),
 * through the analytics engine.
 */
public class MissionAnalytics {

    private static final String LABEL = "Mission";

    public static void logStartFollowMeMission(FollowMeMission mission) {
        Map<String, Object> payload = new HashMap<>();
        // A null mission still produces a FollowMeStart event, with an empty payload.
        if (mission != null) {
            payload.put("heading", String.valueOf(mission.getHeading()));
            payload.put("latitude", mission.getLatitude());
            payload.put("longitude", mission.getLongitude());
            payload.put("altitude", mission.getAltitude());
        }
        track("FollowMeStart", payload);
    }

    public static void logStopFollowMeMission() {
        track("FollowMeStop", null);
    }

    /**
     * Each mission kind has its own MissionStateEvent; both are passed on as the
     * MissionStatusEvent that trackState takes.
     */
    public static void logFollowMeStateEvent(dji.internal.state.machine.followme.MissionStateEvent event) {
        trackState("FollowMeState", event);
    }

    public static void logStartHotpointMission(HotpointMission mission) {
        Map<String, Object> payload = new HashMap<>();
        if (mission != null) {
            payload.put("radius", mission.getRadius());
            payload.put("altitude", mission.getAltitude());
            payload.put("angularVelocity", mission.getAngularVelocity());
            payload.put("startPoint", String.valueOf(mission.getStartPoint()));
            payload.put("heading", String.valueOf(mission.getHeading()));
        }
        track("HotpointStart", payload);
    }

    public static void logPauseHotpointMission() {
        track("HotpointPause", null);
    }

    public static void logResumeHotpointMission() {
        track("HotpointResume", null);
    }

    public static void logStopHotpointMission() {
        track("HotpointStop", null);
    }

    public static void logHotpointStateEvent(dji.internal.state.machine.hotpoint.MissionStateEvent event) {
        trackState("HotpointState", event);
    }

    private static void trackState(String type, MissionStatusEvent event) {
        // Progress updates are dropped, and every other event is recorded as a change of state.
        if (event.getEvent() != MissionEvent.EXECUTION_PROGRESS_UPDATE) {
            Map<String, Object> payload = new HashMap<>();
            // String.valueOf turns a null state, event or error into the text "null" rather than
            // failing.
            payload.put("state", String.valueOf(event.getState()));
            payload.put("event", String.valueOf(event.getEvent()));
            payload.put("error", String.valueOf(event.getError()));
            track(type, payload);
        }
    }

    private static void track(String type, Map<String, Object> payload) {
        // Every mission event shares the one label, so the type is what tells them apart.
        DJIAnalyticsEngine.getInstance().track(type, LABEL, payload);
    }
}
