/*
 * Takes either one photo or a timed series of photos with the aircraft's camera as a mission
 * timeline step. run resolves the camera and starts the run; startListen then watches camera keys
 * in KeyManager, and every change rebuilds a SystemState from cached values and passes it to
 * onReceivedCameraStatus. That method checks the SD card and the camera mode, first stopping a
 * recording or switching to photo mode and then waiting for the next status update. Once the
 * checks pass, it sets the shoot-photo mode (and, for a series, the interval settings) and presses
 * the shutter, finishing the run when the camera accepts the command. The inherited canSendCommand
 * flag allows only one camera command in flight at a time, and isActionStarted stops repeated
 * shoots.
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
import dji.sdk.mission.error.ShootPhotoActionError;
import dji.sdk.mission.timeline.utils.RetryExecutor;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.extension.ValueUtils;
import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 拍摄照片Action
 */
public class ShootPhotoAction extends MissionAction {

    /**
     * 拍照方式
     */
    private enum ShootPhotoActionType {
        SINGLE,     //单张
        CONTINOUS //定时拍摄
    }

    /**
     * Set by the constructor: SINGLE goes straight to startShootPhoto, while CONTINOUS first
     * validates the interval and sends PhotoTimeIntervalSettings.
     */
    private ShootPhotoActionType actionType = ShootPhotoActionType.SINGLE;

    /**
     * 拍摄照片张数
     */
    private int photoCount = 1;

    /**
     * 时间间隔
     */
    private int timeInterval;

    /**
     * Resolved again on every startExecution; the null check happens only there, and every later
     * camera call relies on it.
     */
    private Camera camera;

    /**
     * Hold possible listeners to get camera key value.
     */
    private KeyListener modeListener;
    /**
     * Listeners are kept in fields so that stopListen removes the same instances that startListen
     * added.
     */
    private KeyListener shootSinglePhotoListener;
    private KeyListener shootIntervalPhotoListener;
    private KeyListener storingListener;
    private KeyListener availableCaptureCountListener;
    private KeyListener recordingListener;


    /**
     * 正在运行，如果已经拍照了下面标志位会置为true
     */
    private AtomicBoolean isActionStarted = new AtomicBoolean(false);

    /**
     * Hold the SDCardAvailableCaptureCount value when startListen is called.
     */
    private long startAvailablePhotoCount;
    /**
     * Refreshed from the cached SDCardAvailableCaptureCount on every getCacheKeyValue call.
     */
    private long currentAvailablePhotoCount;

    private boolean isContinousCapture;

    /**
     * 不带定时的单拍照片
     */
    public ShootPhotoAction() {
        actionType = ShootPhotoActionType.SINGLE;
        photoCount = 1;
    }

    /**
     * 带定时拍摄
     * @param photoCount 拍照的张数
     * @param timeInterval 与上一张相隔的时间
     */
    public ShootPhotoAction(int photoCount, int timeInterval) {
        //定时拍摄
        actionType = ShootPhotoActionType.CONTINOUS;
        // Also checked against the card's free capture count in sdcardValidationCheck: 10 photos
        // with 8 captures left gives SD_CARD_FULL.
        this.photoCount = photoCount;
        this.timeInterval = timeInterval;
    }

    /**
     * Returns null when no product is connected or the product is not an Aircraft, which leads
     * startExecution to report DEVICE_NOT_FOUND.
     */
    private Camera getCamera() {
        Camera camera = null;
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (product != null){
            if (product instanceof Aircraft) {
                camera = product.getCamera();
            }
        }
        return camera;
    }

    /**
     * Clearing the flag lets a rerun of the same action shoot again; otherwise
     * onReceivedCameraStatus would ignore every update as already started.
     */
    protected void resetStateBeforeStartRun() {
        super.resetStateBeforeStartRun();
        isActionStarted.set(false);
    }

    private void startExecution() {

        camera = getCamera();
        if (camera != null) {
            startRun();
        }else {
            MissionControl.getInstance().onStartWithError(this, DJISDKError.DEVICE_NOT_FOUND);
        }
    }

