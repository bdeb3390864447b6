/*
 * Turns the aircraft by a set yaw angle as one timeline step, driven by the flight controller's
 * periodic OSD pushes. run enables virtual stick mode through RetryExecutor and, on success,
 * starts the run. Each push delivered by EventBus reaches onReceivedOSDData, which records the
 * start heading on the first push and sends angular-velocity yaw commands until the aircraft is
 * near the target. It then sends absolute-angle commands for the last step, and finally disables
 * virtual stick mode and restores the saved control modes. The flags checkOnce, isRelative and
 * isStop carry the phase from one push to the next, and canSendCommand gates when a push may send
 * a command.
 */
package dji.sdk.mission.timeline.actions;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.error.DJISDKError;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.util.CommonCallbacks;
import dji.log.DJILog;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.error.AircraftYawActionError;
import dji.sdk.mission.timeline.utils.RetryExecutor;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.concurrent.TimeUnit;

public class AircraftYawAction extends MissionAction {

    /**
     * Largest gap in degrees between the measured offset and yawAngle that still counts as arrived
     * in the absolute phase.
     */
    private static final float STOP_OFFSET = 0.11f;
    /**
     * Shifts the pushed heading up by 180 degrees; prepareAbsoluteYawValue subtracts it again
     * before sending an absolute angle.
     */
    private static final float POSITIVE_OFFSET = 180.00f;
    /**
     * Divisor applied to rotateSpeed to get the per-push threshold in checkYawAngle, e.g. speed 30
     * gives 3 degrees.
     */
    private static final int DATA_PUSH_COMMON_FREQUENCY = 10;
    private float yawAngle;
    private float rotateSpeed;
    /**
     * True while turning by angular velocity and false once the absolute-angle phase begins; it is
     * reset to true on every start and is read by checkValidity.
     */
    private boolean isRelative = true;

    /**
     * Heading at the first push in the shifted frame; every offset is measured from it.
     */
    private float startAngle;
    /**
     * Set on arrival or by stop, so that the next push leaves virtual stick mode instead of
     * reading the heading.
     */
    private boolean isStop;
    /**
     * True until the first push of a run has recorded the start heading.
     */
    private boolean checkOnce;

    private FlightController flightController;

    /**
     * Control modes saved on the first push and put back after virtual stick mode is turned off.
     */
    private RollPitchControlMode oldRollPitchControlMode;
    private YawControlMode oldYawControlMode;
    private VerticalControlMode oldVerticalControlMode;
    /**
     * A non-negative yawAngle rotates with positive yaw velocity, a negative
     * yawAngle with negative yaw velocity. An angle past a half turn is the same heading turned the
     * other way, e.g. 270 turns -90, as the checks measure offsets within ±180.
     */
    public AircraftYawAction(float yawAngle,float rotateSpeed) {
        // Math.round rounds halves up, so 180 becomes -180 and -180 stays, keeping the value in
        // [-180, 180); 450 gives 90.
        this.yawAngle = yawAngle - 360 * Math.round(yawAngle / 360);
        this.rotateSpeed = rotateSpeed;
    }

    private void restoreFlagVariables() {
        // Reset before each start, so a reused action records a new start heading and begins in
        // the velocity phase.
        checkOnce = true;
        isStop = false;
        isRelative = true;
    }

