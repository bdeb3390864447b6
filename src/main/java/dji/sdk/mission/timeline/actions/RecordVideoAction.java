/*
 * Drives the aircraft camera for a mission timeline: it can start recording, stop recording, or
 * record for a set number of seconds and then stop. The run is event driven. Each change to a
 * watched camera key rebuilds a SystemState from KeyManager's cached values, and that state goes
 * to a handler chosen by the action type. A handler either clears one thing that blocks recording
 * (SD card, interval shooting, photo storing, wrong mode) or sends the record command. The base
 * class's canSendCommand flag keeps one start or photo-stop command in flight at a time, and the
 * run ends through finishRun once the state shows the goal was reached.
 */
package dji.sdk.mission.timeline.actions;

import android.support.annotation.Nullable;

import dji.common.camera.SettingsDefinitions;
import dji.common.camera.SystemState;
import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.common.util.CommonCallbacks;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.mission.MissionControl;
import dji.sdk.mission.error.RecordVideoActionError;
import dji.sdk.mission.timeline.utils.RetryExecutor;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.extension.ValueUtils;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordVideoAction extends MissionAction {
    /**
     * Seconds a start action waits for recording to begin before it ends with a timeout, compared
     * against whole seconds elapsed since startTimeMillis.
     */
    static final float CUSTOM_START_RECORD_VIDEO_TIMEOUT = 30.0f;
    private ActionType actionType;
    /**
     * Lets only one delayed mode change be pending at a time; it is reopened when the camera
     * answers, whatever the result.
     */
    private AtomicBoolean canSetCameraMode = new AtomicBoolean(true);
    private Camera camera;
    /**
     * Used only by the timed action: the number of seconds to record, which checkValidity requires
     * to be positive.
     */
    private int duration;
    /**
     * Set only by the timed action, once it sees the camera recording; a later idle state then
     * counts as done, and stop uses it to decide whether to send a stop command.
     */
    private boolean isRecordVideoStarted = false;
    private KeyListener errorListener;
    private KeyListener modeListener;
    private KeyListener recordingListener;
    /**
     * Set to the run's start in resetStateBeforeStartRun and set again when a timed start is sent;
     * both the start timeout and the duration check measure from it.
     */
    private long startTimeMillis;
    private KeyListener storingListener;
    private KeyListener videoTimeListener;
    private KeyListener intervalListener;

    /**
     * True builds a start-only action, false a stop-only action.
     */
    public RecordVideoAction(boolean isStart) {
        if (isStart) {
            this.actionType = ActionType.START;
        } else {
            this.actionType = ActionType.STOP;
        }
    }

    /**
     * Builds an action that records and stops itself after duration seconds; a value of zero or
     * less is rejected only by checkValidity.
     */
    public RecordVideoAction(int duration) {
        this.actionType = ActionType.START_AND_STOP_WITH_DURATION;
        this.duration = duration;
    }

    private enum ActionType {
        START,
        STOP,
        START_AND_STOP_WITH_DURATION
    }

    /**
     * Retryable stop handed to RetryExecutor; it passes the camera's result to the executor's
     * callback, if that callback is not null.
     */
    private class StopRecordVideoCmd extends RetryExecutor.BaseRetryCommand {
        private StopRecordVideoCmd() {
            super();
        }

        public void onExecute(final CommonCallbacks.CompletionCallback callback) {
            camera.stopRecordVideo(new CommonCallbacks.CompletionCallback() {
                public void onResult(DJIError error) {
                    if (callback != null) {
                        callback.onResult(error);
                    }
                }
            });
        }
    }

    /**
     * Returns null when no product is connected or the product is not an Aircraft; run treats null
     * as DEVICE_NOT_FOUND.
     */
    private Camera fetchCamera() {
        Camera camera = null;
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (product instanceof Aircraft) {
            camera = ((Aircraft) product).getCamera();
        }
        return camera;
    }

    private void startRecordVideo(SystemState state) {
        // Recording starts only from an idle video mode whose recording time reads 0. For a
        // duration the start time is stamped before the command is sent, so the duration counts
        // from when the command was issued; the 30 second start timeout counts from the run's start.
        if (state.getMode() == SettingsDefinitions.CameraMode.RECORD_VIDEO && !state.isRecording() && state.getCurrentVideoRecordingTimeInSeconds() == 0) {
            if (this.actionType == ActionType.START_AND_STOP_WITH_DURATION) {
                this.startTimeMillis = System.currentTimeMillis();
            }
            // A failure goes to retryCommand. Success reopens the flag, so a later state that
            // still shows idle at 0 seconds can send the start again.
            if (this.canSendCommand.compareAndSet(true, false)) {
                this.camera.startRecordVideo(new CommonCallbacks.CompletionCallback() {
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
    }

    private void stopRecordVideo() {
        RetryExecutor.getInstance().run(new StopRecordVideoCmd(), new CommonCallbacks.CompletionCallback() {
            public void onResult(DJIError error) {
                // Only a stop-only action ends on a stop error here. Success for both types is
                // seen later, when IsRecording changes and the next state shows the camera idle.
                if (error != null && actionType == ActionType.STOP) {
                    finishRun(error);
                }
            }
        });
    }

    private void setCameraMode() {
        if (this.canSetCameraMode.compareAndSet(true, false)) {
            // Waits one second on the computation scheduler before asking for video mode. Whatever
            // the result, the guard reopens and the state is read again, so while the mode is
            // still wrong the next pass tries again.
            Observable.just(true).delay(1, TimeUnit.SECONDS, Schedulers.computation()).subscribe(new Action1<Boolean>() {
                public void call(Boolean aBoolean) {
                    camera.setMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, new CommonCallbacks.CompletionCallback() {
                        public void onResult(DJIError error) {
                            canSetCameraMode.set(true);
                            getCacheKeyValue();
                        }
                    });
                }
            });
        }
    }

    private void checkStartedSuccessful(SystemState state) {
        if (state.isRecording()) {
            finishRun(null);
        } else if (Math.abs(System.currentTimeMillis() - this.startTimeMillis) / 1000 >= CUSTOM_START_RECORD_VIDEO_TIMEOUT) {
            finishRun(DJISDKError.COMMON_TIMEOUT);
        }
    }

    private void onReceivedSystemState(SystemState state) {
        // Updates that arrive while the action is not running are dropped.
        if (isRunning()) {
            switch (this.actionType) {
                case START:
                    handleStartRecordAction(state);
                    return;
                case STOP:
                    handleStopRecordAction(state);
                    return;
                case START_AND_STOP_WITH_DURATION:
                    handleStartAndStopAction(state);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Deals with at most one blocker per call and returns false, so the start waits for the next
     * state update. SD card errors go to retryCommand, interval shooting is stopped, a stored
     * photo is waited out, and a non-video mode is switched. It returns true only when nothing
     * blocks and the mode is already video.
     */
    private boolean checkPreconditionOfStartAction(SystemState state) {
        DJIError error = sdcardValidationCheck();
        if (error != null) {
            retryCommand(error);
            return false;
        } else if (state.isShootingIntervalPhoto()) {
            stopShootingIntervalPhoto();
            return false;
        } else if (state.isStoringPhoto()) {
            return false;
        } else {
            if (state.getMode() != SettingsDefinitions.CameraMode.RECORD_VIDEO) {
                setCameraMode();
                return false;
            }
            return true;
        }
    }

    private void handleStartRecordAction(SystemState state) {
        // Recording, or no recording 30 seconds after the start, ends the run.
        checkStartedSuccessful(state);
        // isRunning is checked again because checkStartedSuccessful may have just finished the
        // run.
        if (isRunning() && checkPreconditionOfStartAction(state)) {
            startRecordVideo(state);
        }
    }

    private boolean checkPreconditionForStopAction(SystemState state) {
        return state.isRecording();
    }

    /**
     * A stop action finishes at once with success if the camera is idle. While it still records,
     * each state update sends the stop again through the retry executor.
     */
    private void handleStopRecordAction(SystemState state) {
        if (checkPreconditionForStopAction(state)) {
            stopRecordVideo();
        } else {
            finishRun(null);
        }
    }

    private void handleStartAndStopAction(SystemState state) {
        if (!state.isRecording()) {
            // Idle after recording was seen means the recording has ended, so the timed run
            // succeeds.
            if (this.isRecordVideoStarted) {
                finishRun(null);
            } else if (checkPreconditionOfStartAction(state)) {
                startRecordVideo(state);
            }
        } else {
            this.isRecordVideoStarted = true;
            // Both clocks must reach the duration. For duration 10, the camera must report at
            // least 10 s and at least 10000 ms must have passed since startTimeMillis, so a stale
            // camera counter cannot end the recording early.
            if (state.getCurrentVideoRecordingTimeInSeconds() >= this.duration && System.currentTimeMillis() - this.startTimeMillis >= this.duration * 1000) {
                stopRecordVideo();
            }
        }
    }

    /**
     * A null key value counts as unknown and does not block. For duration 60 with 45 seconds of
     * space left, the result is SD_CARD_FULL; start-only actions skip the space checks.
     */
    private DJIError sdcardValidationCheck() {
        Boolean isSdCardInserted = (Boolean) KeyManager.getInstance().getValue(CameraKey.create("SDCardIsInserted"));
        Boolean isSdCardFull = (Boolean) KeyManager.getInstance().getValue(CameraKey.create("SDCardIsFull"));
        Integer availableRecordingTime = (Integer) KeyManager.getInstance().getValue(CameraKey.create("SDCardAvailableRecordingTimeInSeconds"));
        if (isSdCardInserted != null && !isSdCardInserted) {
            return DJICameraError.SD_CARD_NOT_INSERTED;
        }
        // A timed recording also needs enough free space for the whole duration
        if (this.actionType == ActionType.START_AND_STOP_WITH_DURATION
                && ((isSdCardFull != null && isSdCardFull)
                || (availableRecordingTime != null && availableRecordingTime < this.duration))) {
            return DJICameraError.SD_CARD_FULL;
        }
        return null;
    }

    private void stopShootingIntervalPhoto() {
        // Uses the same canSendCommand flag as startRecordVideo, so a photo stop and a record
        // start never overlap; success reopens the flag for the next state.
        if (this.canSendCommand.compareAndSet(true, false)) {
            this.camera.stopShootPhoto(new CommonCallbacks.CompletionCallback() {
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
     * Nothing is dispatched until both mode and the recording flag have cached values. The other
     * fields go through ValueUtils conversions.
     */
    protected void getCacheKeyValue() {
        SettingsDefinitions.CameraMode mode = (SettingsDefinitions.CameraMode) KeyManager.getInstance().getValue(CameraKey.create("Mode"));
        Boolean isRecording = (Boolean) KeyManager.getInstance().getValue(CameraKey.create("IsRecording"));
        int recordingTime = ValueUtils.toInt(KeyManager.getInstance().getValue(CameraKey.create("CurrentVideoRecordingTimeInSeconds")));
        if (mode != null && isRecording != null) {
            onReceivedSystemState(new SystemState.Builder().mode(mode).currentVideoRecordingTimeInSeconds(recordingTime).isRecording(isRecording).isPhotoStoring(ValueUtils.toBoolean(KeyManager.getInstance().getValue(CameraKey.create("IsStoringPhoto")))).hasError(ValueUtils.toBoolean(KeyManager.getInstance().getValue(CameraKey.create("HasError")))).isShootingIntervalPhoto(ValueUtils.toBoolean(KeyManager.getInstance().getValue(CameraKey.create("IsShootingIntervalPhoto")))).build());
        }
    }

    /**
     * Only the mode listener reopens canSendCommand before reading the state again; the others
     * just read it again. The final getCacheKeyValue acts on the current values without waiting
     * for a key to change.
     */
    protected void startListen() {
        this.modeListener = new KeyListener() {
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                canSendCommand.set(true);
                getCacheKeyValue();
            }
        };
        this.videoTimeListener = new KeyListener() {
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };
        this.recordingListener = new KeyListener() {
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };
        this.intervalListener = new KeyListener() {
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };
        this.storingListener = new KeyListener() {
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };
        this.errorListener = new KeyListener() {
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };
        KeyManager.getInstance().addListener(CameraKey.create("Mode"), this.modeListener);
        KeyManager.getInstance().addListener(CameraKey.create("CurrentVideoRecordingTimeInSeconds"), this.videoTimeListener);
        KeyManager.getInstance().addListener(CameraKey.create("IsRecording"), this.recordingListener);
        KeyManager.getInstance().addListener(CameraKey.create("IsShootingIntervalPhoto"), this.intervalListener);
        KeyManager.getInstance().addListener(CameraKey.create("IsStoringPhoto"), this.storingListener);
        KeyManager.getInstance().addListener(CameraKey.create("HasError"), this.errorListener);
        getCacheKeyValue();
    }

    /**
     * Removes each of the six listeners registered in startListen.
     */
    protected void stopListen() {
        KeyManager.getInstance().removeListener(this.errorListener);
        KeyManager.getInstance().removeListener(this.modeListener);
        KeyManager.getInstance().removeListener(this.videoTimeListener);
        KeyManager.getInstance().removeListener(this.recordingListener);
        KeyManager.getInstance().removeListener(this.intervalListener);
        KeyManager.getInstance().removeListener(this.storingListener);
    }

    /**
     * Stamps the start time used by the start timeout, clears the started flag and reopens the
     * mode guard, so a second run begins fresh.
     */
    protected void resetStateBeforeStartRun() {
        super.resetStateBeforeStartRun();
        this.startTimeMillis = System.currentTimeMillis();
        this.isRecordVideoStarted = false;
        this.canSetCameraMode.set(true);
    }

    public void run() {
        // The camera is looked up on every run; without one, MissionControl gets DEVICE_NOT_FOUND
        // and startRun is not called.
        this.camera = fetchCamera();
        if (this.camera != null) {
            startRun();
        } else {
            MissionControl.getInstance().onStartWithError(this, DJISDKError.DEVICE_NOT_FOUND);
        }
    }

    /**
     * The action reports that it cannot be paused.
     */
    public boolean isPausable() {
        return false;
    }

    public void stop() {
        // isRecordVideoStarted is set only by timed actions, so start and stop actions always
        // finish at once with success. A timed action that has begun recording sends a direct stop
        // and reports its result to MissionControl before finishing with it.
        if (this.isRecordVideoStarted) {
            this.camera.stopRecordVideo(new CommonCallbacks.CompletionCallback() {
                public void onResult(DJIError error) {
                    MissionControl.getInstance().onStopWithError(RecordVideoAction.this, error);
                    finishRun(error);
                }
            });
        } else {
            finishRun(null);
        }
    }

    @Nullable
    public DJIError checkValidity() {
        // Only a timed action with a duration of zero or less is invalid; start and stop actions
        // always pass.
        if (this.actionType != ActionType.START_AND_STOP_WITH_DURATION || this.duration > 0) {
            return null;
        }
        return RecordVideoActionError.INVALID_DURATION;
    }
}
