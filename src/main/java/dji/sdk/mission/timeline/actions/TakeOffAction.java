/*
 * Commands an automatic takeoff as a mission timeline step and decides completion from flight
 * controller state. willRun resolves the flight controller, and run sends StartTakeOffCmd through
 * RetryExecutor, calling startRun on success. startListen registers on EventBus and records the
 * start time. Each DataOsdGetPushCommon event then checks whether the aircraft is airborne above 1
 * or has hit the 90-second limit. If the motors were already spinning, the takeoff command's error
 * is ignored and completion follows the state checks.
 */
package dji.sdk.mission.timeline.actions;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.timeline.utils.RetryExecutor;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 起飞Action
 */
public class TakeOffAction extends MissionAction {

    /**
     * Seconds; compared against elapsed milliseconds divided by 1000.
     */
    private final long TAKE_OFF_TIME_OUT = 90;

    private FlightController flightController;
    private long startTime; //起飞开始时间
    //起飞前，电机是否已经在转动
    private boolean areMotorsOnBeforeTakeOff = false;
    private KeyListener listener;
    private KeyListener modeListener;

    /**
     * flightController stays null when no product is connected or it is not an Aircraft, and run
     * then reports DEVICE_NOT_FOUND.
     */
    @Override
    public void willRun() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        flightController = product instanceof Aircraft ? ((Aircraft) product)
                .getFlightController() : null;
    }

    @Override
    public void run() {
        if (flightController != null) {
            // Errors remaining after RetryExecutor's attempts are reported as start errors, and
            // startRun is not called.
            RetryExecutor.getInstance().run(new StartTakeOffCmd(), new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        MissionControl.getInstance().onStartWithError(TakeOffAction.this, error);
                    } else {
                        startRun();
                    }
                }
            });
        } else {
            MissionControl.getInstance().onStartWithError(this, DJISDKError.DEVICE_NOT_FOUND);
        }
    }

    @Override
    public boolean isPausable() {
        return false;
    }

    @Override
    public void stop() {
        if (flightController != null) {
            // The cancel result is passed both to MissionControl and to finishRun.
            flightController.cancelTakeoff(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    MissionControl.getInstance().onStopWithError(TakeOffAction.this, error);
                    finishRun(error);
                }
            });
        } else {
            MissionControl.getInstance().onStopWithError(this, DJISDKError.DEVICE_NOT_FOUND);
            finishRun(null);
        }
    }

    @Override
    public DJIError checkValidity() {
        return null;
    }

    @Override
    protected void startListen() {
        // The guard stops a second registration when listening restarts.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Start of the timeout window checked in onEvent3BackgroundThread.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void stopListen() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The event only triggers the check; the data is read from flightController.getState(), not
     * from the event.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataOsdGetPushCommon dataOsdGetPushCommon) {

        if (flightController != null) {
            FlightControllerState state = flightController.getState();
            // Completes once the aircraft has left AUTO_TAKEOFF and MOTORS_JUST_STARTED and is
            // either flying above altitude 1 or had its motors running before the command. At
            // altitude 0.8 while flying, it keeps waiting.
            if (state.getFlightMode() != FlightMode.AUTO_TAKEOFF
                    && state.getFlightMode() != FlightMode.MOTORS_JUST_STARTED
                    && ((state.isFlying()
                    && state.getAircraftLocation().getAltitude() > 1)
                    || areMotorsOnBeforeTakeOff)) /**Take off command failed because motors have already been started. So we knew it has finish started propellers.*/ {
                finishRun(null);
            } else if (((System.currentTimeMillis() - startTime) / 1000) > TAKE_OFF_TIME_OUT) {
                if (state.isFlying()) {
                    finishRun(null);
                } else {
                    finishRun(DJISDKError.COMMON_TIMEOUT);
                }
            }
        }
    }

    private Boolean areAlreadyMotorsOn() {
        // Returns the cached AreMotorsOn value, which can be null, and the caller checks for that.
        return (Boolean) KeyManager.getInstance().getValue(FlightControllerKey.create("AreMotorsOn"));
    }

    class StartTakeOffCmd extends RetryExecutor.BaseRetryCommand {

        public void onExecute(final CommonCallbacks.CompletionCallback callback) {
            Boolean areAlreadyMotorsOn = areAlreadyMotorsOn();
            // A null reading leaves the flag at its previous value.
            if (areAlreadyMotorsOn != null) {
                areMotorsOnBeforeTakeOff = areAlreadyMotorsOn.booleanValue();
            }

            flightController.startTakeoff(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (callback != null) {
                        // With motors already running, startTakeoff may fail, yet success is
                        // reported so that completion falls to the state checks in
                        // onEvent3BackgroundThread.
                        if (areMotorsOnBeforeTakeOff) {
                            callback.onResult(null);
                        } else {
                            callback.onResult(error);
                        }
                    }
                }
            });
        }
    }
}
