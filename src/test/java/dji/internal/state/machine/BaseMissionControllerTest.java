/*
 * Drives BaseMissionController through a three-state machine to check what it reports, how retry
 * callbacks settle a command, and how the navigation-mode request is answered. The Controller
 * subclass fixes the machine and records every status handed to handleStatus, so tests read the
 * last report. startCommand moves to STARTING and builds a retry callback that expects RUNNING and
 * falls back to READY; the tests then feed it success, failure or nothing. Timeouts are driven by
 * idling the background looper for the needed time, and tearDown disconnects the simulated
 * aircraft that the navigation test connects.
 */
package dji.internal.state.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.mission.MissionEvent;
import dji.common.mission.MissionState;
import dji.internal.state.ErrorCodeProvider;
import dji.internal.state.fsm.StateMachine;
import dji.midware.callback.DataCallback;
import dji.midware.data.config.P3.Ccode;
import dji.midware.util.LooperUtil;
import simulator.TestAircraft;

@RunWith(RobolectricTestRunner.class)
public class BaseMissionControllerTest {

    /**
     * Subclassed so the test can make its own named states.
     */
    static class State extends MissionState {
        State(String name) {
            super(name);
        }
    }

    static final MissionState READY = new State("READY");
    static final MissionState STARTING = new State("STARTING");
    static final MissionState RUNNING = new State("RUNNING");

    /** A controller that records what it reports and takes no navigation-mode result. */
    static class Controller extends BaseMissionController {
        final List<MissionStatus> reported = new CopyOnWriteArrayList<>();

        protected StateMachine createStateMachine() {
            // The moves as given to add: READY to STARTING, STARTING to RUNNING or READY, and
            // RUNNING back to READY.
            return new StateMachine(READY).add(READY, STARTING).add(STARTING, RUNNING, READY).add(RUNNING, READY);
        }

        protected void handleStatus(MissionStatus status) {
            reported.add(status);
        }

        protected boolean handleEvent(MissionState state, MissionEvent event) {
            return false;
        }
    }

    private final Controller controller = new Controller();
    /**
     * Error code the command reports, read by the callback possibly on another thread. Left at 0,
     * the command gives no error and the callbacks settle on success.
     */
    private volatile int code;
    private final ErrorCodeProvider command = () -> code;
    private final TestAircraft.Result<Void> result = new TestAircraft.Result<>();

    @After
    public void tearDown() {
        TestAircraft.disconnect();
    }

    /**
     * Moves to STARTING, which is reported once, and returns a callback for a command issued in
     * STARTING that expects RUNNING, falls back to READY and settles result.
     */
    private DataCallback startCommand() {
        assertTrue(controller.transitionAndRestore(STARTING, new MissionStatus.Builder()));
        return controller.createRetryCallback(command, STARTING, controller.toList(RUNNING), READY,
                new MissionStatus.Builder(), result);
    }

    /**
     * Most recent report; throws an index error if nothing was reported yet.
     */
    private MissionStatus last() {
        return controller.reported.get(controller.reported.size() - 1);
    }

    @Test
    public void aTransitionIntoAnIgnoredStateIsNotReported() {
        // The single report carries READY as the previous state.
        assertTrue(controller.transitionAndRestore(STARTING, new MissionStatus.Builder()));
        assertEquals(1, controller.reported.size());
        assertSame(READY, last().getPreviousState());

        // The state left is ignored until a command settles: a move back is refused and not reported.
        assertFalse(controller.tryTransition(READY, new MissionStatus.Builder()));
        assertEquals(1, controller.reported.size());
        assertSame(STARTING, controller.getState());

        assertTrue(controller.tryTransition(RUNNING, new MissionStatus.Builder(MissionEvent.EXECUTION_STARTED)));
        assertSame(RUNNING, last().getCurrentState());
        assertSame(MissionEvent.EXECUTION_STARTED, last().getEvent());
    }

