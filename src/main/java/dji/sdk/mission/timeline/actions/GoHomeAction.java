/*
 * Runs the aircraft's go-home as a timeline action, driven by flight-controller state read on each
 * DataOsdGetPushCommon event received through EventBus. On the first state after a reset, it
 * records whether go-home is already active and ends with AIRCRAFT_NOT_IN_THE_AIR if the aircraft
 * is not flying. After that it sends startGoHome once, confirms landing when asked on later
 * updates, and finishes when the flight mode leaves AUTO_LANDING or CONFIRM_LANDING. The atomic
 * flags are recreated by resetStateBeforeStartRun and gate these one-time steps.
 */
package dji.sdk.mission.timeline.actions;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.error.DJISDKError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.util.CommonCallbacks;
import dji.keysdk.callback.KeyListener;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionControl;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Mission action that makes the aircraft go home and land.
 */

public class GoHomeAction extends MissionAction {

    /**
     * When false, confirmLanding never sends a landing confirmation.
     */
    private boolean autoConfirmLandingEnabled = true;
    /**
     * True until the first state update after a reset; compareAndSet lets only one update run the
     * first-state checks.
     */
    private AtomicBoolean checkonce;
    /**
     * True once go-home is found active or startGoHome is sent; a failed start sets it back to
     * false so a later update sends it again.
     */
    private AtomicBoolean isGohomeStarted;
    private int previousConfirmationNeeded;
    private int retryTimes;
    private KeyListener listener;
    /**
     * Mode seen by the previous update, used to detect leaving the landing modes.
     */
    private FlightMode previousFlightMode;
    private FlightController flightController;
    private FlightMode curflightControllerState;


    /**
     * @hide
     */
    public void setAutoConfirmLandingEnabled(boolean autoConfirmLandingEnabled) {
        this.autoConfirmLandingEnabled = autoConfirmLandingEnabled;
    }

    /**
     * @hide
     */
    public boolean getAutoConfirmLandingEnabled() {
        return autoConfirmLandingEnabled;
    }

    /**
     * @hide
     */
    public void initOrRestoreFlagVariables() {
        // Arms the first-update check and marks go-home as not started.
        checkonce = new AtomicBoolean(true);
        isGohomeStarted = new AtomicBoolean(false);
    }

    /**
     * @hide
     */
    @Override
    protected void resetStateBeforeStartRun() {
        super.resetStateBeforeStartRun();
        initOrRestoreFlagVariables();
    }


    /**
     * @hide
     */
    @Override
    public void run() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        // Anything other than an Aircraft, including no product, leaves this null and reports
        // DEVICE_NOT_FOUND.
        flightController = product instanceof Aircraft ? ((Aircraft) product).getFlightController() : null;
        if (flightController == null) {
            MissionControl.getInstance().onStartWithError(this, DJISDKError.DEVICE_NOT_FOUND);

        } else {
            startRun();
        }
    }

    /**
     * Determines if GoHomeMissionAction can be paused.
     *
     * @return If the mission action is pausable.
     */
    @Override
    public boolean isPausable() {
        return false;
    }

    /**
     * @hide
     */
    @Override
    public void stop() {
        if (flightController != null) {
            flightController.cancelGoHome(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error == null) {
                        finishRun(null);
                    } else {
                        MissionControl.getInstance().onStopWithError(GoHomeAction.this, error);
                    }
                }
            });
        } else {
            MissionControl.getInstance().onStopWithError(this, DJISDKError.DEVICE_NOT_FOUND);
        }
    }

    /**
     * @hide
     */
    @Override
    public DJIError checkValidity() {
        // Nothing is checked before starting; a grounded aircraft is caught by the first state
        // update instead.
        return null;
    }

    private void onReceivedState(final FlightControllerState state) {
        if (!isRunning()) {
            return;
        }
        if (checkonce.compareAndSet(true, false)) {
            if (state.getFlightMode() == FlightMode.GO_HOME) {
                isGohomeStarted.set(true);
            }
            if (!state.isFlying()) {
                finishRun(DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR);
                return;
            }
        }

        // If the first update found go-home already active, no startGoHome is sent and the else
        // branch runs at once.
        if (isGohomeStarted.compareAndSet(false, true)) {
            flightController.startGoHome(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        isGohomeStarted.set(false);
                        retryCommand(error);
                    }
                }
            });
        } else {
            confirmLanding();
            // The action completes when the previous update was in AUTO_LANDING or CONFIRM_LANDING
            // and the current one is in neither.
            if((previousFlightMode == FlightMode.AUTO_LANDING || previousFlightMode == FlightMode.CONFIRM_LANDING) &&
                    state.getFlightMode() != FlightMode.AUTO_LANDING && state.getFlightMode() != FlightMode.CONFIRM_LANDING) {
                finishRun(null);
            }
        }
        // Stored after the comparison so the next update compares against this one.
        previousFlightMode = state.getFlightMode();
    }

    private void confirmLanding() {
        // canSendCommand is taken before sending and set back only on success; an error calls
        // retryCommand and leaves it false here.
        if (flightController.getState().isLandingConfirmationNeeded() && autoConfirmLandingEnabled && canSendCommand.compareAndSet(true, false)) {
            flightController.confirmLanding(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        retryCommand(error);
                    } else {
                        canSendCommand.set(true);
                    }

                }
            });
        }

    }

    /**
     * @hide
     */
    @Override
    protected void startListen() {
        // The isRegistered check keeps a repeated startListen from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * @hide
     */
    @Override
    protected void stopListen() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The event's contents are not used; each event only triggers a fresh read of
     * flightController.getState().
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataOsdGetPushCommon event) {
        if (flightController != null) {
            onReceivedState(flightController.getState());
        }
    }
}