    /**
     * 定时拍照check，间隔范围验证
     * @return
     */
    private DJIError timeIntervalValidationCheck() {

        // One row per ShootPhotoMode value; the INTERVAL row's first and last entries serve as min
        // and max. With a row {5, 10, 60}, an interval of 3 fails and 60 passes. With no cached
        // value or a short array, no check is made.
        int[][] childRanges = (int[][]) KeyManager.getInstance().getValue(CameraKey.create("ShootPhotoChildRange"));
        if (childRanges != null
                && childRanges.length > SettingsDefinitions.ShootPhotoMode.INTERVAL.value()) {

            int[] intervalPhotoRange = childRanges[SettingsDefinitions.ShootPhotoMode.INTERVAL.value()];
            if (intervalPhotoRange != null
                    && (timeInterval < intervalPhotoRange[0]
                    || timeInterval > intervalPhotoRange[intervalPhotoRange.length - 1])) {
                return ShootPhotoActionError.INVALID_TIME_INTERVAL;
            }
        }

        return null;
    }

    /**
     * 相机本地sdcard检查，
     * @return
     */
    private DJIError sdcardValidationCheck() {
        boolean isSDCardInserted = ValueUtils.toBoolean(KeyManager.getInstance().getValue(CameraKey.create("SDCardIsInserted")));
        boolean isSDCardFull = ValueUtils.toBoolean(KeyManager.getInstance().getValue(CameraKey.create("SDCardIsFull")));
        long sdcardAvailablePhotoCount = ValueUtils.toLong(KeyManager.getInstance().getValue(CameraKey.create("SDCardAvailableCaptureCount")));

        // Card presence is tested before fullness, so a missing card reports SD_CARD_NOT_INSERTED.
        // A full flag, or fewer free captures than photoCount, reports SD_CARD_FULL.
        if (!isSDCardInserted) {
            return DJICameraError.SD_CARD_NOT_INSERTED;
        } else if (isSDCardFull || sdcardAvailablePhotoCount < photoCount) {
            return DJICameraError.SD_CARD_FULL;
        }

        return null;
    }

