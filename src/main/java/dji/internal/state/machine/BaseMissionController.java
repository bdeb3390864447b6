/*
 * Shared base for mission controllers that drive a state machine, report each state change as a
 * MissionStatus through handleStatus, and answer SDK completion callbacks. Subclasses supply the
 * machine, handleStatus and handleEvent. The base supplies the transitions (try, force, and
 * transitionAndRestore, which blocks a return to the state just left). It also supplies
 * DataCallback factories that move the machine when a command reply, error or timeout arrives, and
 * a one-shot request to enable navigation mode with its own timeout. The ignored-state list and
 * the temp-state timer are shared by all transitions and reply callbacks.
 */
package dji.internal.state.machine;

import android.os.Handler;
import android.support.annotation.NonNull;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.mission.MissionEvent;
import dji.common.mission.MissionState;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.internal.state.ErrorCodeProvider;
import dji.internal.state.fsm.StateMachine;
import dji.internal.state.fsm.TempStateTimer;
import dji.logic.manager.DJIUSBWifiSwitchManager;
import dji.midware.callback.DataCallback;
import dji.midware.data.config.P3.Ccode;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.midware.util.LooperUtil;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.CacheHelper;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.listener.DJISetCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 本类用于描述任务控制的基础类。
 */
public abstract class BaseMissionController {
    private static final String fsmNullMessage = "FSM is null!";

    private static final String tempStateTimerNullMessage = "Temp state timer is null!";

    /**
     * Ratio passed to TempStateTimer.startTimer by createRetryCallback and by the timeout branch
     * of createExecuteCallback.
     */
    protected static final double defaultRatio = 0.5;

    /**
     * 超时时间（毫秒）
     */
    protected final long timeoutMillis = 3000;

    /**
     * 用于临时状态计时的计时器
     *
     * @see #tryTransition(MissionState, MissionStatus.Builder)
     */
    protected TempStateTimer tempStateTimer;

    /**
     * 任务的状态机
     */
    protected StateMachine stateMachine;

    /**
     * 记录需要忽略的任务状态
     */
    protected List<MissionState> ignoredStates;

    /**
     * 初始任务状态
     */
    protected MissionStatus initialStatus;

    /**
     * 等待启用导航模式结果的回调
     */
    protected CommonCallbacks.CompletionCallback pendingCallback;

    /**
     * 用于 timeout 的 Handler，运行在后台线程上
     */
    protected Handler handler;

