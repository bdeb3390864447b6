/*
 * Keeps all timeline work on one daemon thread. Every public call, including the callbacks that
 * elements make, is queued on a single-thread executor and runs in arrival order. So elements,
 * currentIndex and running are read and written only there and need no lock. A run moves on only
 * when the current element reports a clean finish. It ends when that element reports an error, or
 * when stopTimeline clears running. The hotpoint operator is created lazily under the object's own
 * lock, apart from the executor.
 */
package dji.sdk.mission;

import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.mission.timeline.TimelineElement;
import dji.sdk.mission.timeline.TimelineEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a timeline of elements one after the other, and holds the mission operators.
 * <p>
 * The caller schedules elements and starts the timeline; each element is checked, then run, and
 * the next one runs when it finishes. An element that fails to start or finishes with an error
 * ends the timeline. Every report of the elements, and of the timeline itself (element null), goes
 * to the listeners, on MissionControl's own thread.
 */
public class MissionControl {

    /**
     * Told of each event of the timeline (element null) and of its elements.
     */
    public interface Listener {
        void onEvent(@Nullable TimelineElement element, TimelineEvent event, @Nullable DJIError error);
    }

    private static final MissionControl INSTANCE = new MissionControl();

    /**
     * A single worker runs tasks in the order they were submitted; being a daemon, it does not
     * keep the process alive.
     */
    private final ExecutorService thread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "mission-control");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * A plain list, touched only inside executor tasks, so it needs no lock.
     */
    private final List<TimelineElement> elements = new ArrayList<>();
    /**
     * Copy-on-write, so listeners can be added or removed from any thread while tell loops over a
     * snapshot.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set to -1 before the first start. runElement sets it before checking the size, so after a
     * full run it equals the element count: 2 after two elements finish.
     */
    private int currentIndex = -1;
    private boolean running;
    private HotpointMissionOperator hotpointMissionOperator;

    public static MissionControl getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized, so concurrent first calls create one operator; every later call returns that
     * same instance.
     */
    public synchronized HotpointMissionOperator getHotpointMissionOperator() {
        if (hotpointMissionOperator == null) {
            hotpointMissionOperator = new HotpointMissionOperator();
        }
        return hotpointMissionOperator;
    }

    public void addListener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds an element at the end of the timeline.
     */
    public void scheduleElement(final TimelineElement element) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Adding works even during a run, because the next index is compared with the size
                // only when the current element finishes. An element scheduled while index 1 of 2
                // runs becomes index 2 and runs next.
                elements.add(element);
            }
        });
    }

    /**
     * Empties the timeline; refused while it runs.
     */
    public void unscheduleEverything() {
        execute(new Runnable() {
            @Override
            public void run() {
                // While the timeline runs, the call is dropped without telling the listeners.
                if (!running) {
                    elements.clear();
                }
            }
        });
    }

    public void startTimeline() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (running || elements.isEmpty()) {
                    // Busy when a run is already going; invalid parameter when nothing is
                    // scheduled.
                    tell(null, TimelineEvent.START_ERROR, running ? DJIError.COMMON_SYSTEM_BUSY : DJIError.COMMON_PARAM_INVALID);
                    return;
                }
                running = true;
                tell(null, TimelineEvent.STARTED, null);
                // Every start runs from index 0, and the list is kept after a run, so starting
                // again repeats it.
                runElement(0);
            }
        });
    }

    public void stopTimeline() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    tell(null, TimelineEvent.STOP_ERROR, DJIMissionError.NO_MISSION_RUNNING);
                    return;
                }
                // running is cleared before stop is called. Any finish or error the element
                // reports afterwards therefore neither advances the timeline nor sends a second
                // timeline FINISHED.
                running = false;
                tell(null, TimelineEvent.STOPPED, null);
                // currentIndex is in range here, because running means runElement set it below the
                // size, and unscheduleEverything cannot clear the list during a run.
                elements.get(currentIndex).stop();
            }
        });
    }

    public void pauseTimeline() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    tell(null, TimelineEvent.PAUSE_ERROR, DJIMissionError.NO_MISSION_RUNNING);
                    return;
                }
                TimelineElement element = elements.get(currentIndex);
                if (element.isPausable()) {
                    element.pause();
                } else {
                    // The error names the element, not the timeline, and the run continues.
                    tell(element, TimelineEvent.PAUSE_ERROR, DJIError.COMMON_UNSUPPORTED);
                }
            }
        });
    }

    public void resumeTimeline() {
        execute(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    tell(null, TimelineEvent.RESUME_ERROR, DJIMissionError.NO_MISSION_RUNNING);
                    return;
                }
                elements.get(currentIndex).resume();
            }
        });
    }

    public void onStart(TimelineElement element) {
        // Reports that need no decision are only queued for the listeners, so the element's
        // calling thread does not wait for them.
        report(element, TimelineEvent.STARTED, null);
    }

    public void onStartWithError(final TimelineElement element, final DJIError error) {
        execute(new Runnable() {
            @Override
            public void run() {
                tell(element, TimelineEvent.START_ERROR, error);
                // A report from an element that is not the current one, or one arriving after the
                // run ended, is still told but ends nothing.
                endIfCurrent(element, error);
            }
        });
    }

    public void onProgressWithError(TimelineElement element, DJIError error) {
        report(element, TimelineEvent.PROGRESSED, error);
    }

    public void onPause(TimelineElement element) {
        report(element, TimelineEvent.PAUSED, null);
    }

    public void onPauseWithError(TimelineElement element, DJIError error) {
        report(element, TimelineEvent.PAUSE_ERROR, error);
    }

    public void onResume(TimelineElement element) {
        report(element, TimelineEvent.RESUMED, null);
    }

    public void onResumeWithError(TimelineElement element, DJIError error) {
        report(element, TimelineEvent.RESUME_ERROR, error);
    }

    /**
     * Null when the element stopped.
     */
    public void onStopWithError(TimelineElement element, DJIError error) {
        report(element, error == null ? TimelineEvent.STOPPED : TimelineEvent.STOP_ERROR, error);
    }

    /**
     * Null when the element finished well: the next element runs.
     */
    public void onFinishWithError(final TimelineElement element, final DJIError error) {
        execute(new Runnable() {
            @Override
            public void run() {
                tell(element, TimelineEvent.FINISHED, error);
                if (error != null) {
                    endIfCurrent(element, error);
                } else if (running && elements.get(currentIndex) == element) {
                    runElement(currentIndex + 1);
                }
            }
        });
    }

    private void runElement(int index) {
        currentIndex = index;
        // Past the last element, the run ends with a timeline FINISHED and no error.
        if (index >= elements.size()) {
            running = false;
            tell(null, TimelineEvent.FINISHED, null);
            return;
        }
        TimelineElement element = elements.get(index);
        DJIError error = element.checkValidity();
        // A failed validity check is told as the element's START_ERROR and ends the run, and the
        // element never runs.
        if (error != null) {
            tell(element, TimelineEvent.START_ERROR, error);
            endIfCurrent(element, error);
            return;
        }
        element.willRun();
        element.run();
    }

    private void endIfCurrent(TimelineElement element, DJIError error) {
        // Both checks keep the timeline's FINISHED from being told twice for one run.
        if (running && elements.get(currentIndex) == element) {
            running = false;
            tell(null, TimelineEvent.FINISHED, error);
        }
    }

    private void report(final TimelineElement element, final TimelineEvent event, final DJIError error) {
        execute(new Runnable() {
            @Override
            public void run() {
                tell(element, event, error);
            }
        });
    }

    private void tell(TimelineElement element, TimelineEvent event, DJIError error) {
        // Listeners are called in order on the executor thread, so a slow listener delays every
        // task queued behind it.
        for (Listener listener : listeners) {
            listener.onEvent(element, event, error);
        }
    }

    private void execute(Runnable task) {
        thread.execute(task);
    }
}
