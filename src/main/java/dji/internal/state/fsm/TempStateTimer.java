/*
 * Schedules delayed tasks on a Handler over the background looper and tags each task with the
 * mission state it belongs to. Each scheduled Timer sits in the shared timers list. When a timer
 * fires, it runs its task only if it is still in the list. onStateChanged takes out and unposts
 * every timer whose state differs from the new one, so the tasks of a state that has been left
 * never run.
 */
package dji.internal.state.fsm;

import android.os.Handler;

import dji.common.mission.MissionState;
import dji.midware.util.LooperUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Times the temporary states of a mission (starting, pausing, ...): tasks run after a share of the
 * timeout unless the state has changed before.
 */
public class TempStateTimer {

    /**
     * The time a temporary state may last, in milliseconds.
     */
    public static final long TIMEOUT_MILLIS = 3000;

    private final Handler handler = new Handler(LooperUtil.getBackgroundLooper());
    private final List<Timer> timers = new ArrayList<>();

    /**
     * Removing itself under the lock before running means the task runs at most once, and not at
     * all once onStateChanged has taken it out, even if the Handler had already dequeued it.
     */
    private class Timer implements Runnable {
        final MissionState state;
        final Runnable task;

        Timer(MissionState state, Runnable task) {
            this.state = state;
            this.task = task;
        }

        @Override
        public void run() {
            synchronized (timers) {
                if (!timers.remove(this)) {
                    return;
                }
            }
            task.run();
        }
    }

    /**
     * Runs {@code first} after ratio of the timeout and {@code second} after the whole timeout, while
     * the state stays {@code state}.
     */
    public void startTimer(MissionState state, boolean flag, Runnable first, double ratio, Runnable second) {
        // The delay is truncated to whole milliseconds: a ratio of 0.5 runs first after 1500 ms
        // and second after 3000 ms.
        schedule(state, first, (long) (TIMEOUT_MILLIS * ratio));
        schedule(state, second, TIMEOUT_MILLIS);
    }

    /**
     * Runs {@code task} after ratio of the timeout, while the state stays {@code state}.
     */
    public void startTimer(MissionState state, boolean flag, double ratio, Runnable task) {
        schedule(state, task, (long) (TIMEOUT_MILLIS * ratio));
    }

    /**
     * The timer joins the list before it is posted, so it is found there when it fires.
     */
    private void schedule(MissionState state, Runnable task, long delay) {
        Timer timer = new Timer(state, task);
        synchronized (timers) {
            timers.add(timer);
        }
        handler.postDelayed(timer, delay);
    }

    /**
     * Cancels the timers of every other state.
     */
    public void onStateChanged(MissionState newState) {
        synchronized (timers) {
            // The loop walks a copy so that removing from timers inside it does not break the
            // iteration; a timer with a null state is always cancelled.
            for (Timer timer : new ArrayList<>(timers)) {
                if (timer.state == null || !timer.state.equals(newState)) {
                    timers.remove(timer);
                    handler.removeCallbacks(timer);
                }
            }
        }
    }
}
