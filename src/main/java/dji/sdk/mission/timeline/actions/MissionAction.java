/*
 * Base for timeline actions that keeps a running flag, so that each run starts and finishes at
 * most once. startRun flips the flag, resets state through resetStateBeforeStartRun, reports the
 * start to MissionControl and calls startListen on a new thread. finishRun flips the flag back,
 * calls stopListen and reports the finish with any error. retryCommand reruns getCacheKeyValue
 * after a delay and gives up after a fixed count.
 */
package dji.sdk.mission.timeline.actions;

import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.timeline.TimelineElement;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MissionAction extends TimelineElement {

    private AtomicBoolean isRunning = new AtomicBoolean(false);

    private static final int RETRY_TIMES = 10;
    private int retryTime = 0;

    /**
     * Set back to true at each run start and one second into each retry.
     */
    protected AtomicBoolean canSendCommand = new AtomicBoolean(true);

    /**
     * Check if the MissionAction is running.
     */
    public boolean isRunning() {
        return isRunning.get();
    }

    protected void setRunning(boolean isRunning) {
        this.isRunning.set(isRunning);
    }

    /**
     * Example: retryTime counts 0 through 9 on the first ten calls, and each of those calls
     * schedules a one-second delayed re-enable of canSendCommand plus getCacheKeyValue on the
     * computation scheduler; the eleventh call finishes the run with the given error. The count
     * resets only in resetStateBeforeStartRun.
     */
    protected void retryCommand(final DJIError error) {
        if (retryTime++ < RETRY_TIMES) {
            Observable.just(true)
                    .delay(1, TimeUnit.SECONDS, Schedulers.computation())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            canSendCommand.set(true);
                            getCacheKeyValue();
                        }
                    });
        } else {
            finishRun(error);
        }
    }

    protected void resetStateBeforeStartRun() {
        retryTime = 0;
        canSendCommand.set(true);
    }

    /**
     * Does nothing while the action runs; finishRun ends a run.
     */
    protected void startRun() {
        if (isRunning.compareAndSet(false, true)) {
            resetStateBeforeStartRun();
            MissionControl.getInstance().onStart(this);

            Observable.just(true)
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            startListen();
                        }
                    });
        }
    }

    protected abstract void startListen();

    protected abstract void stopListen();

    /**
     * Hook for rereading cached values; it is empty by default, so retries do nothing unless a
     * subclass overrides it.
     */
    protected void getCacheKeyValue() {

    }

    /**
     * compareAndSet turns every call after the first into a no-op, so listeners are removed and
     * MissionControl is notified once per run.
     */
    protected void finishRun(@Nullable DJIError error) {
        if (isRunning.compareAndSet(true, false)) {
            stopListen();
            MissionControl.getInstance().onFinishWithError(this, error);
        }
    }

    /**
     * Only removes listeners; it neither finishes the run nor notifies MissionControl.
     */
    public void destroy() {
        stopListen();
    }
}