    /**
     * 设置拍照模式
     */
    private void setCameraPhotoMode(SystemState state) {
        // Only one command runs at a time: compareAndSet closes the gate, and only a successful
        // setMode reopens it here. The one-second delay on the computation scheduler comes before
        // setMode is sent. The modeListener also reopens the gate on any mode change.
        if (canSendCommand.compareAndSet(true, false)) {
            Observable.just(true).delay(1, TimeUnit.SECONDS, Schedulers.computation()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean value) {
                    camera.setMode(SettingsDefinitions.CameraMode.SHOOT_PHOTO, new CommonCallbacks.CompletionCallback() {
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
            });
        }
    }

    private void startShootPhoto() {

        SettingsDefinitions.ShootPhotoMode shootPhotoMode = SettingsDefinitions.ShootPhotoMode.SINGLE;
        // CONTINOUS maps to the camera's INTERVAL shoot mode; the interval settings were already
        // sent by startShootIntervalPhoto.
        if (actionType == ShootPhotoActionType.CONTINOUS) {
            shootPhotoMode = SettingsDefinitions.ShootPhotoMode.INTERVAL;
        }

        // On success the gate is reopened before shootPhoto, because shootPhoto needs its own
        // compareAndSet to succeed. On error isActionStarted is cleared so that a later status
        // update can restart the whole sequence.
        if (canSendCommand.compareAndSet(true, false)) {
            camera.setShootPhotoMode(shootPhotoMode, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        isActionStarted.set(false);
                        retryCommand(error);
                    } else {
                        canSendCommand.set(true);
                        shootPhoto();
                    }
                }
            });
        }
    }

    private void shootPhoto() {
        // Waits one second before triggering the shutter. In interval mode the run finishes as
        // soon as the camera accepts the start, not after the last photo.
        if (canSendCommand.compareAndSet(true, false)) {
            Observable.just(true).delay(1, TimeUnit.SECONDS, Schedulers.computation()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean value) {
                    camera.startShootPhoto(new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(DJIError error) {
                            if (error != null) {
                                isActionStarted.set(false);
                                retryCommand(error);
                            } else {
                                canSendCommand.set(true);
                                finishRun(null);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Order matters: ignore updates when not running or already started, then run the
     * preconditions, and only then mark the action started and dispatch by type.
     */
    private void onReceivedCameraStatus(SystemState state) {
        if (!isRunning()) {
            return;
        }

        /**
         * Execution block. If shoot command has been sent, ignore the status update.
         */
        if (isActionStarted.get()) {
            return;
        }

        // A failed precondition leaves isActionStarted false, so the next key change (for example
        // Mode after a switch to photo mode) runs the checks again.
        if (!shootPreconditionCheck(state)) {
            return;
        }

        // Set before dispatching, so that listener updates arriving while commands are in flight
        // return early.
        isActionStarted.set(true);
        if (actionType == ShootPhotoActionType.SINGLE) {
            handleShootSinglePhoto(state);
        } else {
            handleShootIntervalPhoto(state);
        }
    }

    /**
     * 执行拍照命令前ShootPhoto 前置条件check
     * @param state
     */
    private boolean shootPreconditionCheck(SystemState state) {
        DJIError error = sdcardValidationCheck();
        if (error != null) {
            //存储卡异常
            finishRun(error);
            return false;
        } else {
            // A recording camera is first told to stop; the resulting IsRecording change triggers
            // another pass, which then switches the mode. Any non-photo mode returns false until
            // the camera reports SHOOT_PHOTO.
            SettingsDefinitions.CameraMode currentMode = state.getMode();
            if (currentMode == SettingsDefinitions.CameraMode.RECORD_VIDEO) {
                if (state.isRecording()) {
                    //Check whether video is recording and stop record video.
                    camera.stopRecordVideo(null);
                } else {
                    setCameraPhotoMode(state);
                }
                return false;
            } else if (currentMode != SettingsDefinitions.CameraMode.SHOOT_PHOTO){
                setCameraPhotoMode(state);
                return false;
            }
        }
        return true;
    }

    private void handleShootSinglePhoto(SystemState state) {
        startShootPhoto();
    }

    private void handleShootIntervalPhoto(SystemState state) {

        // The camera-reported interval range is checked here at shoot time, in addition to the
        // fixed 2–30 range in checkValidity.
        DJIError error = timeIntervalValidationCheck();
        if (error != null) {
            finishRun(error);
            return;
        }

        startShootIntervalPhoto();
    }

    /**
     * 指定时间间隔拍照
     */
    private void startShootIntervalPhoto() {
        SettingsDefinitions.PhotoTimeIntervalSettings settings = new SettingsDefinitions.PhotoTimeIntervalSettings(photoCount, timeInterval);
        // On success the chain continues through startShootPhoto, which sets INTERVAL mode and
        // then calls shootPhoto, each behind the same gate.
        if (canSendCommand.compareAndSet(true, false)) {
            camera.setPhotoTimeIntervalSettings(settings, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        isActionStarted.set(false);
                        retryCommand(error);
                    } else {
                        canSendCommand.set(true);
                        startShootPhoto();
                    }
                }
            });
        }
    }


    @Override
    protected void getCacheKeyValue() {

        // Reads the KeyManager cache instead of querying the camera, so a single listener firing
        // still yields a complete SystemState.
        SettingsDefinitions.CameraMode mode = (SettingsDefinitions.CameraMode) KeyManager.getInstance().getValue(CameraKey.create("Mode"));
        boolean isShootingSinglePhoto = ValueUtils.toBoolean(KeyManager.getInstance().getValue(CameraKey.create("IsShootingSinglePhoto")));
        boolean isShootingIntervalPhoto = ValueUtils.toBoolean(KeyManager.getInstance().getValue(CameraKey.create("IsShootingIntervalPhoto")));
        boolean isStoringPhoto = ValueUtils.toBoolean(KeyManager.getInstance().getValue(CameraKey.create("IsStoringPhoto")));
        boolean isRecording = ValueUtils.toBoolean(KeyManager.getInstance().getValue(CameraKey.create("IsRecording")));

        currentAvailablePhotoCount = ValueUtils.toLong(KeyManager.getInstance().getValue(CameraKey.create("SDCardAvailableCaptureCount")));

        SystemState state = new SystemState.Builder().mode(mode)
                .isShootingSinglePhoto(isShootingSinglePhoto)
                .isShootingIntervalPhoto(isShootingIntervalPhoto)
                .isPhotoStoring(isStoringPhoto)
                .isRecording(isRecording)
                .build();

        onReceivedCameraStatus(state);
    }

    @Override
    protected void startListen() {

        modeListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {

                // Any mode change reopens the command gate, including when an earlier command took
                // the retryCommand path without reopening it.
                canSendCommand.set(true);
                getCacheKeyValue();
            }
        };

        shootSinglePhotoListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        shootIntervalPhotoListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        storingListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        recordingListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        availableCaptureCountListener = new KeyListener() {
            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                getCacheKeyValue();
            }
        };

        // Captured before the listeners are registered, so it reflects the card before this action
        // shoots.
        startAvailablePhotoCount = ValueUtils.toLong(KeyManager.getInstance().getValue(CameraKey.create("SDCardAvailableCaptureCount")));
        KeyManager.getInstance().addListener(CameraKey.create("Mode"), modeListener);
        KeyManager.getInstance().addListener(CameraKey.create("IsShootingSinglePhoto"), shootSinglePhotoListener);
        KeyManager.getInstance().addListener(CameraKey.create("IsShootingIntervalPhoto"), shootIntervalPhotoListener);
        KeyManager.getInstance().addListener(CameraKey.create("IsStoringPhoto"), storingListener);
        KeyManager.getInstance().addListener(CameraKey.create("IsRecording"), recordingListener);
        KeyManager.getInstance().addListener(CameraKey.create("SDCardAvailableCaptureCount"), availableCaptureCountListener);

        // Evaluates the current cached state right away, so a camera already in photo mode does
        // not wait for a key change.
        getCacheKeyValue();
    }

    @Override
    protected void stopListen() {
        // Removes all six listeners added in startListen.
        KeyManager.getInstance().removeListener(modeListener);
        KeyManager.getInstance().removeListener(shootSinglePhotoListener);
        KeyManager.getInstance().removeListener(shootIntervalPhotoListener);
        KeyManager.getInstance().removeListener(storingListener);
        KeyManager.getInstance().removeListener(recordingListener);
        KeyManager.getInstance().removeListener(availableCaptureCountListener);
    }

    @Override
    public void run() {
        startExecution();
    }

    @Override
    public boolean isPausable() {
        // This action cannot be paused.
        return false;
    }

    @Override
    public void stop() {
        // Sends stopShootPhoto through RetryExecutor, passes any error to onStopWithError, and
        // always finishes the run with no error.
        RetryExecutor.getInstance().run(new StopShootPhotoCmd() , new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(DJIError error) {
                MissionControl.getInstance().onStopWithError(ShootPhotoAction.this, error);
                finishRun(null);
            }
        });

    }

    @Override
    public DJIError checkValidity() {

        // Only series actions are checked: photoCount 0 passes, and the interval must lie within
        // 2..30 inclusive, so 1 or 31 is rejected. A single shot is always valid.
        if (actionType == ShootPhotoActionType.CONTINOUS) {
            if (photoCount < 0) {
                return ShootPhotoActionError.INVALID_PHOTO_COUNT;
            }
            if (timeInterval < 2 || timeInterval > 30) {
                return ShootPhotoActionError.INVALID_TIME_INTERVAL;
            }
        }

        return null;
    }

    /**
     * Uses the camera field set in startExecution, which makes stop depend on the action having
     * been run.
     */
    private class StopShootPhotoCmd extends RetryExecutor.BaseRetryCommand{
        public void onExecute(final CommonCallbacks.CompletionCallback callback) {
            camera.stopShootPhoto(new CommonCallbacks.CompletionCallback(){
                public void onResult(DJIError error) {
                    if (callback != null) {
                        callback.onResult(error);
                    }
                }
            });
        }
    }
}
