/*
 * Enumerates mission lifecycle events: started, progress update, finished and stopped.
 */
package dji.common.mission;

/**
 * What happened to a mission along a state change.
 */
public enum MissionEvent {
    EXECUTION_STARTED,
    EXECUTION_PROGRESS_UPDATE,
    EXECUTION_FINISHED,
    EXECUTION_STOPPED
}
