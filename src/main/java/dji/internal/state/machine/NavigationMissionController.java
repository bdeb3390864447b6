/*
 * Holds the state handling that flight-controller missions share. A listener on the
 * navigation-mode cache key moves a mission between NOT_READY and READY_TO_EXECUTE, and
 * registration on the default EventBus lets subclasses' push subscribers feed onPushedState.
 * sendThroughState serves commands that need a temporary state, send serves commands that leave
 * the state alone, and onPushedState picks the event a pushed state means and sends progress out
 * through handleStatus. The table in createStateMachine bounds every move, and destroy undoes the
 * listener and the bus registration.
 */
package dji.internal.state.machine;

import dji.common.error.DJIError;
import dji.common.mission.MissionEvent;
import dji.common.mission.MissionState;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.state.ErrorCodeProvider;
import dji.internal.state.fsm.StateMachine;
import dji.midware.callback.DataCallback;
import dji.midware.data.config.P3.Ccode;
import dji.midware.data.manager.P3.DataBase;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.CacheHelper;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;

import org.greenrobot.eventbus.EventBus;

/**
 * What the flight controller's missions share: the states, navigation mode, and the way each
 * command and each status push of the aircraft moves the state.
 * <p>
 * A mission is NOT_READY until navigation mode is on, then READY_TO_EXECUTE. A command that the
 * aircraft confirms only by its pushes passes through a temporary state (STARTING, PAUSING,
 * RESUMING, STOPPING) until the push shows the new state; the aircraft's pushes move the mission
 * between READY_TO_EXECUTE, EXECUTING and EXECUTION_PAUSED.
 */
public abstract class NavigationMissionController extends BaseMissionController {

    /**
     * Gives the states below their names; each constant is a single instance, which is what the ==
     * comparisons in onPushedState rely on.
     */
    private static class State extends MissionState {
        State(String name) {
            super(name);
        }
    }

    public static final MissionState NOT_READY = MissionState.NOT_READY;
    public static final MissionState READY_TO_EXECUTE = new State("READY_TO_EXECUTE");
    public static final MissionState STARTING = new State("STARTING");
    public static final MissionState EXECUTING = new State("EXECUTING");
    public static final MissionState PAUSING = new State("PAUSING");
    public static final MissionState EXECUTION_PAUSED = new State("EXECUTION_PAUSED");
    public static final MissionState RESUMING = new State("RESUMING");
    public static final MissionState STOPPING = new State("STOPPING");

    private static final String NAVIGATION_MODE = "NavigationModeEnabled";

    /**
     * The listener maps each new value of this key to a boolean and treats a null value as off.
     */
    private final DJISDKCacheKey navigationModeKey = KeyHelper.getFlightControllerKey(NAVIGATION_MODE);

