/*
 * Runs a hotpoint mission as a timeline action and stops it once the aircraft has swept a set
 * angle around the hotpoint. run finds the aircraft's flight controller. startRun then marks the
 * action running and starts listening to aircraft location on a new thread, and
 * startHotpointMission registers an operator listener and issues the start command. On each
 * location change the code reads the flight controller state and adds the signed angle between the
 * previous and current position vectors from the hotpoint. It stops the mission once the summed
 * magnitude reaches surroundingAngle, and the operator's finish event ends the run, which removes
 * both listeners.
 */
package dji.sdk.mission.timeline.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.error.DJISDKError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionEvent;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.common.util.LocationUtils;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.hotpoint.HotpointMissionOperatorListener;
import dji.sdk.mission.timeline.utils.RetryExecutor;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class HotpointAction extends MissionAction {

    /**
     * Degrees; a full circle, used by the one-argument constructor.
     */
    private static final float DEFAULT_SURROUND_ANGLE = 360;                 // angle

    /**
     * Target sweep in degrees; only its magnitude is compared against the running total, so its
     * sign does not choose a direction.
     */
    private float surroundingAngle;

    /**
     * Set true by the operator's start event and cleared by stopHotpointMission; pause, resume,
     * stop and angle tracking all require it to be true.
     */
    private AtomicBoolean isMissionStarted = new AtomicBoolean(false);

    private HotpointMission hotpointMission;

    private FlightController flightController;
    private KeyListener locationListener;
    private HotpointMissionOperatorListener hotpointListener;

    /**
     * Double.MIN_VALUE in both coordinates marks that no valid fix has been stored in this run;
     * the first valid fix is only stored, not measured.
     */
    private double previousLatitude = Double.MIN_VALUE;
    private double previousLongitude = Double.MIN_VALUE;

    /**
     * Signed running sum of per-update angles in degrees, so clockwise and counterclockwise steps
     * cancel each other.
     */
    private double totalSurroundingAngle = 0;

    /**
     * Latest operator event; onReceivedState uses its state to skip updates while the mission is
     * not executing.
     */
    private HotpointMissionEvent hotpointMissionEvent;

    public void setSurroundingAngle(float surroundingAngle) {
        this.surroundingAngle = surroundingAngle;
    }

    public float getSurroundingAngle() {
        return surroundingAngle;
    }

    public HotpointMission getHotpointMission() {
        return hotpointMission;
    }

    /**
     * Create a HotpointAction with full circle of the hotpoint.
     */
    public HotpointAction(HotpointMission hotpointMission) {
        this.surroundingAngle = DEFAULT_SURROUND_ANGLE;
        this.hotpointMission = hotpointMission;
    }

    /**
     * Create a HotpointAction
     * @param hotpointMission The mission.
     *
     */
    public HotpointAction(HotpointMission hotpointMission, float surroundingAngle) {
        this.surroundingAngle = surroundingAngle;
        this.hotpointMission = hotpointMission;
    }

    /**
     * Called from startRun, so a rerun begins with no start flag, zero sweep and no previous fix.
     */
    @Override
    protected void resetStateBeforeStartRun() {
        super.resetStateBeforeStartRun();

        isMissionStarted.set(false);
        totalSurroundingAngle = 0;
        previousLatitude = Double.MIN_VALUE;
        previousLongitude = Double.MIN_VALUE;

    }

    @Override
    public void run() {
        // Only an Aircraft product yields a flight controller; any other product, or none, leads
        // to DEVICE_NOT_FOUND.
        flightController = DJISDKManager.getInstance().getProduct() instanceof Aircraft
                ? ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController()
                : null;

        if (flightController != null) {
            startExecution();
        } else {
            MissionControl.getInstance().onStartWithError(this, DJISDKError.DEVICE_NOT_FOUND);
        }
    }


    @Override
    public boolean isPausable() {
        return true;
    }

    /**
     * Fails with NO_MISSION_RUNNING when the action is idle and with MISSION_NOT_STARTED before
     * the operator's start event; otherwise the operator's pause result is forwarded to
     * MissionControl.
     */
    @Override
    public synchronized void pause() {
        if (!isRunning()) {
            MissionControl.getInstance().onPauseWithError(this, DJIMissionError.NO_MISSION_RUNNING);
            return;
        }

        if (isMissionStarted.get()) {
            MissionControl.getInstance().getHotpointMissionOperator().pause(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        MissionControl.getInstance().onPauseWithError(HotpointAction.this, djiError);
                    } else {
                        MissionControl.getInstance().onPause(HotpointAction.this);
                    }
                }
            });
        } else {
            MissionControl.getInstance().onPauseWithError(this, DJIMissionError.MISSION_NOT_STARTED);
        }
    }

    /**
     * Same checks and forwarding as pause, using the operator's resume.
     */
    @Override
    public synchronized void resume() {
        if (!isRunning()) {
            MissionControl.getInstance().onResumeWithError(this, DJIMissionError.NO_MISSION_RUNNING);
            return;
        }

        if (isMissionStarted.get()) {
            MissionControl.getInstance().getHotpointMissionOperator().resume(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        MissionControl.getInstance().onResumeWithError(HotpointAction.this, djiError);
                    } else {
                        MissionControl.getInstance().onResume(HotpointAction.this);
                    }
                }
            });
        } else {
            MissionControl.getInstance().onResumeWithError(this, DJIMissionError.MISSION_NOT_STARTED);
        }
    }

    /**
     * An idle action is ignored silently; a running one goes through stopHotpointMission, which
     * reports MISSION_NOT_STARTED if the start event has not arrived.
     */
    @Override
    public synchronized void stop() {
        if (isRunning()) {
            stopHotpointMission();
        }
    }

    @Override
    public DJIError checkValidity() {
        return hotpointMission.checkParameters();
    }

    /**
     * startRun comes first so the running flag is set before any operator callback reaches
     * finishRun, which does nothing unless the action is running.
     */
    private void startExecution() {
        startRun();
        startHotpointMission();
    }

    private void startHotpointMission() {
        // Operator events drive the run: each update is cached and forwarded as progress, the
        // start event enables pause, resume, stop and angle tracking, and the finish event ends
        // the run.
        hotpointListener = new HotpointMissionOperatorListener() {
            @Override
            public void onExecutionUpdate(@NonNull HotpointMissionEvent hotpointMissionEvent) {
                HotpointAction.this.hotpointMissionEvent = hotpointMissionEvent;

                MissionControl.getInstance().onProgressWithError(HotpointAction.this, hotpointMissionEvent.getError());
            }

            @Override
            public void onExecutionStart() {
                isMissionStarted.set(true);
            }

            @Override
            public void onExecutionFinish(@Nullable DJIError djiError) {
                finishRun(djiError);
            }
        };

        MissionControl.getInstance().getHotpointMissionOperator().addListener(hotpointListener);

        // Only failures are handled here; on success the run waits for the operator's events.
        RetryExecutor.getInstance().run(new StartHotpointMissionCmd(hotpointMission), new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError djiError) {
                if (djiError != null) {
                    finishRun(djiError);
                }
            }
        });
    }


    private void onReceivedState(FlightControllerState state) {
        // Updates are ignored when idle, before the start event, or while the last event reports a
        // state other than EXECUTING; the previous fix is kept, so the first update afterwards
        // measures from the last fix before the gap.
        if (!isRunning() || !isMissionStarted.get() || (hotpointMissionEvent != null && hotpointMissionEvent.getCurrentState() != HotpointMissionState.EXECUTING)) {
            return;
        }

        LocationCoordinate3D aircraftLocation = state.getAircraftLocation();

        // Invalid fixes are dropped without touching the previous fix.
        if (LocationUtils.checkValidGPSCoordinate(aircraftLocation.getLatitude(), aircraftLocation.getLongitude())) {
            if (previousLatitude == Double.MIN_VALUE && previousLongitude == Double.MIN_VALUE) {
                previousLatitude = aircraftLocation.getLatitude();
                previousLongitude = aircraftLocation.getLongitude();
            } else {
                double currentSurroundingAngle = angleFromOneCoordinateToOther(
                        previousLatitude,
                        previousLongitude,
                        aircraftLocation.getLatitude(),
                        aircraftLocation.getLongitude());

                totalSurroundingAngle += currentSurroundingAngle;
                // Example: with surroundingAngle 360 and a total of -358, a step of -4 makes it
                // -362; 360 - 362 is negative, so the stop is issued.
                if (Math.abs(surroundingAngle) - Math.abs(totalSurroundingAngle) <= 0) {
                    stopHotpointMission();
                }

                previousLatitude = aircraftLocation.getLatitude();
                previousLongitude = aircraftLocation.getLongitude();
            }
        }
    }

    private void stopHotpointMission() {
        // compareAndSet lets only one caller send the stop command; a successful stop does not end
        // the run here, which waits for the operator's finish event.
        if (isMissionStarted.compareAndSet(true, false)) {
            RetryExecutor.getInstance().run(new StopHotpointMissionCmd(), new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (djiError != null) {
                        MissionControl.getInstance().onStopWithError(HotpointAction.this, djiError);
                        finishRun(djiError);
                    }
                }
            });
        } else {
            MissionControl.getInstance().onStopWithError(this, DJIMissionError.MISSION_NOT_STARTED);
        }
    }

    /**
     * Returns the signed angle in degrees between the vectors from the hotpoint to the start and
     * current positions, with longitude as x and latitude as y. Example: hotpoint (0,0), start lon
     * 1 lat 0, current lon 0 lat 1 gives cross 1*1 - 0*0 = 1, so d = -1; dot 0 gives acos(0) = 90,
     * so the result is -90 and counterclockwise moves count negative.
     */
    private double angleFromOneCoordinateToOther(
            double startLatitude,
            double startLongitude,
            double currentLatitude,
            double currentLongitude) {
        LocationCoordinate2D hotpointCoordinate = hotpointMission.getHotpoint();

        // Construct vector s.
        double deltaXs = startLongitude - hotpointCoordinate.getLongitude();
        double deltaYs = startLatitude - hotpointCoordinate.getLatitude();

        // Construct vector p.
        double deltaXp = currentLongitude - hotpointCoordinate.getLongitude();
        double deltaYp = currentLatitude - hotpointCoordinate.getLatitude();

        // Calculate direction value d.
        double d = 0;
        // The sign of the cross product gives the turn direction; zero, the collinear case, counts
        // as -1.
        if ((deltaXs * deltaYp - deltaXp * deltaYs) >= 0) {
            d = -1;
        } else {
            d = 1;
        }

        // Calculate angle between s and p.
        double dotP = deltaXs * deltaXp + deltaYs * deltaYp;
        double m = Math.sqrt(deltaXs * deltaXs + deltaYs * deltaYs) * Math.sqrt(deltaXp * deltaXp + deltaYp * deltaYp);

        double cosValue = dotP / m;
        // Clamping keeps rounding error from pushing the ratio outside [-1, 1], where Math.acos
        // returns NaN.
        if (cosValue < -1) {
            cosValue = -1;
        } else if (cosValue > 1) {
            cosValue = 1;
        }

        return d * Math.acos(cosValue) * 180.0 / Math.PI;
    }

    /**
     * Wraps the operator's start call so RetryExecutor can run it.
     */
    class StartHotpointMissionCmd extends RetryExecutor.BaseRetryCommand {

        private HotpointMission hotpointMission;

        public StartHotpointMissionCmd(HotpointMission hotpointMission) {
            this.hotpointMission = hotpointMission;
        }

        public void onExecute(final CommonCallbacks.CompletionCallback callback) {
            MissionControl.getInstance().getHotpointMissionOperator().startMission(hotpointMission, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (callback != null) {
                        // If the start event has already arrived, the start counts as successful
                        // whatever error startMission reported.
                        if (isMissionStarted.get()) {
                            callback.onResult(null);
                        } else {
                            callback.onResult(djiError);
                        }
                    }
                }
            });
        }
    }

    /**
     * Wraps the operator's stop call and passes its result through unchanged.
     */
    class StopHotpointMissionCmd extends RetryExecutor.BaseRetryCommand {
        public StopHotpointMissionCmd() {
        }

        public void onExecute(final CommonCallbacks.CompletionCallback callback) {
            MissionControl.getInstance().getHotpointMissionOperator().stop(new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError djiError) {
                    if (callback != null) {
                        callback.onResult(djiError);
                    }
                }
            });
        }
    }


    /**
     * Runs on each AircraftLocation change and on a base-class retry, and reads the full flight
     * controller state rather than the changed value.
     */
    @Override
    protected void getCacheKeyValue() {
        if (flightController != null) {
            onReceivedState(flightController.getState());
        }
    }

    @Override
    protected void startListen() {
        locationListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        // Only the fact of a change triggers work; the listener ignores the old and new values.
        KeyManager.getInstance().addListener(FlightControllerKey.create("AircraftLocation"), locationListener);
    }

    /**
     * Removes both the location listener and the operator listener; finishRun and destroy call it.
     */
    @Override
    protected void stopListen() {
        if (locationListener != null) {
            KeyManager.getInstance().removeListener(locationListener);
        }

        if (hotpointListener != null) {
            MissionControl.getInstance().getHotpointMissionOperator().removeListener(hotpointListener);
        }
    }
}