    private FlightController getFlightController() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (product != null) {
            if (product instanceof Aircraft) {
                return ((Aircraft) product).getFlightController();
            }
        }
        return null;
    }

    private void startExecution() {
        // Flags are reset before the controller lookup, and the field must be assigned before the
        // retry command runs because that command reads it.
        restoreFlagVariables();
        flightController = getFlightController();
        if (flightController == null) {
            MissionControl.getInstance().onStartWithError(this,
                    DJISDKError.DEVICE_NOT_FOUND);
            return;
        }

        // startRun is reached only once virtual stick mode is enabled; an error reaching this
        // callback is reported as a start failure.
        RetryExecutor.getInstance().run(new SetVirtualStickModeEnabledCmd(true), new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError == null) {
                    startRun();
                } else {
                    DJILog.d("LWF","RETRY command SetVirtualStickModeEnabledCmd(true) returns " + djiError);
                    MissionControl.getInstance().onStartWithError(AircraftYawAction.this, djiError);
                }
            }
        });
    }

    // Converts a relative target into an absolute yaw in the range [-180, 180)
    private float prepareAbsoluteYawValue(float yawAngle) {
        // For example, start 350 and yawAngle 30 give 380, which wraps to 20 and is returned as
        // -160: the heading 170 turned by 30 degrees.
        float yawAngleNew = startAngle + yawAngle;

        while (yawAngleNew < 0){
            yawAngleNew += 360;
        }

        while (yawAngleNew >= 360){
            yawAngleNew -= 360;
        }

        return yawAngleNew - 180;
    }

    private void rotate() {
        // Roll, pitch and throttle stay zero in both phases, so only yaw changes.
        FlightControlData data = new FlightControlData(0f, 0f, 0f, 0f);
        flightController.setRollPitchControlMode(RollPitchControlMode.VELOCITY);
        flightController.setVerticalControlMode(VerticalControlMode.VELOCITY);

        // In the velocity phase the sign of yawAngle picks the turn direction and rotateSpeed its
        // size; the absolute phase sends the target heading instead.
        if (isRelative) {
            flightController.setYawControlMode(YawControlMode.ANGULAR_VELOCITY);
            if (yawAngle >= 0) {
                data.setYaw(rotateSpeed);
            } else {
                data.setYaw(-1 * rotateSpeed);
            }
        } else {
            flightController.setYawControlMode(YawControlMode.ANGLE);
            data.setYaw(prepareAbsoluteYawValue(yawAngle));
        }

        // A push sends only when the gate is open, so pushes arriving while a command is
        // outstanding send nothing; success reopens the gate and failure goes to retryCommand.
        if (canSendCommand.compareAndSet(true , false)) {
            flightController.sendVirtualStickFlightControlData(data,
                    new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if(djiError != null){
                        retryCommand(djiError);
                    }else {
                        canSendCommand.set(true);
                    }
                }
            });
        }
    }

    private void stopRotate() {
        // On success this callback does not reopen the gate, so pushes during the wait below send
        // nothing more.
        if (canSendCommand.compareAndSet(true, false)) {
            flightController.setVirtualStickModeEnabled(false,
                    new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    DJILog.d("LWF","setVirtualStickModeEnabled false " + djiError);
                    if (djiError == null) {
                        restoreControlMode();
                        DJILog.d("LWF","Restore Control Mode");

                        // finishRun runs 5 seconds after the modes are restored, on the
                        // computation scheduler.
                        Observable.just(true).delay(5, TimeUnit.SECONDS , Schedulers.computation())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean b) {
                                        finishRun(null);
                                    }
                                });
                    }else {
                        retryCommand(djiError);
                    }
                }
            });
        }
    }

    @Override
    protected void startListen() {
        // Guarded so that repeated calls never register or unregister this object twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void stopListen() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void backupControlMode() {
        // Reads through getFlightController each time rather than the field, so it uses whichever
        // product is connected at that moment.
        oldRollPitchControlMode = getFlightController().getRollPitchControlMode();
        oldYawControlMode = getFlightController().getYawControlMode();
        oldVerticalControlMode = getFlightController().getVerticalControlMode();
    }

    private void restoreControlMode() {
        getFlightController().setRollPitchControlMode(oldRollPitchControlMode);
        getFlightController().setYawControlMode(oldYawControlMode);
        getFlightController().setVerticalControlMode(oldVerticalControlMode);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(final DataOsdGetPushCommon message) {
        onReceivedOSDData(message);
    }

    protected void onReceivedOSDData(DataOsdGetPushCommon message){
        if(!isRunning()){
            return;
        }

        // Any ground-or-sky value other than 2 ends the run with the not-in-the-air error; the
        // check comes before the stop branch, so it applies during stopping too.
        if(message.groundOrSky() != 2){
            finishRun(DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR);
            return;
        }

        // While stopping, every later push calls stopRotate again, and no heading is read.
        if (isStop) {
            stopRotate();
            return;
        }

        // The pushed yaw is scaled by 0.1 and shifted, e.g. a raw -900 gives 90.
        float aircraftCurrentAngle = POSITIVE_OFFSET + 0.1f * message.getYaw();

        // The first push sends no command; it only fixes startAngle and saves the control modes,
        // so rotation begins on the second push.
        if (checkOnce) {
            checkOnce = false;
            startAngle = aircraftCurrentAngle;
            backupControlMode();
        } else {
            // Arrival only sets isStop, so the stop command goes out on the following push.
            if (checkYawAngle(aircraftCurrentAngle)) {
                isStop = true;
            } else {
                rotate();
            }
        }
    }

    // Returns the signed difference between the two angles with the smaller magnitude
    private float calculateOffset(float currentYaw, float startYaw){
        // For example, current 10 and start 350 give -340; adding 360 gives 20, which is smaller in
        // magnitude, so 20 is returned.
        float offset = currentYaw - startYaw;

        // Adding or subtracting a full turn gives the route the other way around the circle; the
        // one with the smaller magnitude is kept.
        if (offset > 0f) {
            offset = offset - 360.0f;
        }else{
            offset = offset + 360.0f;
        }

        if (Math.abs(offset) < Math.abs(currentYaw - startYaw)) {
            return offset;
        } else {
            return currentYaw - startYaw;
        }
    }

    private boolean checkYawAngle(float currentYaw) {

        float offset = calculateOffset(currentYaw, startAngle);

        // In the velocity phase this method never reports arrival; it only decides when to switch
        // phases, and the absolute phase then runs until the gap is within STOP_OFFSET.
        if (isRelative) {

            //if |yawAngle| <= rotateSpeed/10, switch to absolute yaw control immediately
            if(Math.abs(yawAngle) <= rotateSpeed / DATA_PUSH_COMMON_FREQUENCY){
                isRelative = false;

            }else{

                // For example, yawAngle 90 with speed 30 gives a threshold of 3, so the switch
                // happens once the offset exceeds 87.
                boolean closeToTarget = Math.abs(yawAngle-offset) < rotateSpeed / DATA_PUSH_COMMON_FREQUENCY;
                boolean rotateBeyondTarget = Math.abs(offset) >= Math.abs(yawAngle);

                if(closeToTarget || rotateBeyondTarget){
                    isRelative = false;
                }
            }
        }else{
            if (offset == yawAngle) {
                return true;
            } else {
                if (Math.abs(yawAngle - offset) <= STOP_OFFSET) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void run() {
        startExecution();
    }

    @Override
    public boolean isPausable() {
        return false;
    }

    /**
     * The next push leaves virtual stick mode and restores the control modes, then the run
     * finishes.
     */
    @Override
    public void stop() {
        isStop = true;
    }

    @Override
    public DJIError checkValidity() {
        // Speed must lie in [0, 100]; the check applies only while isRelative is true, so after a
        // run that ended in the absolute phase it is skipped until the next start resets the flag.
        if(isRelative && (rotateSpeed < 0 || rotateSpeed > 100)){
            return AircraftYawActionError.INVALID_ROTATION_SPEED;
        }

        return null;
    }

    /**
     * Enable or disable command wrapped so that RetryExecutor can repeat it; it uses the outer
     * flightController field and passes the result on only when a callback is given.
     */
    private class SetVirtualStickModeEnabledCmd extends RetryExecutor.BaseRetryCommand{
        private boolean enableStatus;
        public SetVirtualStickModeEnabledCmd(boolean enabled){
            this.enableStatus = enabled;
        }
        @Override
        public void onExecute(final CommonCallbacks.CompletionCallback callback) {
            flightController.setVirtualStickModeEnabled(enableStatus, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if(null != callback){
                        callback.onResult(djiError);
                    }
                }
            });
        }
    }
}
