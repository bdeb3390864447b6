/*
 * Lists the timeline notices: start, pause, resume and stop each with an error form, plus progress
 * and finish.
 */
package dji.sdk.mission.timeline;

/**
 * What MissionControl tells its listeners about the timeline and its elements.
 */
public enum TimelineEvent {
    STARTED,
    START_ERROR,
    PROGRESSED,
    PAUSED,
    PAUSE_ERROR,
    RESUMED,
    RESUME_ERROR,
    STOPPED,
    STOP_ERROR,
    FINISHED
}