    private final DJIParamAccessListener navigationModeListener = new DJIParamAccessListener() {
        @Override
        public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
            onNavigationModeChanged(newValue != null && CacheHelper.toBoolean(newValue.getData()));
        }
    };

    protected NavigationMissionController() {
        super();
        // Both registrations start here and are undone only by destroy; EventBus.register needs
        // the concrete class to declare a @Subscribe method, as both mission machines here do.
        DJISDKCache.getInstance().startListeningForUpdates(navigationModeKey, navigationModeListener, true);
        EventBus.getDefault().register(this);
    }

    @Override
    protected StateMachine createStateMachine() {
        // Every state can fall back to READY_TO_EXECUTE, and only READY_TO_EXECUTE reaches
        // NOT_READY. STARTING can return to READY_TO_EXECUTE when a start does not take, and
        // pushes may skip the temporary states, such as READY_TO_EXECUTE straight to EXECUTING.
        return new StateMachine(NOT_READY)
                .add(NOT_READY, READY_TO_EXECUTE)
                .add(READY_TO_EXECUTE, NOT_READY, STARTING, EXECUTING, EXECUTION_PAUSED)
                .add(STARTING, EXECUTING, READY_TO_EXECUTE)
                .add(EXECUTING, STOPPING, PAUSING, EXECUTION_PAUSED, READY_TO_EXECUTE)
                .add(PAUSING, EXECUTION_PAUSED, EXECUTING, READY_TO_EXECUTE)
                .add(EXECUTION_PAUSED, RESUMING, STOPPING, EXECUTING, READY_TO_EXECUTE)
                .add(RESUMING, EXECUTING, EXECUTION_PAUSED, READY_TO_EXECUTE)
                .add(STOPPING, READY_TO_EXECUTE, EXECUTING, EXECUTION_PAUSED);
    }

    public MissionState getCurrentState() {
        return getState();
    }

    /**
     * Turns navigation mode on; the callback is answered once the flight controller reports it on.
     */
    public void prepare(CommonCallbacks.CompletionCallback callback) {
        // When the cached mode is already on, a NOT_READY mission moves to READY_TO_EXECUTE at
        // once instead of waiting for the key to change; the enable request is sent either way.
        if (CacheHelper.toBoolean(CacheHelper.getFlightControllerValue(NAVIGATION_MODE))) {
            onNavigationModeChanged(true);
        }
        enableNavigationMode(callback);
    }

    /**
     * Synchronized because both the cache listener and prepare call it. When the mode goes off,
     * only READY_TO_EXECUTE drops to NOT_READY; a running mission is left alone until a push
     * brings it back to ready, which onPushedState handles.
     */
    private synchronized void onNavigationModeChanged(boolean enabled) {
        MissionState state = getState();
        if (enabled) {
            if (state.equals(NOT_READY)) {
                tryTransition(READY_TO_EXECUTE, new MissionStatus.Builder());
            }
            // Any pending prepare callback is answered once the mode is on, whatever the state
            // was.
            CommonCallbacks.CompletionCallback callback = takePendingCallback();
            if (callback != null) {
                handler.removeCallbacks(timeoutTask);
                CallbackUtils.onSuccess(callback);
            }
        } else if (state.equals(READY_TO_EXECUTE)) {
            tryTransition(NOT_READY, new MissionStatus.Builder());
        }
    }

    /**
     * Moves to a temporary state and sends a command that the aircraft's push confirms: on its
     * success the push moves on to {@code confirmed}, on failure the mission stays where it was.
     */
    protected synchronized <T extends DataBase & ErrorCodeProvider> void sendThroughState(
            MissionState temporary, MissionState confirmed, T command, CommonCallbacks.CompletionCallback callback) {
        // The state before the temporary move is kept and handed to createRetryCallback with the
        // confirmed target. A move the table refuses sends nothing and fails with
        // COMMON_PARAM_ILLEGAL; for example, STOPPING is not allowed from READY_TO_EXECUTE.
        MissionState previous = getState();
        if (!transitionAndRestore(temporary, new MissionStatus.Builder())) {
            CallbackUtils.onFailure(callback, DJIError.COMMON_PARAM_ILLEGAL);
            return;
        }
        command.start(createRetryCallback(command, temporary, toList(confirmed), previous,
                new MissionStatus.Builder(), callback));
    }

    /**
     * Sends a command that does not change the state; its result code answers the callback.
     */
    protected <T extends DataBase & ErrorCodeProvider> void send(final T command,
                                                                  final CommonCallbacks.CompletionCallback callback) {
        // The state is read once and passed as both the before and the after state, so the answer
        // is reported against the state at send time. On success, the command's own error code
        // decides; on a transport failure, code 0 goes along with the ccode.
        final MissionState state = getState();
        command.start(new DataCallback() {
            @Override
            public void onSuccess(Object data) {
                createExecuteCallback(command.getErrorCode(), state, state, null, callback).onSuccess(data);
            }

            @Override
            public void onFailure(Ccode ccode) {
                createExecuteCallback(0, state, state, null, callback).onFailure(ccode);
            }
        });
    }

    /**
     * Takes the state that the aircraft's push shows, and the progress it carries while the mission
     * runs.
     */
    protected synchronized void onPushedState(MissionState pushed, Object executionData) {
        // A push that equals the current state, or that the table does not allow from it, moves
        // nothing but can still report progress below.
        final MissionState previous = getState();
        MissionState state = previous;
        if (!state.equals(pushed) && stateMachine.canTransitionTo(pushed)) {
            MissionEvent event = null;
            // For example, STARTING or READY_TO_EXECUTE pushed to EXECUTING gives
            // EXECUTION_STARTED, STOPPING to READY_TO_EXECUTE gives EXECUTION_STOPPED, EXECUTING
            // to READY_TO_EXECUTE gives EXECUTION_FINISHED, and STARTING to READY_TO_EXECUTE or
            // PAUSING to EXECUTION_PAUSED move with a null event.
            if (pushed == EXECUTING && (state == STARTING || state == READY_TO_EXECUTE)) {
                event = MissionEvent.EXECUTION_STARTED;
            } else if (pushed == READY_TO_EXECUTE && state == STOPPING) {
                event = MissionEvent.EXECUTION_STOPPED;
            } else if (pushed == READY_TO_EXECUTE && state != STARTING) {
                // The aircraft ended the mission itself.
                event = MissionEvent.EXECUTION_FINISHED;
            }
            handleEvent(pushed, event);
        }
        // Read again because handleEvent may just have changed it.
        state = getState();
        // This catches the case that onNavigationModeChanged skips, where the mode went off during
        // execution, once the push has returned the mission to ready.
        if (state == READY_TO_EXECUTE && !CacheHelper.toBoolean(CacheHelper.getFlightControllerValue(NAVIGATION_MODE))) {
            // Navigation mode went off while the mission ran.
            tryTransition(NOT_READY, new MissionStatus.Builder());
        }
        // Progress goes out on every push while executing or paused, even when the state did not
        // change; its previous state is the one held before this push.
        if (state == EXECUTING || state == EXECUTION_PAUSED) {
            handleStatus(new MissionStatus.Builder(MissionEvent.EXECUTION_PROGRESS_UPDATE).setPreviousState(previous)
                    .setCurrentState(state).setPayload(executionData).build());
        }
    }

    /**
     * Moves to the state with the event; false when the move is refused or ignored.
     */
    @Override
    protected boolean handleEvent(MissionState state, MissionEvent event) {
        return tryTransition(state, new MissionStatus.Builder(event));
    }

    public void destroy() {
        DJISDKCache.getInstance().stopListening(navigationModeListener);
        // The registration check lets destroy be called more than once.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        handler.removeCallbacks(timeoutTask);
    }
}
