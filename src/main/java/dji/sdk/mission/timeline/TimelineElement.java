/*
 * Defines the steps that MissionControl runs in order. Each step validates itself, prepares in
 * willRun, then runs and can be stopped, while pausing and resuming are optional.
 */
package dji.sdk.mission.timeline;

import dji.common.error.DJIError;
import dji.sdk.mission.MissionControl;

/**
 * One element of MissionControl's timeline. MissionControl checks it, then runs it; the element
 * reports its start, progress and finish back to MissionControl.
 */
public abstract class TimelineElement {

    /**
     * Null when the element can run, otherwise why not.
     */
    public abstract DJIError checkValidity();

    /**
     * Called just before run(), to fetch what the element needs.
     */
    public void willRun() {
    }

    public abstract void run();

    public abstract boolean isPausable();

    public abstract void stop();

    /**
     * An element that cannot pause says so.
     */
    public void pause() {
        // Reports the failure straight to MissionControl on the caller's thread, so an element
        // that can really pause must override both this method and resume.
        MissionControl.getInstance().onPauseWithError(this, DJIError.COMMON_UNSUPPORTED);
    }

    public void resume() {
        MissionControl.getInstance().onResumeWithError(this, DJIError.COMMON_UNSUPPORTED);
    }
}