    @Test
    public void aRetryCallbackSettlesOnSuccessOnceThePushHasArrived() {
        DataCallback callback = startCommand();
        // The push to RUNNING arrives before the command's answer, so the callback finds the
        // expected state already reached and settles with no error.
        controller.tryTransition(RUNNING, new MissionStatus.Builder());
        callback.onSuccess(command);
        assertNull(result.await().error);
        assertSame(RUNNING, controller.getState());
    }

    @Test
    public void aRetryCallbackSettlesOnTheFailureAndFallsBack() {
        // A mission error code from the command settles the result with the matching mission error
        // and moves the state back to READY.
        code = DJIMissionError.NO_MISSION_RUNNING.getErrorCode();
        startCommand().onSuccess(command);
        assertSame(DJIMissionError.NO_MISSION_RUNNING, result.await().error);
        assertSame(READY, controller.getState());

        TestAircraft.Result<Void> failed = new TestAircraft.Result<>();
        assertTrue(controller.transitionAndRestore(STARTING, new MissionStatus.Builder()));
        controller.createRetryCallback(command, STARTING, controller.toList(RUNNING), READY,
                new MissionStatus.Builder(), failed).onFailure(Ccode.BUSY);
        assertSame(DJIError.COMMON_SYSTEM_BUSY, failed.await().error);
        assertSame(READY, controller.getState());
    }

    @Test
    public void anUnconfirmedCommandFallsBackWithATimeout() {
        // Success with no push yet: the result settles at once without error, but the state waits
        // in STARTING for confirmation.
        startCommand().onSuccess(command);
        assertNull(result.await().error);
        assertSame(STARTING, controller.getState());

        // Idling the background looper for 3 s runs the confirmation timeout. It moves back to
        // READY and reports a timeout error, and waitFor covers the move landing on another
        // thread.
        shadowOf(LooperUtil.getBackgroundLooper()).idleFor(Duration.ofSeconds(3));
        TestAircraft.waitFor(() -> controller.getState() == READY);
        assertSame(DJIError.COMMON_TIMEOUT, last().getError());
        // A code the mission errors don't name still gives an error.
        assertEquals(99, DJIMissionError.getDJIErrorByCode(99).getErrorCode());
        assertNull(DJIMissionError.getDJIErrorByCode(0));
    }

    @Test
    public void navigationModeIsAnsweredOnceByTheAircraftOrByTheTimeout() throws InterruptedException {
        TestAircraft.connect("P4P");
        // The aircraft is busy for longer than the 3 s that the answer may take.
        CountDownLatch busy = new CountDownLatch(1);
        // The simulator's thread is held on this latch, so the aircraft cannot answer before the
        // timeout.
        TestAircraft.simulator().run(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        controller.enableNavigationMode(result);
        // At 2.9 s nothing has answered. The remaining 100 ms reaches the 3 s limit, so the
        // timeout gives the answer.
        shadowOf(LooperUtil.getBackgroundLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, result.calls);
        shadowOf(LooperUtil.getBackgroundLooper()).idleFor(Duration.ofMillis(100));
        assertSame(DJIError.COMMON_TIMEOUT, result.await().error);
        busy.countDown();
        // Once the aircraft is freed and its queued work flushed, its late answer does not reach
        // the result again: calls stays at 1.
        TestAircraft.flush();
        assertEquals(1, result.calls);

        // The aircraft that turns it on answers.
        TestAircraft.connect("P4P");
        TestAircraft.Result<Void> answered = new TestAircraft.Result<>();
        // A fresh connection gives an aircraft that is not held, so it answers first.
        controller.enableNavigationMode(answered);
        assertNull(answered.await().error);
        // Running past the 3 s limit after the answer shows the timeout adds no second call.
        shadowOf(LooperUtil.getBackgroundLooper()).idleFor(Duration.ofSeconds(3));
        TestAircraft.flush();
        assertEquals(1, answered.calls);
    }
}