    /**
     * 当 startTimeout() 被调用后，timeoutTask 将在一段时间后执行，
     * 以超时错误回调等待中的 CompletionCallback。
     */
    protected Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            // This task and the navigation-mode set reply both call takePendingCallback, and
            // whichever calls it first gets the callback; if the reply took it first, this gets
            // null and the caller has already been answered.
            CallbackUtils.onFailure(takePendingCallback(), DJIError.COMMON_TIMEOUT);
        }
    };

    /**
     * 初始化任务管理器
     */
    public BaseMissionController() {
        // Order matters: the machine must exist before getState() builds initialStatus, or
        // getState throws the FSM-null exception. createStateMachine runs inside this constructor,
        // before any subclass constructor body.
        tempStateTimer = new TempStateTimer();
        stateMachine = createStateMachine();
        ignoredStates = new CopyOnWriteArrayList<>();
        initialStatus = new MissionStatus.Builder().setCurrentState(getState()).build();
        // Timeout tasks run on the background looper, not on the caller's thread.
        handler = new Handler(LooperUtil.getBackgroundLooper());
    }

    /**
     * 用于重置控制器。
     */
    public void reset() {
        // Only these three fields are cleared; stateMachine, handler and pendingCallback stay.
        // After this, any transition throws because tempStateTimer is null.
        tempStateTimer = null;
        ignoredStates = null;
        initialStatus = null;
    }

    /**
     * 处理当前的任务状态。
     *
     * @param status 当前要处理的任务状态。
     */
    protected abstract void handleStatus(MissionStatus status);

    /**
     * 调度由任务状态机产生的 Event。
     *
     * @param event 由状态机产生的事件。
     */
    protected void dispatchEvent(final MissionEvent event) {
        // The status carries the event and the current state but no previous state, since no
        // transition happened.
        MissionStatus.Builder builder = new MissionStatus.Builder(event);
        builder.setCurrentState(getState());
        handleStatus(builder.build());
    }

    /**
     * 创建该任务使用的 FSM。
     *
     * @return 当前任务用来处理任务状态切换的状态机。
     */
    @NonNull
    protected abstract StateMachine createStateMachine();

    /**
     * 获取当前任务的状态
     *
     * @return 当前任务的状态
     */
    @NonNull
    public MissionState getState() {
        // Throws when no machine was created; a machine with no current state reports UNKNOWN, so
        // callers never get null.
        if (stateMachine == null) {
            throw new RuntimeException(fsmNullMessage);
        } else {
            if (stateMachine.getCurrentState() == null) {
                return MissionState.UNKNOWN;
            }
            return stateMachine.getCurrentState();
        }
    }

    /**
     * 处理相应状态下的事件。
     *
     * @param state 当前任务所处的状态
     * @param event  需要处理的事件
     * @return 要处理的事件是否已经被处理。
     */
    protected abstract boolean handleEvent(@NonNull final MissionState state, MissionEvent event);

    /**
     * 尝试切换任务的状态。当切换成功时，返回 True，失败则返回 False。
     *
     * @param state   要切换到的状态
     * @param builder 用来构造任务状态
     * @return 状态切换是否成功
     */
    protected boolean tryTransition(@NonNull final MissionState state, @NonNull final MissionStatus.Builder builder) {
        // Returns false, with no handleStatus call, when state is in the ignored list. Otherwise
        // it returns what stateMachine.transitionTo reported, and handleStatus runs whether or not
        // the machine accepted the move.
        return this.transition(state, builder, false);
    }

    /**
     * 强制转换任务状态。无论状态切换是否成功都会转换。
     *
     * @param state   要转换到的状态
     * @param builder 用来构造任务状态
     */
    protected void forceTransition(@NonNull final MissionState state, @NonNull final MissionStatus.Builder builder) {
        // The boolean result is dropped; a state in the ignored list still blocks even a forced
        // move.
        this.transition(state, builder, true);
    }

    protected void forceTransitionWithEvent(@NonNull final MissionState state, final MissionEvent event) {
        // Uses a fresh builder from the event, so the reported status has no payload or error.
        this.transition(state, new MissionStatus.Builder(event), true);
    }

    /**
     * 若状态机允许转换到 state，则尝试转换，成功后将原状态加入忽略列表。
     */
    protected boolean transitionAndRestore(@NonNull final MissionState state, final MissionStatus.Builder stateBuilder) {
        // Checked first, so a refused move leaves the ignored list as it was.
        if (!stateMachine.canTransitionTo(state)) {
            return false;
        }

        // Read before the move because this is the state to ignore. Example: in state A,
        // transitionAndRestore(B) succeeds and sets the list to [A]; a later tryTransition(A) then
        // returns false until a retry callback or resetAndTransition clears the list.
        MissionState currentState = stateMachine.getCurrentState();
        if (!tryTransition(state, stateBuilder)) {
            return false;
        }

        setIgnoredStates(currentState);
        return true;
    }

    private void setIgnoredStates(final MissionState... states) {
        // Replaces the whole list rather than appending, so only the states passed in this call
        // are ignored.
        ignoredStates.clear();
        for (MissionState state : states) {
            ignoredStates.add(state);
        }
    }

    private void clearIgnoredStates() {
        ignoredStates.clear();
    }

    protected DataCallback createRetryCallback(final ErrorCodeProvider command, final MissionState temporaryState,
                                    final ArrayList<MissionState> expectedStates,
                                    final MissionState nextState,
                                    final MissionStatus.Builder builder,
                                    final CommonCallbacks.CompletionCallback callback) {
        // Uses defaultRatio (0.5) for the temp-state timer.
        return createRetryCallbackWithRatio(command, temporaryState, expectedStates, defaultRatio, nextState, builder, callback);
    }

    /**
     * 创建发送命令的回调。根据命令结果与当前状态，启动临时状态计时器、
     * 清除忽略的状态或转换到 nextState，并回调 callback。
     */
    protected DataCallback createRetryCallbackWithRatio(final ErrorCodeProvider command, final MissionState temporaryState,
                                             final ArrayList<MissionState> expectedStates,
                                             final double ratio,
                                             final MissionState nextState,
                                             final MissionStatus.Builder builder,
                                             final CommonCallbacks.CompletionCallback callback) {
        // The error code is read from command when the response arrives, not when the callback is
        // created.
        return new DataCallback() {
            @Override
            public void onSuccess(Object object) {
                if (command.getErrorCode() == 0) {
                    // The command was accepted but the machine still sits in the temporary state.
                    // The timer gets two tasks: one clears the ignored states, the other moves to
                    // nextState after setting COMMON_TIMEOUT on the shared builder.
                    if (stateMachine.getCurrentState() == temporaryState) {
                        tempStateTimer.startTimer(temporaryState, false, new Runnable() {
                            @Override
                            public void run() {
                                clearIgnoredStates();
                            }
                        }, ratio, new Runnable() {
                            @Override
                            public void run() {
                                resetAndTransition(nextState, builder.setError(DJIError.COMMON_TIMEOUT));
                            }
                        });
                    } else {
                        // 如果忽略的中间状态正好是自己
                        // 那代表了该状态是被动转换到的，此处不用主动切换
                        if (expectedStates.contains(stateMachine.getCurrentState())) {
                            clearIgnoredStates();
                        } else {
                            // The machine left the temporary state for a state not in
                            // expectedStates, so it is sent to nextState now.
                            resetAndTransition(nextState, builder);
                        }
                    }

                    // Reached on every branch of a zero code, so the caller hears success even
                    // while the timer is still pending.
                    CallbackUtils.onSuccess(callback);
                } else {
                    // A non-zero code is mapped to a mission error, and the machine is sent to
                    // nextState before the caller is told.
                    DJIMissionError error = DJIMissionError.getDJIErrorByCode(command.getErrorCode());
                    resetAndTransition(nextState, builder);
                    CallbackUtils.onFailure(callback, error);
                }
            }

            @Override
            public void onFailure(Ccode ccode) {
                // A timeout means no reply arrived, not that the command was rejected, so the
                // machine's current state decides the outcome.
                if (ccode == Ccode.TIMEOUT) {
                    if (stateMachine.getCurrentState() == temporaryState) {
                        tempStateTimer.startTimer(temporaryState, false, new Runnable() {
                            @Override
                            public void run() {
                                clearIgnoredStates();
                            }
                        }, ratio, new Runnable() {
                            @Override
                            public void run() {
                                resetAndTransition(nextState, builder.setError(DJIError.COMMON_TIMEOUT));
                            }
                        });
                        // The caller is told of the timeout now, while the timer may still move
                        // the machine later.
                        CallbackUtils.onFailure(callback, DJIError.COMMON_TIMEOUT);
                    } else {
                        // Example: with expectedStates [X, Y] and the machine already in Y, the
                        // command took effect, so the ignored states are cleared and success is
                        // reported despite the timeout.
                        if (expectedStates.contains(stateMachine.getCurrentState())) {
                            clearIgnoredStates();
                            CallbackUtils.onSuccess(callback);
                        } else {
                            resetAndTransition(nextState, builder);
                            CallbackUtils.onFailure(callback, DJIError.COMMON_TIMEOUT);
                        }
                    }
                } else {
                    // Any other ccode fails at once: the machine moves to nextState, then the
                    // ccode goes to the callback.
                    resetAndTransition(nextState, builder);
                    CallbackUtils.onFailure(callback, ccode);
                }
            }
        };
    }

    /**
     * Clearing comes first, because transition would refuse nextState if it were still in the
     * ignored list.
     */
    private void resetAndTransition(MissionState state, MissionStatus.Builder builder) {
        clearIgnoredStates();
        tryTransition(state, builder);
    }

    private boolean transition(@NonNull final MissionState state, @NonNull final MissionStatus.Builder stateBuilder, boolean forcible) {
        if (stateMachine == null) {
            throw new RuntimeException(fsmNullMessage);
        } else {
            if (tempStateTimer == null) {
                throw new RuntimeException(tempStateTimerNullMessage);
            } else {
                // Checked before the previous state is read, so an ignored target leaves the
                // machine, the timer and handleStatus untouched.
                if (ignoredStates != null && ignoredStates.contains(state)) {
                    return false;
                }

                MissionState prevState = getState();
                boolean shouldContinue = true;
                // A forced move always returns true; a tried move returns the machine's answer.
                if (forcible) {
                    stateMachine.forceTransitionTo(state);
                } else {
                    shouldContinue = stateMachine.transitionTo(state);
                }
                MissionState currentState = getState();
                // The timer hears only about real changes, so a refused or same-state move does
                // not affect it.
                if (currentState != prevState) {
                    tempStateTimer.onStateChanged(currentState);
                }
                // handleStatus gets the state read back after the attempt as current, even when
                // transitionTo refused the move.
                stateBuilder.setCurrentState(currentState);
                stateBuilder.setPreviousState(prevState);
                handleStatus(stateBuilder.build());
                return shouldContinue;
            }
        }
    }

    /**
     * 启用导航模式。若已处于导航模式且状态不是 NOT_READY，或已有等待中的请求，
     * 直接回调成功；否则请求启用导航模式，设置成功时回调成功，失败时回调错误。
     *
     * @param callback 启动结束后的回调。
     */
    public void enableNavigationMode(final CommonCallbacks.CompletionCallback callback) {
        // Fast path: the cached flag says navigation mode is on and the mission is not in
        // NOT_READY.
        if ((CacheHelper.toBoolean(CacheHelper.getFlightControllerValue("NavigationModeEnabled"))) && !getState().equals(MissionState.NOT_READY)) {
            CallbackUtils.onSuccess(callback);
        } else {
            // A request is already in flight, so the new caller gets success at once and does not
            // wait for that request's result.
            if (pendingCallback != null) {
                CallbackUtils.onSuccess(callback);
                return;
            }

            // Stored before the timeout is scheduled and the value is set, so the timeout or the
            // set's answer can take it; the one that takes it answers the caller.
            pendingCallback = callback;
            // The timeout fires after timeoutMillis (3000 ms) on the background handler.
            startTimeout();

            DJISDKCache.getInstance().setValue(KeyHelper.getFlightControllerKey("NavigationModeEnabled"),
                    true,
                    new DJISetCallback() {

                        @Override
                        public void onSuccess() {
                            // Only the side that takes the pending callback answers; the timeout
                            // task is then removed so it cannot fire later.
                            if (takePendingCallback() != null) {
                                handler.removeCallbacks(timeoutTask);
                                CallbackUtils.onSuccess(callback);
                            }
                        }

                        @Override
                        public void onFails(DJIError djiError) {
                            if (takePendingCallback() != null) {
                                handler.removeCallbacks(timeoutTask);
                                CallbackUtils.onFailure(callback, djiError);
                            }
                        }
                    });
        }
    }

    private void startTimeout() {
        handler.postDelayed(timeoutTask, timeoutMillis);
    }

    /**
     * Synchronized so the timeout task and the set reply, which may run on different threads,
     * cannot both take the same callback; after the first take it returns null.
     */
    protected synchronized CommonCallbacks.CompletionCallback takePendingCallback() {
        if (pendingCallback != null) {
            CommonCallbacks.CompletionCallback callback = pendingCallback;
            pendingCallback = null;
            return callback;
        }
        return null;
    }

    @NonNull
    public DataCallback createExecuteCallback(final int errorCode,
                                   final MissionState currentState,
                                   @NonNull final MissionState nextState,
                                   final MissionEvent event,
                                   final CommonCallbacks.CompletionCallback callback) {
        // Built at creation with the event, and with previousState set to the state the caller
        // passed; transition fills in the current state later.
        MissionStatus.Builder builder = new MissionStatus.Builder(event);
        builder.setPreviousState(currentState);
        return new DataCallback() {
            @Override
            public void onSuccess(Object object) {
                // errorCode was captured when this callback was made, unlike createRetryCallback,
                // which reads the command's code at reply time.
                if (errorCode == 0) {
                    CallbackUtils.onSuccess(callback);
                } else {
                    // A non-zero code moves the machine to nextState and reports the mapped
                    // mission error; a zero code leaves the state unchanged.
                    tryTransition(nextState, builder);
                    CallbackUtils.onFailure(callback, DJIMissionError.getDJIErrorByCode(errorCode));
                }
            }

            @Override
            public void onFailure(@NonNull Ccode ccode) {
                // On a timeout the move is delayed through the temp-state timer on currentState
                // with defaultRatio. The task moves only if the machine is still in currentState,
                // so a state reached in the meantime is kept.
                if (DJIError.getDJIError(ccode) == DJIError.COMMON_TIMEOUT) {
                    tempStateTimer.startTimer(currentState, false, defaultRatio, new Runnable() {
                        @Override
                        public void run() {
                            // 如果这段时间内没转换过去，那么进行状态转换
                            if (currentState == getState()) {
                                tryTransition(nextState, builder);
                            }
                        }
                    });
                } else {
                    tryTransition(nextState, builder);
                }
                // The caller hears the failure right away, before any delayed transition.
                CallbackUtils.onFailure(callback, ccode);
            }
        };
    }

    protected boolean isOsmo() {
        // Reads the product flag from the SDK cache and converts it with CacheHelper.toBoolean.
        return CacheHelper.toBoolean(CacheHelper.getProductValue("IsOSMO"));
    }

    protected boolean isSupportedDrone() {
        // The drone type comes from the latest common OSD push.
        DataOsdGetPushCommon.DroneType type = DataOsdGetPushCommon.getInstance().getDroneType();

        // Six listed types are refused outright; any other type counts as supported unless the
        // wm220 check below applies.
        if (type == DataOsdGetPushCommon.DroneType.Unknown) {
            return false;
        } else if (type == DataOsdGetPushCommon.DroneType.ACEONE) {
            return false;
        } else if (type == DataOsdGetPushCommon.DroneType.WKM) {
            return false;
        } else if (type == DataOsdGetPushCommon.DroneType.NAZA) {
            return false;
        } else if (type == DataOsdGetPushCommon.DroneType.Mammoth) {
            return false;
        } else if (type == DataOsdGetPushCommon.DroneType.NoFlyc) {
            return false;
        } else {
            // wm220 is refused only while the USB/Wi-Fi switch manager reports Wi-Fi mode.
            if (type == DataOsdGetPushCommon.DroneType.wm220 && (DJIUSBWifiSwitchManager.getInstance().isWifiMode())) {
                return false;
            }
            return true;
        }
    }

    /**
     * Returns a new mutable list in argument order, with duplicates kept, as used for the
     * expectedStates parameter.
     */
    protected ArrayList<MissionState> toList(final MissionState... states) {
        ArrayList<MissionState> list = new ArrayList<>();
        for (MissionState state : states) {
            list.add(state);
        }
        return list;
    }
}
