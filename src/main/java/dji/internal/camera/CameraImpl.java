/*
 * Adapts camera pushes and a shared parameter cache to the SDK camera API for one camera slot.
 * EventBus delivers protocol pushes on a background thread. Most handlers drop pushes from other
 * sender ids, write the values into a long-lived state builder, and post a Runnable that builds
 * and delivers the state on the main thread. Registering a state callback replays the last stored
 * push through the same handler. Settings and actions become cache keys made of component
 * "Camera", this camera's index and a parameter name, which are then read, written or performed
 * through DJISDKCache. setComponentIndex must run before the support checks that use the prebuilt
 * keys.
 */
package dji.internal.camera;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.camera.CameraSSDVideoLicense;
import dji.common.camera.CameraUtils;
import dji.common.camera.ExposureSettings;
import dji.common.camera.FocusAssistantSettings;
import dji.common.camera.FocusState;
import dji.common.camera.PhotoTimeLapseSettings;
import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SDCardState;
import dji.common.camera.SSDCapacity;
import dji.common.camera.SSDOperationState;
import dji.common.camera.SSDState;
import dji.common.camera.SettingsDefinitions.AntiFlickerFrequency;
import dji.common.camera.SettingsDefinitions.Aperture;
import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.CustomSettingsProfile;
import dji.common.camera.SettingsDefinitions.DigitalFilter;
import dji.common.camera.SettingsDefinitions.ExposureCompensation;
import dji.common.camera.SettingsDefinitions.ExposureMode;
import dji.common.camera.SettingsDefinitions.FileIndexMode;
import dji.common.camera.SettingsDefinitions.FocusMode;
import dji.common.camera.SettingsDefinitions.FocusStatus;
import dji.common.camera.SettingsDefinitions.ISO;
import dji.common.camera.SettingsDefinitions.MeteringMode;
import dji.common.camera.SettingsDefinitions.OpticalZoomSpec;
import dji.common.camera.SettingsDefinitions.Orientation;
import dji.common.camera.SettingsDefinitions.PhotoAEBCount;
import dji.common.camera.SettingsDefinitions.PhotoAspectRatio;
import dji.common.camera.SettingsDefinitions.PhotoBurstCount;
import dji.common.camera.SettingsDefinitions.PhotoFileFormat;
import dji.common.camera.SettingsDefinitions.PhotoPanoramaMode;
import dji.common.camera.SettingsDefinitions.PhotoTimeIntervalSettings;
import dji.common.camera.SettingsDefinitions.SSDVideoDigitalFilter;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.camera.SettingsDefinitions.ShutterSpeed;
import dji.common.camera.SettingsDefinitions.ThermalCustomExternalSceneSettingsProfile;
import dji.common.camera.SettingsDefinitions.ThermalDigitalZoomFactor;
import dji.common.camera.SettingsDefinitions.ThermalFFCMode;
import dji.common.camera.SettingsDefinitions.ThermalGainMode;
import dji.common.camera.SettingsDefinitions.ThermalIsothermUnit;
import dji.common.camera.SettingsDefinitions.ThermalPalette;
import dji.common.camera.SettingsDefinitions.ThermalProfile;
import dji.common.camera.SettingsDefinitions.ThermalROI;
import dji.common.camera.SettingsDefinitions.ThermalScene;
import dji.common.camera.SettingsDefinitions.VideoFileCompressionStandard;
import dji.common.camera.SettingsDefinitions.VideoFileFormat;
import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;
import dji.common.camera.SettingsDefinitions.VideoStandard;
import dji.common.camera.SettingsDefinitions.ZoomDirection;
import dji.common.camera.SettingsDefinitions.ZoomSpeed;
import dji.common.camera.StabilizationState;
import dji.common.camera.SystemState;
import dji.common.camera.ThermalAreaTemperatureAggregations;
import dji.common.camera.ThermalExternalSceneSettings;
import dji.common.camera.ThermalMeasurementMode;
import dji.common.camera.WhiteBalance;
import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks.CompletionCallback;
import dji.common.util.CommonCallbacks.CompletionCallbackWith;
import dji.common.util.CommonCallbacks.CompletionCallbackWithTwoParam;
import dji.common.util.DJICameraEnumMappingUtil;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.util.CompletionTester;
import dji.log.DJILog;
import dji.midware.component.DJIComponentManager;
import dji.midware.data.model.P3.DataCameraGetMode;
import dji.midware.data.model.P3.DataCameraGetPushRawParams;
import dji.midware.data.model.P3.DataCameraGetPushRecordingName;
import dji.midware.data.model.P3.DataCameraGetPushShotInfo;
import dji.midware.data.model.P3.DataCameraGetPushShotParams;
import dji.midware.data.model.P3.DataCameraGetPushStateInfo;
import dji.midware.data.model.P3.DataCameraGetPushStateInfo.CameraType;
import dji.midware.data.model.P3.DataCameraGetPushTauParam;
import dji.midware.data.model.P3.DataCameraGetStateInfo;
import dji.midware.data.model.P3.DataCameraSetExposureMode;
import dji.midware.data.model.P3.DataCameraSetPhoto;
import dji.midware.data.model.P3.DataCameraTauParamThermometricEnable;
import dji.midware.data.model.P3.DataEyeGetPushPseudoCameraParams;
import dji.midware.data.model.P3.DataEyeGetPushPseudoCameraParams.PseudoCameraMode;
import dji.midware.data.model.P3.DataEyeGetPushStabilizationState;
import dji.midware.util.IndexUtil;
import dji.sdk.base.BaseComponent;
import dji.sdk.camera.Camera;
import dji.sdk.camera.Capabilities;
import dji.sdk.camera.DownloadListener;
import dji.sdk.camera.MediaFile;
import dji.sdk.camera.MediaManager;
import dji.sdk.camera.PlaybackManager;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.CacheHelper;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.listener.DJISetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraImpl extends Camera {
    /**
     * Log tag built from the full class name; only the recording-name handler's debug lines use
     * it.
     */
    private static final String logTag = CameraImpl.class.getName();
    /**
     * Component name for every key made with DJISDKCacheKey.Builder here, so each such key
     * addresses the camera entry at this object's index.
     */
    private static final String componentName = "Camera";

    /**
     * Set once in the constructor from the process-wide cache instance. Every setValue, getValue,
     * getAvailableValue and performAction goes through it, except setVisionStabilizationEnabled,
     * which calls DJISDKCache.getInstance() directly.
     */
    private DJISDKCache sdkCache = null;
    /**
     * Converts the raw resolution and frame-rate codes from SSD raw-parameter pushes into
     * VideoResolution and VideoFrameRate values.
     */
    private DJICameraEnumMappingUtil enumMappingUtil = new DJICameraEnumMappingUtil();

    /**The builder to build {@link SDCardState}.*/
    private SDCardState.Builder sdCardStateBuilder = new SDCardState.Builder();
    /**The builder to build {@link SystemState}.*/
    private SystemState.Builder systemStateBuilder = new SystemState.Builder();
    /**The callback to receive {@link SDCardState}.*/
    private SDCardState.Callback sdCardStateCallback = null;
    /**The callback to receive {@link SystemState}.*/
    private SystemState.Callback systemStateCallback = null;
    /**The callback to receive {@link MediaFile}.*/
    private MediaFile.Callback mediaFileCallback = null;
    /**The callback to receive {@link ExposureSettings}.*/
    private ExposureSettings.Callback exposureSettingsCallback = null;
    /**The callback to receive time lapse preview bitmap **/
    private Camera.TimeLapsePreviewCallback timeLapsePreviewCallback = null;
    /**The builder to build {@link FocusState}.*/
    private FocusState.Builder focusStateBuilder = new FocusState.Builder();

    /**The callback to receive {@link FocusState} */
    private FocusState.Callback focusStateCallback = null;

    /** The Builder to build SSDState.*/
    private SSDState.Builder ssdStateBuilder = new SSDState.Builder();

    /** The callback to receive {@link SSDState}*/
    private SSDState.Callback ssdStateCallback = null;

    /**The callback to receive the spot temperature.*/
    private Camera.TemperatureDataCallback temperatureDataCallback = null;
    // spot temperature
    private float thermalSpotTemperature;

    /**The callback to receive {@link ThermalAreaTemperatureAggregations}.*/
    private ThermalAreaTemperatureAggregations.Callback thermalAreaAggregationsCallback = null;

    /**The callback to receive {@link ThermalExternalSceneSettings}.*/
    private ThermalExternalSceneSettings.Callback thermalExternalSceneCallback = null;


    // Last camera type seen; a change of type marks the media manager for reset
    private DataCameraGetPushStateInfo.CameraType cameraType = DataCameraGetPushStateInfo.CameraType.OTHER;

    /**
     * Set by the state-info handler when the pushed camera type changes from one known type to
     * another. getMediaManager reads it, destroys the old manager, builds a new one and clears it.
     * It is written on the EventBus background thread and read on whichever thread calls
     * getMediaManager.
     */
    private boolean mediaManagerNeedsReset = false;

    /**
     * Index of the last file for which a time-lapse preview fetch was started; a push repeating
     * that index is ignored. It starts at 0, so a first file pushed with index 0 matches it and
     * gets no preview.
     */
    private int lastTimeLapseIndex = 0;

    /**
     * Name parts of the key holders under which pending stabilization testers are stored in
     * BaseComponent's shared completion map. Each holder pairs this name with the component index.
     */
    private static final String enableStabilizationKeyName = "EnableStabilization";
    private static final String disableStabilizationKeyName = "DisableStabilization";
    /**
     * Latest stabilization state taken from DataEyeGetPushStabilizationState. Both testers' Verify
     * methods read it, so a tester passes as soon as a push sets the state that tester waits for.
     */
    private StabilizationState stabilizationState = new StabilizationState();
    /**
     * Holders built with index 0; setComponentIndex replaces both with holders carrying the real
     * index.
     */
    private CompletionTester.KeyHolder enableStabilizationKeyHolder = new CompletionTester.KeyHolder(enableStabilizationKeyName, 0);
    private CompletionTester.KeyHolder disableStabilizationKeyHolder = new CompletionTester.KeyHolder(disableStabilizationKeyName, 0);
    /**
     * Tester for a pending enable request. Verify passes once stabilization is reported active. It
     * is built with 3000 and the enable key holder, and setComponentIndex replaces this instance
     * together with its holder.
     */
    private CompletionTester enableStabilizationTester = new CompletionTester(null, 3000, enableStabilizationKeyHolder) {
        @Override
        public boolean Verify() {
            return stabilizationState.isActive();
        }
    };
    /**
     * Mirror of the enable tester: Verify passes once stabilization is reported inactive.
     */
    private CompletionTester disableStabilizationTester = new CompletionTester(null, 3000, disableStabilizationKeyHolder) {
        @Override
        public boolean Verify() {
            return !stabilizationState.isActive();
        }
    };

    //Cached Keys
    private DJISDKCacheKey timeLapseSupportedKey;
    /**
     * Prebuilt keys, like timeLapseSupportedKey above, for support checks that run on every push
     * or settings call. They are assigned only in setComponentIndex and stay null until that
     * method has run.
     */
    private DJISDKCacheKey thermalOverallMeterSupportedKey;
    private DJISDKCacheKey thermalCameraKey;
    private DJISDKCacheKey mediaDownModeMapKey;
    private DJISDKCacheKey ssdSupportedKey;

    /**
     * Rebinds this object to a camera slot. The base class stores the index and capabilities
     * learns it. The stabilization key holders and testers are then rebuilt around the new index,
     * and the five prebuilt support keys are created. Methods that build their key on each call
     * read index directly and depend on nothing else done here.
     */
    @Override
    public void setComponentIndex(int componentIndex)
    {
        super.setComponentIndex(componentIndex);
        if(null != capabilities)
            capabilities.setCameraComponentIndex(componentIndex);
        // Holders are rebuilt first so the testers created right after capture the new holders
        // along with the new index.
        enableStabilizationKeyHolder = new CompletionTester.KeyHolder(enableStabilizationKeyName, componentIndex);
        disableStabilizationKeyHolder = new CompletionTester.KeyHolder(disableStabilizationKeyName, componentIndex);
        enableStabilizationTester = new CompletionTester(null, 3000, enableStabilizationKeyHolder) {
            @Override
            public boolean Verify() {
                return stabilizationState.isActive();
            }
        };
        disableStabilizationTester = new CompletionTester(null, 3000, disableStabilizationKeyHolder) {
            @Override
            public boolean Verify() {
                return !stabilizationState.isActive();
            }
        };

        //Cache Keys
        timeLapseSupportedKey = new DJISDKCacheKey.Builder().component(componentName).index(componentIndex).paramKey("IsTimeLapseSupported").build();
        // Each prebuilt key follows the same shape: component "Camera", the new index, and the
        // parameter name its check method reads.
        thermalOverallMeterSupportedKey = new DJISDKCacheKey.Builder().component(componentName).index(componentIndex).paramKey("ThermalIsOverallTemperatureMeterSupported").build();
        thermalCameraKey = new DJISDKCacheKey.Builder().component(componentName).index(componentIndex).paramKey("IsThermalCamera").build();
        // Read by isMediaDownModeMapSupported, which decides whether protocol mode 2 is reported
        // as MEDIA_DOWNLOAD in system-state updates.
        mediaDownModeMapKey = new DJISDKCacheKey.Builder().component(componentName).index(componentIndex).paramKey("isMediaDownModeMapValue2").build();
        ssdSupportedKey = new DJISDKCacheKey.Builder().component(componentName).index(componentIndex).paramKey("IsSSDSupported").build();
    }

    public CameraImpl()
    {
        sdkCache = DJISDKCache.getInstance();
        // Registration is undone only in destroy; an instance that is never destroyed keeps
        // receiving pushes.
        EventBus.getDefault().register(this);
        // Capabilities takes the index current at construction; setComponentIndex later passes the
        // real one through setCameraComponentIndex.
        capabilities = new Capabilities(index);
        sdCardStateBuilder = new SDCardState.Builder();
        systemStateBuilder = new SystemState.Builder();
        focusStateBuilder = new FocusState.Builder();
        ssdStateBuilder = new SSDState.Builder();
    }

    /**
     * Stops push delivery first and then drops callbacks and builders. Runnables already queued on
     * the main thread then find their callbacks null and skip delivery. Finally the playback
     * manager, the media manager and capabilities are released. Only mediaManager is set to null
     * afterwards.
     */
    @Override
    protected void destroy()
    {
        EventBus.getDefault().unregister(this);
        // Clearing the callbacks is what silences posted Runnables: each one re-checks its
        // callback on the main thread before calling it.
        sdCardStateCallback = null;
        systemStateCallback = null;
        timeLapsePreviewCallback = null;
        exposureSettingsCallback = null;
        mediaFileCallback = null;
        focusStateCallback = null;
        ssdStateCallback = null;
        temperatureDataCallback = null;
        // With the builders null, the state-info, shot-params and raw-params handlers skip their
        // builder work, while the shot-info handler recreates its builder on demand.
        sdCardStateBuilder = null;
        systemStateBuilder = null;
        focusStateBuilder = null;
        ssdStateBuilder = null;

        if(null != playback)
        {
            playback.destroy();
        }

        // Destroyed and cleared, so a later getMediaManager call builds a fresh manager if the
        // cache still reports download support.
        if(null != mediaManager) {
            mediaManager.destroy();
            mediaManager = null;
        }
        if (capabilities != null) {
            capabilities.destroy();
        }
    }

    /**
     * Handles camera state pushes on an EventBus background thread. It tracks the camera type for
     * media-manager resets. Then, for each registered callback, it folds the push into the SD-card
     * or system-state builder and posts delivery to the main thread. setSDCardStateCallBack and
     * setSystemStateCallback also call it directly with the singleton push to replay the latest
     * state.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataCameraGetPushStateInfo pushInfo) {

        // Pushes from another camera's sender id, and pushes whose isGetted is false, are ignored
        // entirely, including for camera-type tracking.
        if (!isSameCameraIndex(pushInfo.getSenderId()) || !pushInfo.isGetted())
        {
            return;
        }
        // The push holds type data per camera, so the type is read for this camera's sender id.
        CameraType currentCameraType = pushInfo.getCameraType(getCameraSenderId());
        // From OTHER, the first reading is adopted without a reset. After that, a change to a
        // different non-OTHER type is adopted and marks the media manager for reset, while an
        // OTHER reading is ignored. Example: OTHER to DJICameraTypeFC550 is adopted silently;
        // DJICameraTypeFC550 to DJICameraTypeFC6520 is adopted and sets the flag;
        // DJICameraTypeFC6520 to OTHER leaves DJICameraTypeFC6520 in place.
        if(this.cameraType==CameraType.OTHER){
            this.cameraType = currentCameraType;
        }else if (currentCameraType != this.cameraType
                && currentCameraType != CameraType.OTHER) {
            this.cameraType = currentCameraType;
            this.mediaManagerNeedsReset = true;
        }

        // SD-card work runs only while a callback is registered and the builder has not been
        // cleared by destroy.
        if(null != sdCardStateCallback
                && null != sdCardStateBuilder)
        {
            // Each flag compares the same single pushed SD-card state, so several can hold at
            // once. Illegal sets both hasError and isInvalidFormat. Invalid sets hasError and
            // clears isVerified.
            boolean isInitializing = (pushInfo.getSDCardState() == DataCameraGetStateInfo.SDCardState.Initialzing);
            boolean hasError = (pushInfo.getSDCardState() == DataCameraGetStateInfo.SDCardState.Invalid)
                    || (pushInfo.getSDCardState() == DataCameraGetStateInfo.SDCardState.Illegal)
                    || (pushInfo.getSDCardState() == DataCameraGetStateInfo.SDCardState.Unknow);

            boolean isReadOnly = (pushInfo.getSDCardState() == DataCameraGetStateInfo.SDCardState.WriteProtection);
            boolean isInvalidFormat = (pushInfo.getSDCardState() == DataCameraGetStateInfo.SDCardState.Illegal);
            // isFormatted is true for every state except Unformat, so Invalid or Full also count
            // as formatted. isVerified is likewise true for every state except Invalid.
            boolean isFormatted = (pushInfo.getSDCardState() != DataCameraGetStateInfo.SDCardState.Unformat);
            boolean isFormatting = (pushInfo.getSDCardState() == DataCameraGetStateInfo.SDCardState.Formating);
            boolean isFull = (pushInfo.getSDCardState() == DataCameraGetStateInfo.SDCardState.Full);
            boolean isVerified = (pushInfo.getSDCardState() != DataCameraGetStateInfo.SDCardState.Invalid);
            // Insertion, sizes, shot count and remaining time come straight from the push with no
            // conversion.
            boolean isInserted = pushInfo.getSDCardInsertState();
            int totalSpace = pushInfo.getSDCardTotalSize();
            int remainingSpace = pushInfo.getSDCardFreeSize();
            long availableCaptureCount = pushInfo.getRemainedShots();
            int availableRecordingTime = pushInfo.getRemainedTime();

            // The builder is shared across pushes and mutated in place. Every SD-card field is
            // rewritten here, so the built state reflects only the latest push.
            sdCardStateBuilder.isInitializing(isInitializing)
                    .hasError(hasError)
                    .isReadOnly(isReadOnly)
                    .isInvalidFormat(isInvalidFormat)
                    .isFormatted(isFormatted)
                    .isFormatting(isFormatting)
                    .isFull(isFull)
                    .isVerified(isVerified)
                    .isInserted(isInserted)
                    .totalSpace(totalSpace)
                    .remainingSpace(remainingSpace)
                    .availableCaptureCount(availableCaptureCount)
                    .availableRecordingTime(availableRecordingTime);

            // build() runs later on the main thread, not now. If another push rewrites the builder
            // before this Runnable runs, the callback receives the newer values, and it can
            // receive them twice.
            MainThreadDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    // Re-checked on the main thread because the callback may have been cleared,
                    // for example by destroy, after the post.
                    if(null != sdCardStateCallback)
                    {
                        sdCardStateCallback.onUpdate(sdCardStateBuilder.build());
                    }
                }
            });
        }

        // The system-state part runs only while a system-state callback is registered and its
        // builder exists.
        if(null != systemStateCallback
                && null != systemStateBuilder)
        {
            // Burst, single and RAW-burst flags all compare the same photo state, so at most one
            // of them is true for a push; interval shooting is a separate pushed flag.
            boolean isShootingIntervalPhoto = pushInfo.getIsTimePhotoing();
            boolean isShootingBurstPhoto = (pushInfo.getPhotoState() == DataCameraGetStateInfo.PhotoState.Multiple);
            boolean isShootingSinglePhoto = pushInfo.getPhotoState() == DataCameraGetStateInfo.PhotoState.Single;
            // Both the STARTING and START record states count as recording.
            boolean isRecording = (pushInfo.getRecordState() == DataCameraGetPushStateInfo.RecordType.STARTING
                    || pushInfo.getRecordState() == DataCameraGetPushStateInfo.RecordType.START);
            // This hasError mirrors the pushed sensor state and is independent of the SD-card
            // hasError computed above.
            boolean isOverHeating = pushInfo.getHotState();
            boolean hasError = pushInfo.getSensorState();
            int currentVideoRecordingTimeInSeconds = pushInfo.getVideoRecordTime();
            boolean isPhotoStoring = pushInfo.getIsStoring();
            boolean isShootingRawBurstPhotos = pushInfo.getPhotoState() == DataCameraGetStateInfo.PhotoState.RawBurst;

            // Map the protocol mode value to the SDK camera mode value
            int realMode = pushInfo.getMode().value();
            // Protocol modes NEW_PLAYBACK (6), NEW_DOWNLOAD (7) and NEW_BROADCAST (8) become
            // CameraMode PLAYBACK, MEDIA_DOWNLOAD and BROADCAST before CameraMode.find. Protocol
            // PLAYBACK (2) becomes MEDIA_DOWNLOAD only when the media-download map key is true;
            // otherwise it stays PLAYBACK. Every other value passes through unchanged, so 0 stays
            // 0 and 3 stays 3.
            switch (realMode){
                case 6:
                    realMode = CameraMode.PLAYBACK.value();
                    break;
                case 2:
                    // A missing cache entry for the map key counts as false.
                    if(isMediaDownModeMapSupported()){
                        realMode = CameraMode.MEDIA_DOWNLOAD.value();
                    }
                    break;
                case 7:
                    realMode = CameraMode.MEDIA_DOWNLOAD.value();
                    break;
                case 8:
                    realMode = CameraMode.BROADCAST.value();
                    break;
                default:
                    break;
            }

            // Only the fields set here are rewritten. The panorama, shallow-focus and RAW-photo
            // flags held in the same builder come from the pseudo-camera and shot-params handlers
            // and keep their values between state pushes.
            systemStateBuilder.isShootingRAWBurstPhoto(isShootingRawBurstPhotos)
                    .isShootingIntervalPhoto(isShootingIntervalPhoto)
                    .isShootingBurstPhoto(isShootingBurstPhoto)
                    .isShootingSinglePhoto(isShootingSinglePhoto)
                    .isRecording(isRecording)
                    .isOverHeating(isOverHeating)
                    .hasError(hasError)
                    .currentVideoRecordingTimeInSeconds(currentVideoRecordingTimeInSeconds)
                    .mode(CameraMode.find(realMode))
                    .isPhotoStoring(isPhotoStoring);

            // Same deferred build as the SD-card update: the main thread builds from whatever the
            // builder holds when the Runnable runs.
            MainThreadDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if(null != systemStateCallback)
                        systemStateCallback.onUpdate(systemStateBuilder.build());
                }
            });
        }
    }

    /**
     * Handles pseudo-camera mission pushes and merges panorama and shallow-focus progress into the
     * system-state builder that the state-info handler also writes. The builder is updated for
     * every push of this type, whatever its sender; only delivery depends on a registered
     * callback.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataEyeGetPushPseudoCameraParams dataEyeGetPushPseudoCameraParams) {

        // Any mission state other than IDLE counts as running, and only then can either shooting
        // flag become true.
        boolean isRunning = dataEyeGetPushPseudoCameraParams.getMissionState() != DataEyeGetPushPseudoCameraParams.PseudoCameraMissionState.PSEUDO_CAMERA_MISSION_STATE_IDLE;
        boolean isShootingShallowFocusPhoto = false;
        boolean isShootingPanoramaPhoto = false;
        PseudoCameraMode cameraMode = dataEyeGetPushPseudoCameraParams.getCameraMode();
        if(isRunning){
            // BOKEH maps to shallow-focus shooting, and the 1x3, 3x1 and 3x3 panorama modes map to
            // panorama shooting. Any other running mode leaves both flags false.
            if(cameraMode == PseudoCameraMode.PSEUDO_CAMERA_MODE_BOKEH){
                isShootingShallowFocusPhoto = true;
            } else if (cameraMode == PseudoCameraMode.PSEUDO_CAMERA_MODE_PANO_1x3
                        || cameraMode == PseudoCameraMode.PSEUDO_CAMERA_MODE_PANO_3x1
                        || cameraMode == PseudoCameraMode.PSEUDO_CAMERA_MODE_PANO_3x3){
                isShootingPanoramaPhoto = true;
            }
        }

        // The capture-done count is written on every push, running or idle, so the reported
        // panorama count follows the push even after a mission ends.
        int panoCount  = dataEyeGetPushPseudoCameraParams.getCaptureDone();

        systemStateBuilder.isShootingPanoramaPhoto(isShootingPanoramaPhoto)
                .isShootingShallowFocusPhoto(isShootingShallowFocusPhoto)
                .currentPanoramaPhotoCount(panoCount);

        MainThreadDispatcher.post(new Runnable() {
            @Override
            public void run() {
                if(null != systemStateCallback)
                    systemStateCallback.onUpdate(systemStateBuilder.build());
            }
        });
    }

    /**
     * Stores the callback, then replays the stored push for this sender, so a new callback gets a
     * state without waiting for the next push. A null argument only clears the callback. The
     * replay runs the handler on the caller's thread, not on an EventBus thread.
     */
    @Override
    public void setSDCardStateCallBack(SDCardState.Callback callback)
    {
        this.sdCardStateCallback = callback;
        if(null != callback)
        {
            // swapValidData receives this camera's sender id before the singleton is handed to the
            // handler, which still filters on sender id and isGetted.
            DataCameraGetPushStateInfo.getInstance().swapValidData(getCameraSenderId());
            onEvent3BackgroundThread(DataCameraGetPushStateInfo.getInstance());
        }
    }

    /**
     * Same replay as setSDCardStateCallBack, through the same handler. If an SD-card callback is
     * also set, the replay refreshes it too, since one handler serves both.
     */
    @Override
    public void setSystemStateCallback(SystemState.Callback callback)
    {
        this.systemStateCallback = callback;
        if(null != callback)
        {
            DataCameraGetPushStateInfo.getInstance().swapValidData(getCameraSenderId());
            onEvent3BackgroundThread(DataCameraGetPushStateInfo.getInstance());
        }
    }

    /**
     * Handles shot-parameter pushes. It sets the RAW-photo flag in the shared system-state
     * builder. When an exposure listener is set, it converts the pushed ISO, exposure
     * compensation, aperture and shutter values into an ExposureSettings snapshot. The snapshot is
     * built here on the background thread, so the main-thread delivery carries exactly this push's
     * values.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataCameraGetPushShotParams pushParams) {

        if (!isSameCameraIndex(pushParams.getSenderId()))
            return;

        // Any image format code other than 1 counts as a RAW photo.
        boolean isRawPhoto = pushParams.getImageFormat() != 1;

        if(null != systemStateCallback
                && null != systemStateBuilder)
        {
            systemStateBuilder.isShootingRawPhoto(isRawPhoto);

            MainThreadDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if(null != systemStateCallback)
                        systemStateCallback.onUpdate(systemStateBuilder.build());
                }
            });
        }

        // Exposure conversion runs only while a listener is set; the RAW flag above is independent
        // of it.
        if(null != exposureSettingsCallback)
        {
            ISO iso = CameraUtils.getRealCameraISO(pushParams.getRelISO());
            ExposureCompensation ev = CameraUtils.getRealCameraExposureCompensation(pushParams.getRelExposureCompensation());
            Aperture aperture = Aperture.find(pushParams.getRealApertureSize());
            // Shutter speed combines the reciprocal flag, the integer shutter value and its
            // decimal part through CameraUtils.getRealShutterSpeed.
            ShutterSpeed shutterSpeed = CameraUtils.getRealShutterSpeed(pushParams.isRelReciprocal(), pushParams.getRelShutter(), pushParams.getRelShutterSpeedDecimal());
                ExposureSettings exposureSettings = new ExposureSettings(aperture, shutterSpeed, iso, ev);
            MainThreadDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if(null != exposureSettingsCallback)
                        exposureSettingsCallback.onUpdate(exposureSettings);
                }
            });
        }
    }

    /**
     * Stores the listener and replays the stored shot-parameter push for this sender. If a
     * system-state callback exists, the replay also re-posts the RAW-photo flag.
     */
    @Override
    public void setExposureSettingsCallback(ExposureSettings.Callback callback)
    {
        this.exposureSettingsCallback = callback;
        if(null != callback)
        {
            DataCameraGetPushShotParams.getInstance().swapValidData(getCameraSenderId());
            onEvent3BackgroundThread(DataCameraGetPushShotParams.getInstance());
        }
    }

    /**
     * Handles the push that names each new media file. It may hand a MediaFile to the media-file
     * callback, and during time-lapse shooting it may start fetching a preview bitmap for a new
     * JPEG through the media manager. The version, interval-shooting and time-params values come
     * from the state-info and shot-params singletons, not from this push.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataCameraGetPushRecordingName pushInfo) {

        if (!isSameCameraIndex(pushInfo.getSenderId()))
        {
            return;
        }

        // Debug logging of the pushed file fields and the current time-params type; no effect on
        // behaviour.
        DJILog.d(logTag, "DataCameraGetPushRecordingName media type: " + pushInfo.getFileType());
        DJILog.d(logTag, "DataCameraGetPushRecordingName index: " + pushInfo.getIndex());
        DJILog.d(logTag, "DataCameraGetPushRecordingName length: " + pushInfo.getSize());
        DJILog.d(logTag, "DataCameraGetPushRecordingName time: " + pushInfo.getTime());
        DJILog.d(logTag, "DataCameraGetPushRecordingName getTimeParamsType: " + DataCameraGetPushShotParams.getInstance().getTimeParamsType());

        // The condition rejects only one case: push version 4 or later, with interval shooting on
        // and time-params type 2. Examples: version 3 always passes. Version 4 without interval
        // shooting passes. Version 4 with interval shooting and type 1 passes. Version 4 with
        // interval shooting and type 2 is skipped.
        if (null != mediaFileCallback
                && (DataCameraGetPushStateInfo.getInstance().getVerstion() < 4
                || (DataCameraGetPushShotParams.getInstance().getTimeParamsType() != 2
                && DataCameraGetPushStateInfo.getInstance().getIsTimePhotoing())
                || !DataCameraGetPushStateInfo.getInstance().getIsTimePhotoing())){
            // Built on this thread from the push. The creation time is kept both as the raw pushed
            // value and as the parsed time, and cameraIndex records which camera produced the
            // file.
            final MediaFile mediaFile = new MediaFile.Builder()
                    .fileSize(pushInfo.getSize())
                    .index(pushInfo.getIndex())
                    .mediaType(MediaFile.MediaType.find(pushInfo.getFileType()))
                    .timeCreatedOrg(pushInfo.getTime())
                    .timeCreated(MediaFile.parseTime(pushInfo.getTime()))
                    .cameraIndex(index)
                    .build();
                   // The posted delivery re-checks the callback on the main thread before calling
                   // it.
                   MainThreadDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if (null != mediaFileCallback)
                        mediaFileCallback.onNewFile(mediaFile);
                }
            });
        }

        // Fetch a preview image for each new time-lapse photo
        if(null != timeLapsePreviewCallback
                && DataCameraGetPushStateInfo.getInstance().getIsTimePhotoing()
                && pushInfo.getFileType() == MediaFile.MediaType.JPEG.value()
                && isTimeLapseSupported()
                && DataCameraGetPushStateInfo.getInstance().getVerstion()>=4){

            // The preview needs all of these: a preview callback, interval shooting in progress,
            // file type JPEG, time-lapse support and push version 4 or later. The request always
            // uses subIndex 0.
            final MediaFile mediaFile = new MediaFile.Builder()
                    .index(pushInfo.getIndex())
                    .timeCreatedOrg(pushInfo.getTime())
                    .timeCreated(MediaFile.parseTime(pushInfo.getTime()))
                    .subIndex(0)
                    .fileSize(pushInfo.getSize())
                    .mediaType(MediaFile.MediaType.find(pushInfo.getFileType()))
                    .cameraIndex(index)
                    .build();

            // A push repeating the index of the last preview request is dropped, so one file never
            // starts two fetches in a row.
            if(pushInfo.getIndex()==lastTimeLapseIndex){
                return;
            }

            // The manager as getMediaManager gives it: null while download mode is not supported.
            MediaManager manager = getMediaManager();
            // When no manager is available the index is not recorded, so a later push for the same
            // file can still try.
            if (null == manager) {
                return;
            }

            // Recorded before the fetch starts, so a fetch that fails is not retried for the same
            // index.
            lastTimeLapseIndex = pushInfo.getIndex();
            // The request is issued while holding this instance's monitor, serialising it with any
            // other code that locks this object.
            synchronized (this) {
                // Only onSuccess acts. Start, rate, progress and failure are ignored, so a failed
                // preview produces no callback at all.
                manager.fetchTimelapsePreviewImage(mediaFile, new DownloadListener<Bitmap>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onRateUpdate(long total, long current, long persize) {

                    }

                    @Override
                    public void onProgress(long total, long current) {

                    }

                    @Override
                    public void onFailure(DJIError error) {

                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        // The success payload is posted to the main thread.
                        onBitmapReady(bitmap);
                    }

                    // Hands the bitmap to the main thread. The callback is checked there, so
                    // clearing timeLapsePreviewCallback also drops previews still in flight.
                    public void onBitmapReady(final Bitmap bitmap) {
                        MainThreadDispatcher.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != timeLapsePreviewCallback) {
                                    timeLapsePreviewCallback.onGenerate(bitmap);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Stores the listener without any replay, so previews arrive only for files named after this
     * call. Null turns previews off, because the recording-name handler checks this callback
     * first.
     */
    @Override
    public void setTimeLapsePreviewCallback(Camera.TimeLapsePreviewCallback callback){
        this.timeLapsePreviewCallback = callback;
    }

    /**
     * A null argument is ignored, so an existing callback stays registered; only destroy sets the
     * field back to null.
     */
    @Override
    public void setMediaFileCallback(MediaFile.Callback callback)
    {
        if(null != callback)
            this.mediaFileCallback = callback;
    }

    /**
     * Turns raw-parameter pushes into SSD state. It returns early for pushes whose isGetted is
     * false, for other sender ids, and when the cache does not report SSD support. Otherwise, with
     * both a callback and a builder present, it rewrites the SSD builder and posts a main-thread
     * build.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataCameraGetPushRawParams pushParams) {

        if(!pushParams.isGetted() || !isSameCameraIndex(pushParams.getSenderId()) || !isSSDSupported()){
            return;
        }

        if(null != ssdStateCallback
                && null != ssdStateBuilder){
            // The disk status code selects the operation state, but a disconnected disk overrides
            // it with NOT_FOUND whatever the code says.
            SSDOperationState operationState = SSDOperationState.find(pushParams.getDiskStatusValue());
            boolean isConnected = pushParams.isDiskConnected();
            if(!isConnected){
                operationState = SSDOperationState.NOT_FOUND;
            }

            // Capacity is mapped from its code through SSDCapacity.find; remaining time and space
            // pass through unconverted.
            SSDCapacity ssdCapacity = SSDCapacity.find(pushParams.getDiskCapacity());
            int remainingTimeInSeconds = pushParams.getDiskAvailableTime();
            long remainingSpaceInMB = pushParams.getAvailableCapacity();
            int videoResolutionValue = pushParams.getResolution();
            int videoFrameRateValue = pushParams.getFps();
            // Resolution and frame rate arrive as protocol codes and are mapped through
            // enumMappingUtil.
            VideoResolution videoResolution = enumMappingUtil.mapProtocolToResolution(videoResolutionValue);
            VideoFrameRate videoFrameRate = enumMappingUtil.mapProtocolToFrameRate(videoFrameRateValue);
            int burstPhotoCount = pushParams.getCurrentRawBurstCount();

            ssdStateBuilder.ssdState(operationState)
                    .isConnected(isConnected)
                    .capacity(ssdCapacity)
                    .remainingTime(remainingTimeInSeconds)
                    .remainingSpaceInMB(remainingSpaceInMB)
                    .videoResolution(videoResolution)
                    .videoFrameRate(videoFrameRate)
                    .burstPhotoShootCount(burstPhotoCount);

                    // As with the other state builders, build() runs on the main thread with
                    // whatever the builder holds at that moment.
                    MainThreadDispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            if(null != ssdStateCallback){
                                ssdStateCallback.onUpdate(ssdStateBuilder.build());
                            }
                        }

                    });

        }
    }

    /**
     * Does nothing when the cache does not report SSD support, so any earlier callback stays
     * registered. Otherwise it stores the callback, replays the stored raw push, and posts one
     * more update itself. The handler skips pushes whose isGetted is false, so this extra post is
     * what gives the new callback an initial state in every case. When the handler posts as well,
     * the callback receives two updates.
     */
    @Override
    public void setSSDStateCallback(SSDState.Callback ssdStateCallBack){
        if(!isSSDSupported()){
            return;
        }
        this.ssdStateCallback = ssdStateCallBack;
        if(null != ssdStateCallBack){
            DataCameraGetPushRawParams.getInstance().swapValidData(getCameraSenderId());
            onEvent3BackgroundThread(DataCameraGetPushRawParams.getInstance());
            MainThreadDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if(null != ssdStateCallback){
                        ssdStateCallback.onUpdate(ssdStateBuilder.build());
                    }
                }
            });
        }
    }

    /**
     * Handles shot-info pushes for focus state, but only while a focus callback is registered. The
     * camera type that decides which lens fields apply comes from the state-info singleton for
     * this sender, not from the tracked cameraType field. A null push returns at once.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataCameraGetPushShotInfo pushInfo)
    {
        if(null == pushInfo || !isSameCameraIndex(pushInfo.getSenderId()))
            return;

        DataCameraGetPushStateInfo.CameraType cameraType = DataCameraGetPushStateInfo.getInstance().getCameraType(getCameraSenderId());

        if(null != focusStateCallback)
        {
            // By default the lens is reported mounted and the AF switch on. Only the FC550,
            // FC550Raw and FC6520 camera types read these from the push, and for them the AF
            // switch counts as on only in the Auto shot focus mode.
            boolean isLensMounted = true;
            boolean isAFSwitchOn = true;

            if (cameraType == DataCameraGetPushStateInfo.CameraType.DJICameraTypeFC550
                    || cameraType == DataCameraGetPushStateInfo.CameraType.DJICameraTypeFC550Raw
                    || cameraType == DataCameraGetPushStateInfo.CameraType.DJICameraTypeFC6520)
            {
                isLensMounted = pushInfo.isShotConnected();
                isAFSwitchOn = (pushInfo.getShotFocusMode() == DataCameraGetPushShotInfo.ShotFocusMode.Auto);
            }

            // The focus assistant counts as working only when the MF focus status code equals 1.
            // The AF and MF enable flags come from the digital-focus fields.
            boolean isFocusAssistantWorking = (1 == pushInfo.getMFFocusStatus());
            boolean afFocusAssistEnable = pushInfo.isDigitalFocusAEnable();
            boolean mfFocusAssistEnable = pushInfo.isDigitalFocusMEnable();

            // Focus status and mode are converted with find, the mode from the numeric value of
            // the fuselage focus mode.
            FocusStatus focusStatus = FocusStatus.find(pushInfo.getFocusStatus());
            FocusMode focusMode = FocusMode.find(pushInfo.getFuselageFocusMode().value());

            // Recreated here because destroy nulls it; this is the only state handler that
            // rebuilds its builder.
            if(null == focusStateBuilder)
            {
                focusStateBuilder = new FocusState.Builder();
            }

            focusStateBuilder.isLensMounted(isLensMounted)
                            .isAFSwitchOn(isAFSwitchOn)
                            .focusStatus(focusStatus)
                            .focusMode(focusMode)
                            .isFocusAssistantWorking(isFocusAssistantWorking)
                            .isFocusAssistantEnabledForAF(afFocusAssistEnable)
                            .isFocusAssistantEnabledForMF(mfFocusAssistEnable);

            // The Runnable checks both callback and builder, since destroy may null either one
            // before it runs.
            MainThreadDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if (null != focusStateCallback && null != focusStateBuilder) {
                        focusStateCallback.onUpdate(focusStateBuilder.build());
                    }
                }
            });
        }
    }

    /**
     * Stores the callback, replays the stored shot-info push for this sender, and posts a further
     * update directly. When the replayed push matches this sender, the new callback therefore gets
     * two updates; otherwise it gets one, built from the builder's current state.
     */
    @Override
    public void setFocusStateCallback(FocusState.Callback callback){
        this.focusStateCallback = callback;
        if(null != callback)
        {
            DataCameraGetPushShotInfo.getInstance().swapValidData(getCameraSenderId());
            onEvent3BackgroundThread(DataCameraGetPushShotInfo.getInstance());
            MainThreadDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    if (null != focusStateCallback && null != focusStateBuilder) {
                        focusStateCallback.onUpdate(focusStateBuilder.build());
                    }
                }
            });
        }
    }

    /**
     * Stores the spot-temperature listener and replays the stored thermal push for this sender.
     * The replay can also reach the area-aggregation and external-scene listeners, since one
     * handler serves all three.
     */
    @Override
    public void setThermalTemperatureCallback(Camera.TemperatureDataCallback temperatureDataCallback) {
        this.temperatureDataCallback = temperatureDataCallback;
        if(null != temperatureDataCallback)
        {
            DataCameraGetPushTauParam.getInstance().swapValidData(getCameraSenderId());
            onEvent3BackgroundThread(DataCameraGetPushTauParam.getInstance());
        }
    }

    /**
     * Same replay as the spot listener; area data arrives only for AREA-type pushes on a camera
     * reporting overall metering support.
     */
    @Override
    public void setThermalAreaTemperatureAggregationsCallback(ThermalAreaTemperatureAggregations.Callback callback) {
        this.thermalAreaAggregationsCallback = callback;
        if(null != this.thermalAreaAggregationsCallback)
        {
            DataCameraGetPushTauParam.getInstance().swapValidData(getCameraSenderId());
            onEvent3BackgroundThread(DataCameraGetPushTauParam.getInstance());
        }
    }

    /**
     * Same replay; scene settings arrive on every qualifying push while the listener is set.
     */
    @Override
    public void setThermalExternalSceneSettingsCallback(ThermalExternalSceneSettings.Callback callback) {
        this.thermalExternalSceneCallback = callback;
        if(null != callback)
        {
            DataCameraGetPushTauParam.getInstance().swapValidData(getCameraSenderId());
            onEvent3BackgroundThread(DataCameraGetPushTauParam.getInstance());
        }
    }

    /**
     * Handles thermal parameter pushes for a thermal camera at this sender id. Spot readings go to
     * the temperature listener. Area aggregations and external scene settings are produced only
     * when the cache reports overall temperature metering support. The push's thermometric type
     * for this sender tells which reading it carries.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataCameraGetPushTauParam tempDataPush) {
        // Nothing is delivered until the cache reports a thermal camera, so pushes arriving before
        // that entry exists are dropped.
        if (!isSameCameraIndex(tempDataPush.getSenderId()) || !isThermalCamera()) {
            return;
        }

        if (temperatureDataCallback != null) {
            // Spot temperature is delivered only for SPOT-type pushes; an AREA or other push
            // leaves the spot listener untouched.
            if (tempDataPush.getThermometricType(getCameraSenderId()) == DataCameraTauParamThermometricEnable.ThermometricType.SPOT) {
                // Stored in a field that the Runnable reads when it runs, so a later push can
                // replace the value before delivery.
                thermalSpotTemperature = tempDataPush.getThermometricTemp();

                MainThreadDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        if (temperatureDataCallback != null) {
                            temperatureDataCallback.onUpdate(thermalSpotTemperature);
                        }
                    }
                });

            }


        }

        // Both area and scene output depend on this support flag, which is read from the prebuilt
        // key on each push.
        if (isThermalOverallTemperatureMeterSupported()) {
            if (thermalAreaAggregationsCallback != null) {
                // Area aggregation needs an AREA-type push; the minimum and maximum temperatures
                // come with the x and y coordinates reported for each.
                if (tempDataPush.getThermometricType(getCameraSenderId()) == DataCameraTauParamThermometricEnable.ThermometricType.AREA) {

                    float averageTemp = tempDataPush.getAreaThermometricAverage();
                    float minTemp = tempDataPush.getAreaThermometricMin();
                    int minTempX = tempDataPush.getAreaThermometricMinX();
                    int minTempY = tempDataPush.getAreaThermometricMinY();
                    float maxTemp = tempDataPush.getAreaThermometricMax();
                    int maxTempX = tempDataPush.getAreaThermometricMaxX();
                    int maxTempY = tempDataPush.getAreaThermometricMaxY();

                    // Built here on the background thread, so the delivered object holds exactly
                    // this push's values.
                    final ThermalAreaTemperatureAggregations areaTemperatureAggregations = new ThermalAreaTemperatureAggregations(averageTemp, minTemp, new Point(minTempX, minTempY), maxTemp, new Point(maxTempX, maxTempY));

                    MainThreadDispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            if (thermalAreaAggregationsCallback != null) {
                                thermalAreaAggregationsCallback.onUpdate(areaTemperatureAggregations);
                            }
                        }
                    });
                }

            }
            // Scene settings do not depend on the thermometric type: every push from a supporting
            // camera sends them while the listener is set.
            if (thermalExternalSceneCallback != null) {

                // Each pushed scene value is divided by 100.0f; for example, a pushed atmosphere
                // temperature of 2350 becomes 23.5 and an emissivity field of 95 becomes 0.95.
                float atmosphereTemperature = tempDataPush.getAtmosphereTemperature() / 100.0f;

                float atmosphereTransmissionCoefficient = tempDataPush.getAtmosphereTransmission() / 100.0f;

                float backgroundTemperature = tempDataPush.getBackgroundTemperature() / 100.0f;

                float sceneEmissivity = tempDataPush.getTargetEmissivity() / 100.0f;

                float windowReflection = tempDataPush.getWindowReflection() / 100.0f;

                float windowReflectedTemperature = tempDataPush.getWindowReflectedTemperature() / 100.0f;

                float windowTemperature = tempDataPush.getWindowTemperature() / 100.0f;

                float windowTransmissionCoefficient = tempDataPush.getWindowTransmission() / 100.0f;

                final ThermalExternalSceneSettings externalSceneSettings = new ThermalExternalSceneSettings(atmosphereTemperature, atmosphereTransmissionCoefficient, backgroundTemperature, sceneEmissivity, windowReflection,
                        windowReflectedTemperature, windowTemperature, windowTransmissionCoefficient);

                MainThreadDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        if (thermalExternalSceneCallback != null) {
                            thermalExternalSceneCallback.onUpdate(externalSceneSettings);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the key on each call and reads only the cached isPlaybackSupported value. With no
     * cached entry or null data it returns null. When support is true and no manager exists, it
     * creates one. In every other case it returns the current field.
     */
    @Override
    public PlaybackManager getPlaybackManager() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("isPlaybackSupported")
                .build();
        if(sdkCache.getAvailableValue(key) != null && sdkCache.getAvailableValue(key).getData() != null)
        {
            // The cached data is cast to boolean, so the entry must hold a Boolean.
            boolean playbackSupported = (boolean)sdkCache.getAvailableValue(key).getData();
            if(playbackSupported && null==playback)
            {
                playback = new PlaybackManager();
            }
            return playback;
        }

        return null;
    }

    /**
     * Returns null when the cache holds no IsMediaDownloadModeSupported entry. When support is
     * true and either no manager exists or a camera-type change was flagged, it destroys the old
     * manager, clears the flag and builds a new one for this index. When support is false it
     * returns the current field unchanged. Example: manager A exists and a type change sets the
     * flag, so the next call destroys A and returns a new manager B.
     */
    @Override
    public MediaManager getMediaManager() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("IsMediaDownloadModeSupported")
                .build();

        if(sdkCache.getAvailableValue(key) == null){
            return null;
        }

        // CacheHelper.toBoolean turns the cached data into the support flag; while support reads
        // false, the reset flag alone never forces a rebuild.
        if(CacheHelper.toBoolean(sdkCache.getAvailableValue(key).getData())
                && (null == mediaManager || this.mediaManagerNeedsReset)) {
            if(this.mediaManagerNeedsReset){
                if(null != mediaManager) {
                    mediaManager.destroy();
                    mediaManager = null;
                }
                this.mediaManagerNeedsReset = false;
            }

            // The new manager receives index, binding it to this camera slot.
            this.mediaManager = new MediaManager(index);
        }
        return mediaManager;
    }

    /**********************************************************************************************
     *                                      Camera Super Class API
     *********************************************************************************************/
    @Override
    public void setMode(@NonNull CameraMode cameraMode, CompletionCallback completionCallback) {
        // Hands the enum to setParamValue under the cache parameter "Mode"; the outcome arrives
        // through that helper's callback.
        setParamValue(cameraMode, "Mode", completionCallback);
    }

    @Override
    public void getMode(@NonNull CompletionCallbackWith<CameraMode> callback) {
        // getParamValue answers from the cached value only. With nothing cached, the callback gets
        // PARAMETERS_GET_FAILED right away and no getValue request is made.
        getParamValue("Mode", callback);
    }

    @Override
    public void setFileIndexMode(@NonNull FileIndexMode fileIndexMode, CompletionCallback callback) {
        setParamValue(fileIndexMode, "FileIndexMode", callback);
    }

    @Override
    public void getFileIndexMode(@NonNull CompletionCallbackWith<FileIndexMode> callback) {
        // Unlike getMode, this goes through getParamAsync and sdkCache.getValue, and it reports
        // whatever error that call returns.
        getParamAsync("FileIndexMode", callback);
    }

    @Override
    public void setVideoResolutionAndFrameRate(@NonNull ResolutionAndFrameRate resolutionAndFrameRate, CompletionCallback callback) {
        // Resolution and frame rate travel as one ResolutionAndFrameRate object under a single
        // key.
        setParamValue(resolutionAndFrameRate, "ResolutionFrameRate", callback);
    }

    @Override
    public void getVideoResolutionAndFrameRate(@NonNull CompletionCallbackWith<ResolutionAndFrameRate> callback) {
        // Inline form of getParamValue. It reads the cached value only and posts
        // PARAMETERS_GET_FAILED when the entry or its data is missing; the cast expects a
        // ResolutionAndFrameRate.
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ResolutionFrameRate")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
            MainThreadDispatcher.postSuccess(callback, (ResolutionAndFrameRate)value.getData());
    }

    @Override
    public void setVideoFileFormat(@NonNull VideoFileFormat videoFileFormat, CompletionCallback callback) {
        setParamValue(videoFileFormat, "VideoFileFormat", callback);
    }

    @Override
    public void getVideoFileFormat(@NonNull CompletionCallbackWith<VideoFileFormat> callback) {
        // Cache-only read, failing with PARAMETERS_GET_FAILED when nothing is cached.
        getParamValue("VideoFileFormat", callback);
    }

    @Override
    public void setVideoStandard(@NonNull VideoStandard videoStandard, CompletionCallback callback) {
        setParamValue(videoStandard, "VideoStandard", callback);
    }

    @Override
    public void getVideoStandard(@NonNull CompletionCallbackWith<VideoStandard> callback) {
        getParamValue("VideoStandard", callback);
    }

    @Override
    public void setPhotoAspectRatio(@NonNull PhotoAspectRatio photoAspectRatio, CompletionCallback callback) {
        setParamValue(photoAspectRatio, "PhotoAspectRatio", callback);
    }

    @Override
    public void getPhotoAspectRatio(@NonNull CompletionCallbackWith<PhotoAspectRatio> callback) {
        getParamValue("PhotoAspectRatio", callback);
    }

    @Override
    public void setPhotoFileFormat(@NonNull PhotoFileFormat photoFileFormat, CompletionCallback callback) {
        setParamValue(photoFileFormat, "PhotoFileFormat", callback);
    }

    @Override
    public void getPhotoFileFormat(@NonNull CompletionCallbackWith<PhotoFileFormat> callback) {
        getParamValue("PhotoFileFormat", callback);
    }

    @Override
    public void setPhotoBurstCount(@NonNull PhotoBurstCount count, CompletionCallback callback) {
        setParamValue(count, "PhotoBurstCount", callback);
    }

    @Override
    public void getPhotoBurstCount(@NonNull CompletionCallbackWith<PhotoBurstCount> callback) {
        getParamValue("PhotoBurstCount", callback);
    }

    @Override
    public void setPhotoTimeIntervalSettings(@NonNull PhotoTimeIntervalSettings settings, CompletionCallback callback) {
        // The whole interval settings object is written under one key.
        setParamValue(settings, "PhotoTimeIntervalSettings", callback);
    }

    @Override
    public void getPhotoTimeIntervalSettings(@NonNull CompletionCallbackWith<PhotoTimeIntervalSettings> callback) {
        // Same cache-only read as getVideoResolutionAndFrameRate, cast to
        // PhotoTimeIntervalSettings.
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("PhotoTimeIntervalSettings")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
            MainThreadDispatcher.postSuccess(callback, (PhotoTimeIntervalSettings)value.getData());
    }

    @Override
    public void setExposureMode(@NonNull ExposureMode exposureMode, CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ExposureMode")
                .build();
        // Writes through sdkCache.setValue directly rather than through setParamValue, with
        // identical result handling.
        sdkCache.setValue(key, exposureMode, new DJISetCallback() {
            @Override
            public void onSuccess() {
                // Success is reported by posting the completion with a null error; onFails uses
                // the same call with the cache's error.
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getExposureMode(@NonNull CompletionCallbackWith<ExposureMode> callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ExposureMode")
                .build();
        // Cache-only read; a missing entry or null data posts PARAMETERS_GET_FAILED.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
            MainThreadDispatcher.postSuccess(callback, (ExposureMode)value.getData());
    }

    @Override
    public void setISO(@NonNull ISO iso, CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ISO")
                .build();
        // Writes the ISO enum as given. The shot-params handler separately reports the pushed ISO
        // to the exposure listener through CameraUtils.getRealCameraISO.
        sdkCache.setValue(key, iso, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getISO(@NonNull CompletionCallbackWith<ISO> callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ISO")
                .build();
        // Cache-only read of the stored ISO, not the pushed exposure value.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
            MainThreadDispatcher.postSuccess(callback, (ISO)value.getData());
    }

    @Override
    public void setShutterSpeed(@NonNull ShutterSpeed shutterSpeed, CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ShutterSpeed")
                .build();
        // Written as the ShutterSpeed enum. The exposure listener instead receives the speed
        // rebuilt from the push by CameraUtils.getRealShutterSpeed.
        sdkCache.setValue(key, shutterSpeed, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getShutterSpeed(@NonNull CompletionCallbackWith<ShutterSpeed> callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ShutterSpeed")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
            MainThreadDispatcher.postSuccess(callback, (ShutterSpeed)value.getData());
    }

    @Override
    public void setWhiteBalance(@NonNull WhiteBalance whiteBalance, @Nullable CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("WhiteBalance")
                .build();
        // The callback is annotated nullable and is passed on unchanged to MainThreadDispatcher.
        sdkCache.setValue(key, whiteBalance, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getWhiteBalance(@NonNull CompletionCallbackWith<WhiteBalance> callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("WhiteBalance")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
            MainThreadDispatcher.postSuccess(callback, (WhiteBalance)value.getData());
    }

    @Override
    public void setMeteringMode(@NonNull MeteringMode meteringMode, CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("MeteringMode")
                .build();
        // Same direct setValue pattern, with success posted as a null error.
        sdkCache.setValue(key, meteringMode, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getMeteringMode(@NonNull CompletionCallbackWith<MeteringMode> callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("MeteringMode")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
            MainThreadDispatcher.postSuccess(callback, (MeteringMode)value.getData());
    }

    @Override
    public void setExposureCompensation(@NonNull ExposureCompensation exposureCompensation, CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ExposureCompensation")
                .build();
        // Written as given. The exposure listener later reports the pushed compensation through
        // CameraUtils.getRealCameraExposureCompensation.
        sdkCache.setValue(key, exposureCompensation, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getExposureCompensation(@NonNull CompletionCallbackWith<ExposureCompensation> callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ExposureCompensation")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
            MainThreadDispatcher.postSuccess(callback, (ExposureCompensation)value.getData());
    }

    @Override
    public void setAntiFlickerFrequency(@NonNull AntiFlickerFrequency antiFlickerFrequency, @Nullable CompletionCallback callback) {

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("AntiFlickerFrequency")
                .build();
        // Same direct write pattern; the enum goes to the cache unchanged.
        sdkCache.setValue(key, antiFlickerFrequency, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getAntiFlickerFrequency(@NonNull CompletionCallbackWith<AntiFlickerFrequency> callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("AntiFlickerFrequency")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
            MainThreadDispatcher.postSuccess(callback, (AntiFlickerFrequency)value.getData());
    }

    @Override
    public void setSharpness(int sharpness, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("Sharpness")
                .build();
        // The int is boxed for setValue. No range check happens in this method, so any rejection
        // comes back through onFails.
        sdkCache.setValue(key, sharpness, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getSharpness(@NonNull CompletionCallbackWith<Integer> callback) {
        // Cache-only read through getParamValue, unlike the asynchronous reads used for audio and
        // zoom values.
        getParamValue("Sharpness", callback);
    }

    @Override
    public void setContrast(int contrast, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("Contrast")
                .build();
        // Same unchecked int write as setSharpness.
        sdkCache.setValue(key, contrast, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getContrast(@NonNull CompletionCallbackWith<Integer> callback){
        getParamValue("Contrast", callback);
    }

    @Override
    public void setSaturation(int saturation, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("Saturation")
                .build();
        // Same unchecked int write as setSharpness.
        sdkCache.setValue(key, saturation, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getSaturation(@NonNull CompletionCallbackWith<Integer> callback){
        getParamValue("Saturation", callback);
    }

    @Override
    public void setSpotMeteringTarget(@NonNull Point targetPoint, CompletionCallback callback){
        // The Point is written as given, with no bounds check here.
        setParamValue(targetPoint, "SpotMeteringTarget", callback);
    }

    @Override
    public void getSpotMeteringTarget(@NonNull CompletionCallbackWith<Point> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("SpotMeteringTarget")
                .build();
        // Asynchronous read. The cache's getValue answers, and onSuccess casts the data to Point
        // and posts it, so null data is posted as a null result.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Point result = (Point)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setDigitalFilter(@NonNull DigitalFilter digitalFilter, CompletionCallback callback){
        setParamValue(digitalFilter, "DigitalFilter", callback);
    }

    @Override
    public void getDigitalFilter(@NonNull CompletionCallbackWith<DigitalFilter> callback){
        getParamValue("DigitalFilter", callback);
    }

    @Override
    public void setAELock(boolean isAELocked, CompletionCallback callback){
        // The lock flag is written as a boxed Boolean through setParamValue.
        setParamValue(isAELocked, "AELock", callback);
    }

    @Override
    public void getAELock(@NonNull CompletionCallbackWith<Boolean> callback){
        getParamValue("AELock", callback);
    }

    @Override
    public void setAutoAEUnlockEnabled(boolean enabled, CompletionCallback callback){
        setParamValue(enabled, "AutoAEUnlockEnabled", callback);
    }

    @Override
    public void getAutoAEUnlockEnabled(@NonNull CompletionCallbackWith<Boolean> callback){
        getParamValue("AutoAEUnlockEnabled", callback);
    }

    @Override
    public void setPhotoAEBCount(@NonNull PhotoAEBCount photoAEBCount, CompletionCallback callback){
        setParamValue(photoAEBCount, "PhotoAEBCount", callback);
    }

    @Override
    public void getPhotoAEBCount(@NonNull CompletionCallbackWith<PhotoAEBCount> callback){
        getParamValue("PhotoAEBCount", callback);
    }

    @Override
    public void setPhotoQuickViewDuration(int time, CompletionCallback callback){
        // The duration is written as given. isPhotoQuickViewSupported is not consulted here; any
        // rejection returns through the callback.
        setParamValue(time, "PhotoQuickViewDuration", callback);
    }

    @Override
    public void getPhotoQuickViewDuration(@NonNull CompletionCallbackWith<Integer> callback){
        // Asynchronous read through getValue, unlike the cache-only getters.
        getParamAsync("PhotoQuickViewDuration", callback);
    }

    @Override
    public void setVideoCaptionEnabled(boolean enabled, CompletionCallback callback){
        setParamValue(enabled, "VideoCaptionEnabled", callback);
    }

    @Override
    public void getVideoCaptionEnabled(@NonNull CompletionCallbackWith<Boolean> callback){
        getParamAsync("VideoCaptionEnabled", callback);
    }

    @Override
    public void setAudioRecordingEnabled(boolean enabled, CompletionCallback callback){
        // isAudioRecordingSupported is not consulted; the write goes to the cache either way.
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("AudioRecordingEnabled")
                .build();
        sdkCache.setValue(key, enabled, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getAudioRecordingEnabled(@NonNull CompletionCallbackWith<Boolean> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("AudioRecordingEnabled")
                .build();
        // Asynchronous read; onSuccess casts the data to Boolean and posts it.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Boolean result = (Boolean)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setAudioGain(int gain, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("AudioGain")
                .build();
        // Gain is written as a boxed int with no range check in this method.
        sdkCache.setValue(key, gain, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getAudioGain(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("AudioGain")
                .build();
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Integer result = (Integer)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setTurnOffFanWhenPossible(boolean on, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("TurnOffFanWhenPossible")
                .build();
        // Same direct setValue pattern with a boxed Boolean.
        sdkCache.setValue(key, on, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getTurnOffFanWhenPossible(@NonNull CompletionCallbackWith<Boolean> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("TurnOffFanWhenPossible")
                .build();
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Boolean result = (Boolean)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setDigitalZoomFactor(float zoomFactor, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("DigitalZoomFactor")
                .build();
        // The float is boxed to Float; isDigitalZoomSupported is not consulted here.
        sdkCache.setValue(key, zoomFactor, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getDigitalZoomFactor(@NonNull CompletionCallbackWith<Float> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("DigitalZoomFactor")
                .build();
        // Asynchronous read; onSuccess casts to Float, so null data is posted as null.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Float result = (Float)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getFirmwareVersion(@NonNull CompletionCallbackWith<String> callback){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FirmwareVersion")
                .build();

        // Asynchronous read of the firmware version string through getValue.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                String result = (String)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public String getDisplayName(){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("DisplayName")
                .build();

        // Synchronous: returns the cached display name string, or null when no entry or data is
        // cached.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (String)value.getData();
        }
        return null;
    }

    @Override
    public void setPhotoTimeLapseSettings(@NonNull PhotoTimeLapseSettings settings, @Nullable CompletionCallback callback){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("PhotoTimeLapseSettings")
                .build();

        // The whole time-lapse settings object is written under one key.
        sdkCache.setValue(key, settings, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getPhotoTimeLapseSettings(@NonNull CompletionCallbackWith<PhotoTimeLapseSettings> callback){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("PhotoTimeLapseSettings")
                .build();

        // Asynchronous read; the data is cast to PhotoTimeLapseSettings and posted.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                PhotoTimeLapseSettings settings = (PhotoTimeLapseSettings)value.getData();
                MainThreadDispatcher.postSuccess(callback, settings);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setAperture(@NonNull Aperture aperture, CompletionCallback callback)
    {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("Aperture")
                .build();
        // Written as given; isAdjustableApertureSupported is not consulted here.
        sdkCache.setValue(key, aperture, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getAperture(@NonNull CompletionCallbackWith<Aperture> callback)
    {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("Aperture")
                .build();
        // Cache-only read of the stored aperture. The exposure listener instead gets the pushed
        // aperture size mapped through Aperture.find.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
            MainThreadDispatcher.postSuccess(callback, (Aperture)value.getData());
    }

    @Override
    public void getLensInformation(@NonNull CompletionCallbackWith<String> callback)
    {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("LensInformation")
                .build();

        // Asynchronous read of the lens information string.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                String result = (String)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setFocusMode(@NonNull FocusMode focusMode, CompletionCallback callback){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FocusMode")
                .build();

        // Same direct write. The focus-state callback reports the camera's focus mode separately,
        // from the fuselage mode in shot-info pushes.
        sdkCache.setValue(key, focusMode, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getFocusMode(@NonNull CompletionCallbackWith<FocusMode> callback){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FocusMode")
                .build();

        // Asynchronous read; the data is cast to FocusMode.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                FocusMode result = (FocusMode)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setFocusTarget(@NonNull PointF focusTarget, @Nullable CompletionCallback callback){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FocusTarget")
                .build();

        // The PointF target is written as given, with no bounds check in this method.
        sdkCache.setValue(key, focusTarget, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getFocusTarget(@NonNull CompletionCallbackWith<PointF> callback){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FocusTarget")
                .build();

        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                PointF result = (PointF)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setFocusAssistantSettings(FocusAssistantSettings focusAssistantSettings, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FocusAssistantSettings")
                .build();

        // The settings object is written as given; the parameter carries no non-null annotation.
        sdkCache.setValue(key, focusAssistantSettings, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getFocusAssistantSettings(@NonNull CompletionCallbackWithTwoParam<Boolean, Boolean> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FocusAssistantSettings")
                .build();
        // Cache-only read of the stored FocusAssistantSettings, split into two booleans: the first
        // is the MF enable flag and the second the AF enable flag. A missing entry posts
        // PARAMETERS_GET_FAILED through the two-parameter failure call.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null == value || value.getData() == null)
            MainThreadDispatcher.postFailureWithTwoParams(callback, DJICameraError.PARAMETERS_GET_FAILED);
        else
        {
            FocusAssistantSettings result = (FocusAssistantSettings)value.getData();
            MainThreadDispatcher.postSuccessWithTwoParams(callback, result.isEnabledMF(), result.isEnabledAF());
        }
    }

    @Override
    public void getFocusRingValueUpperBound(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FocusRingValueUpperBound")
                .build();

        // Asynchronous read of the focus ring upper bound, cast to Integer.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Integer result = (Integer)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setFocusRingValue(int value, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FocusRingValue")
                .build();

        // The ring value is written as given; it is not compared with the upper bound here.
        sdkCache.setValue(key, value, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getFocusRingValue(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FocusRingValue")
                .build();

        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Integer result = (Integer)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getOpticalZoomSpec(@NonNull CompletionCallbackWith<OpticalZoomSpec> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("OpticalZoomSpec")
                .build();

        // Asynchronous read; the data is cast to OpticalZoomSpec.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                OpticalZoomSpec result = (OpticalZoomSpec)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setOpticalZoomFocalLength(int focalLength, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("OpticalZoomFocalLength")
                .build();

        // The focal length is written as given, with no check against the zoom spec here.
        sdkCache.setValue(key, focalLength, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getOpticalZoomFocalLength(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("OpticalZoomFocalLength")
                .build();

        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Integer result = (Integer)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setSSDVideoResolutionAndFrameRate(@NonNull ResolutionAndFrameRate param, CompletionCallback callback){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("SSDVideoResolutionAndFrameRate")
                .build();

        // Same direct write as the main video resolution, but under the SSD key.
        sdkCache.setValue(key, param, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getSSDVideoResolutionAndFrameRate(@NonNull CompletionCallbackWith<ResolutionAndFrameRate> callback){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("SSDVideoResolutionAndFrameRate")
                .build();

        // Cache-only read that fails with PARAMETERS_GET_FAILED when nothing is cached.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (ResolutionAndFrameRate)value.getData());
        }
    }

    @Override
    public void setSSDVideoDigitalFilter(@NonNull SSDVideoDigitalFilter param, CompletionCallback callback){
        // Filter enum written through setParamValue.
        setParamValue(param, "SSDVideoDigitalFilter", callback);
    }

    @Override
    public void getSSDVideoDigitalFilter(@NonNull CompletionCallbackWith<SSDVideoDigitalFilter> callback){
        getParamValue("SSDVideoDigitalFilter", callback);
    }

    @Override
    public void setThermalContrast(int contrast, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalContrast")
                .build();

        // Thermal contrast written as a boxed int with no range check here.
        sdkCache.setValue(key, contrast, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getThermalContrast(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalContrast")
                .build();

        // Asynchronous read, cast to Integer.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Integer result = (Integer)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setThermalROI(@NonNull ThermalROI roi, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalROI")
                .build();

        // The ROI enum is written directly through setValue.
        sdkCache.setValue(key, roi, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getThermalROI(@NonNull CompletionCallbackWith<ThermalROI> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalROI")
                .build();

        // Cache-only read cast to ThermalROI.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (ThermalROI)value.getData());
        }
    }

    @Override
    public void setThermalPalette(@NonNull ThermalPalette param, CompletionCallback callback){
        // Palette written through setParamValue; the matching getter reads only the cache.
        setParamValue(param, "ThermalPalette", callback);
    }

    @Override
    public void getThermalPalette(@NonNull CompletionCallbackWith<ThermalPalette> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalPalette")
                .build();

        // Cache-only read; a missing entry posts PARAMETERS_GET_FAILED.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (ThermalPalette)value.getData());
        }
    }

    @Override
    public void setThermalScene(@NonNull ThermalScene param, CompletionCallback callback){
        // Scene enum written through setParamValue.
        setParamValue(param, "ThermalScene", callback);
    }

    @Override
    public void getThermalScene(@NonNull CompletionCallbackWith<ThermalScene> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalScene")
                .build();

        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (ThermalScene)value.getData());
        }
    }

    @Override
    public void setThermalDDE(int param, CompletionCallback callback){
        // Written as given through setParamValue; the getter reads asynchronously.
        setParamValue(param, "ThermalDDE", callback);
    }

    @Override
    public void getThermalDDE(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalDDE")
                .build();

        // Asynchronous read cast to Integer; ACE, SSO and brightness below follow the same shape.
        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Integer result = (Integer)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setThermalACE(int param, CompletionCallback callback){
        setParamValue(param, "ThermalACE", callback);
    }

    @Override
    public void getThermalACE(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalACE")
                .build();

        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Integer result = (Integer)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setThermalSSO(int param, CompletionCallback callback){
        setParamValue(param, "ThermalSSO", callback);
    }

    @Override
    public void getThermalSSO(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalSSO")
                .build();

        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Integer result = (Integer)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setThermalBrightness(int param, CompletionCallback callback){
        setParamValue(param, "ThermalBrightness", callback);
    }

    @Override
    public void getThermalBrightness(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalBrightness")
                .build();

        sdkCache.getValue(key, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                Integer result = (Integer)value.getData();
                MainThreadDispatcher.postSuccess(callback, result);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void setThermalIsothermEnabled(boolean param, CompletionCallback callback){
        // Isotherm enable flag written through setParamValue; the getter is a cache-only read.
        setParamValue(param, "ThermalIsothermEnabled", callback);
    }

    @Override
    public void getThermalIsothermEnabled(@NonNull CompletionCallbackWith<Boolean> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalIsothermEnabled")
                .build();

        // Cache-only read cast to Boolean.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (Boolean)value.getData());
        }
    }

    @Override
    public void setThermalIsothermUnit(@NonNull ThermalIsothermUnit param, CompletionCallback callback){
        setParamValue(param, "ThermalIsothermUnit", callback);
    }

    @Override
    public void getThermalIsothermUnit(@NonNull CompletionCallbackWith<ThermalIsothermUnit> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalIsothermUnit")
                .build();

        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (ThermalIsothermUnit)value.getData());
        }
    }

    @Override
    public void setThermalIsothermUpperValue(int param, CompletionCallback callback){
        // Upper, middle and lower isotherm values are written independently, and no ordering
        // between them is enforced in this class.
        setParamValue(param, "ThermalIsothermUpperValue", callback);
    }

    @Override
    public void getThermalIsothermUpperValue(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalIsothermUpperValue")
                .build();

        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (Integer)value.getData());
        }
    }

    @Override
    public void setThermalIsothermMiddleValue(int param, CompletionCallback callback){
        setParamValue(param, "ThermalIsothermMiddleValue", callback);
    }

    @Override
    public void getThermalIsothermMiddleValue(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalIsothermMiddleValue")
                .build();

        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (Integer)value.getData());
        }
    }

    @Override
    public void setThermalIsothermLowerValue(int param, CompletionCallback callback){
        setParamValue(param, "ThermalIsothermLowerValue", callback);
    }

    @Override
    public void getThermalIsothermLowerValue(@NonNull CompletionCallbackWith<Integer> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalIsothermLowerValue")
                .build();

        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (Integer)value.getData());
        }
    }

    @Override
    public void setThermalDigitalZoomFactor(@NonNull ThermalDigitalZoomFactor param, CompletionCallback callback){
        // Zoom factor enum written through setParamValue; the getter reads only the cache.
        setParamValue(param, "ThermalDigitalZoomFactor", callback);
    }

    @Override
    public void getThermalDigitalZoomFactor(@NonNull CompletionCallbackWith<ThermalDigitalZoomFactor> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalDigitalZoomFactor")
                .build();

        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (ThermalDigitalZoomFactor)value.getData());
        }
    }

    @Override
    public void setThermalGainMode(@NonNull ThermalGainMode param, CompletionCallback callback){
        // Gain mode written through setParamValue; the getter reads only the cache.
        setParamValue(param, "ThermalGainMode", callback);
    }

    @Override
    public void getThermalGainMode(@NonNull CompletionCallbackWith<ThermalGainMode> callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalGainMode")
                .build();

        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);

        if(null == value || null == value.getData()){
            MainThreadDispatcher.postFailure(callback, DJICameraError.PARAMETERS_GET_FAILED);
        }else{
            MainThreadDispatcher.postSuccess(callback, (ThermalGainMode)value.getData());
        }
    }

    @Override
    public void getThermalProfile(@NonNull CompletionCallbackWith<ThermalProfile> callback){
        // Asynchronous read of the thermal profile through getValue.
        getParamAsync("ThermalProfile", callback);
    }

    @Override
    public void setThermalFFCMode(@NonNull ThermalFFCMode param, CompletionCallback callback){
        // Gated on the cached ThermalIsFFCModeSupported flag. When it is missing or false, the
        // callback gets COMMON_UNSUPPORTED and nothing is written.
        if(isThermalFFCModeSupported()){
            setParamValue(param, "ThermalFFCMode", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void getThermalFFCMode(@NonNull CompletionCallbackWith<ThermalFFCMode> callback){
        if(isThermalFFCModeSupported()){
            // Cache-only read, reached only when FFC mode is supported.
            getParamValue("ThermalFFCMode", callback);
        }else{
            MainThreadDispatcher.postFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalSpotMeteringTargetPoint(@NonNull PointF point, CompletionCallback callback){
        // Gated on overall temperature metering support, read from the prebuilt key; without it
        // the callback gets COMMON_UNSUPPORTED.
        if(isThermalOverallTemperatureMeterSupported()){
            setParamValue(point, "ThermalSpotMeteringTargetPoint", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void getThermalSpotMeteringTargetPoint(@NonNull CompletionCallbackWith<PointF> callback){
        if(isThermalOverallTemperatureMeterSupported()){
            getParamAsync("ThermalSpotMeteringTargetPoint", callback);
        }else{
            MainThreadDispatcher.postFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalMeteringArea(@NonNull RectF area, CompletionCallback callback){
        if(isThermalOverallTemperatureMeterSupported()){
            // The RectF area is written as given when metering is supported, with no bounds check
            // here.
            setParamValue(area, "ThermalMeteringArea", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void getThermalMeteringArea(@NonNull CompletionCallbackWith<RectF> callback){
        if(isThermalOverallTemperatureMeterSupported()){
            getParamAsync("ThermalMeteringArea", callback);
        }else{
            MainThreadDispatcher.postFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalCustomExternalSceneSettingsProfile(@NonNull ThermalCustomExternalSceneSettingsProfile param, CompletionCallback callback){
        // Same support gate; the profile enum is written as given.
        if(isThermalOverallTemperatureMeterSupported()){
            setParamValue(param, "ThermalCustomExternalSceneSettingsProfile", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void getThermalCustomExternalSceneSettingsProfile(@NonNull CompletionCallbackWith<ThermalCustomExternalSceneSettingsProfile> callback){
        if(isThermalOverallTemperatureMeterSupported()){
            getParamAsync("ThermalCustomExternalSceneSettingsProfile", callback);
        }else{
            MainThreadDispatcher.postFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalAtmosphericTemperature(float param, CompletionCallback callback){
        if(isThermalOverallTemperatureMeterSupported()){
            // The value is written as given. The external-scene listener, by contrast, receives
            // pushed values already divided by 100.
            setParamValue(param, "ThermalAtmosphericTemperature", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalAtmosphericTransmissionCoefficient(float param, CompletionCallback callback){
        if(isThermalOverallTemperatureMeterSupported()){
            setParamValue(param, "ThermalAtmosphericTransmissionCoefficient", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalBackgroundTemperature(float param, CompletionCallback callback){
        if(isThermalOverallTemperatureMeterSupported()){
            setParamValue(param, "ThermalBackgroundTemperature", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalSceneEmissivity(float param, CompletionCallback callback){
        if(isThermalOverallTemperatureMeterSupported()){
            // Same gated float write as the atmospheric temperature; the window setters below
            // repeat it with their own keys.
            setParamValue(param, "ThermalSceneEmissivity", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalWindowReflection(float param, CompletionCallback callback){
        if(isThermalOverallTemperatureMeterSupported()){
            setParamValue(param, "ThermalWindowReflection", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalWindowReflectedTemperature(float param, CompletionCallback callback){
        if(isThermalOverallTemperatureMeterSupported()){
            setParamValue(param, "ThermalWindowReflectedTemperature", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalWindowTemperature(float param, CompletionCallback callback){
        if(isThermalOverallTemperatureMeterSupported()){
            setParamValue(param, "ThermalWindowTemperature", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalWindowTransmissionCoefficient(float param, CompletionCallback callback){
        if(isThermalOverallTemperatureMeterSupported()){
            setParamValue(param, "ThermalWindowTransmissionCoefficient", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setThermalMeasurementMode(@NonNull ThermalMeasurementMode param, CompletionCallback callback){
        // AREA_METERING needs overall metering support. SPOT_METERING and DISABLED are written
        // without any check. Any other value, including null since equals then returns false, gets
        // COMMON_PARAM_ILLEGAL.
        if(ThermalMeasurementMode.AREA_METERING.equals(param)){
            if(isThermalOverallTemperatureMeterSupported()){
                setParamValue(param, "ThermalMeasurementMode", callback);
            }else{
                MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
            }
        }else if(ThermalMeasurementMode.SPOT_METERING.equals(param) || ThermalMeasurementMode.DISABLED.equals(param)){
            setParamValue(param, "ThermalMeasurementMode", callback);
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_PARAM_ILLEGAL);
        }
    }

    @Override
    public void getThermalMeasurementMode(@NonNull CompletionCallbackWith<ThermalMeasurementMode> callback){
        // The getter is gated on overall metering support even though SPOT_METERING can be set
        // without it, so a camera without that support gets COMMON_UNSUPPORTED here.
        if(isThermalOverallTemperatureMeterSupported()){
            getParamAsync("ThermalMeasurementMode", callback);
        }else{
            MainThreadDispatcher.postFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setShootPhotoMode(@NonNull ShootPhotoMode shootPhotoMode, @Nullable CompletionCallback callback)
    {
        // Shoot mode enum written through setParamValue; the callback may be null.
        setParamValue(shootPhotoMode, "ShootPhotoMode", callback);
    }

    @Override
    public void getShootPhotoMode(@NonNull CompletionCallbackWith<ShootPhotoMode> callback){
        getParamValue("ShootPhotoMode", callback);
    }

    @Override
    public void formatSDCard(CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FormatSDCard")
                .build();
        // Actions use performAction instead of setValue; the outcome is reported the same way, as
        // a null error on success.
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void startShootPhoto(CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("StartShootPhoto")
                .build();
        // Completion reports only whether the action succeeded. Photo progress arrives through the
        // system-state callback's shooting flags.
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void stopShootPhoto(CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("StopShootPhoto")
                .build();
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void startRecordVideo(CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("StartRecordVideo")
                .build();
        // Completion reports only the action result. The recording state itself arrives through
        // the system-state callback, where STARTING or START count as recording.
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void stopRecordVideo(CompletionCallback callback) {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("StopRecordVideo")
                .build();
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void restoreFactorySettings(CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("restoreFactorySettings")
                .build();
        // Same action pattern, with no arguments beyond the callback.
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void saveSettingsToProfile(@NonNull final CustomSettingsProfile param, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("SaveSettingsToProfile")
                .build();
        // The profile follows the callback as an extra action argument.
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
                public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        }, param);
    }

    @Override
    public void loadSettingsFromProfile(@NonNull final CustomSettingsProfile param, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("LoadSettingsFromProfile")
                .build();
        // Loads with the profile as the extra action argument, mirroring saveSettingsToProfile.
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        }, param);
    }

    @Override
    public void startContinuousOpticalZoom(@NonNull ZoomDirection direction, @NonNull ZoomSpeed speed, CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("StartContinuousOpticalZoom")
                .build();
        // Direction and speed follow the callback as action arguments, in that order.
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        }, direction, speed);
    }

    @Override
    public void stopContinuousOpticalZoom(CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("StopContinuousOpticalZoom")
                .build();
        // Stops the zoom with no arguments beyond the callback.
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void formatSSD(CompletionCallback callback){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("FormatSSD")
                .build();
        // isSSDSupported is not consulted before the action.
        sdkCache.performAction(key, new DJIActionCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    @Override
    public void triggerThermalFFC(CompletionCallback callback){
        // Gated on FFC support like setThermalFFCMode; without it no action is performed.
        if(isThermalFFCModeSupported()){
            DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                    .component(componentName)
                    .index(index)
                    .paramKey("TriggerThermalFFC")
                    .build();
            sdkCache.performAction(key, new DJIActionCallback() {
                @Override
                public void onSuccess() {
                    MainThreadDispatcher.postCompletionFailure(callback, null);
                }

                @Override
                public void onFails(DJIError djiError) {
                    MainThreadDispatcher.postCompletionFailure(callback, djiError);
                }
            });
        }else{
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void setHDLiveViewEnabled(boolean enabled, CompletionCallback callback){
        setParamValue(enabled, "HDLiveViewEnabled", callback);
    }

    @Override
    public void getHDLiveViewEnabled(@NonNull CompletionCallbackWith<Boolean> callback){
        // Asynchronous read of the HD live-view flag.
        getParamAsync("HDLiveViewEnabled", callback);
    }

    @Override
    public void setLEDAutoTurnOffEnabled(boolean enabled, CompletionCallback callback){
        setParamValue(enabled, "LEDAutoTurnOffEnabled", callback);
    }

    @Override
    public void getLEDAutoTurnOffEnabled(@NonNull CompletionCallbackWith<Boolean> callback){
        getParamValue("LEDAutoTurnOffEnabled", callback);
    }

    @Override
    public void setOrientation(@NonNull Orientation orientation, CompletionCallback callback){
        setParamValue(orientation, "Orientation", callback);
    }

    @Override
    public void getOrientation(@NonNull CompletionCallbackWith<Orientation> callback){
        getParamAsync("Orientation", callback);
    }

    @Override
    public void setVideoFileCompressionStandard(@NonNull VideoFileCompressionStandard standard, CompletionCallback callback){
        setParamValue(standard, "VideoFileCompressionStandard", callback);
    }

    @Override
    public void getVideoFileCompressionStandard(@NonNull CompletionCallbackWith<VideoFileCompressionStandard> callback){
        getParamValue("VideoFileCompressionStandard", callback);
    }

    @Override
    public void setTapZoomEnabled(boolean enabled, CompletionCallback callback){
        setParamValue(enabled, "TapZoomEnabled", callback);
    }

    @Override
    public void getTapZoomEnabled(@NonNull CompletionCallbackWith<Boolean> callback){
        getParamAsync("TapZoomEnabled", callback);
    }

    @Override
    public void tapZoomAtTarget(@NonNull PointF pointF, @Nullable CompletionCallback callback){
        // Tap zoom is issued as a value write, not an action: the target point goes to setValue
        // under TapZoomAtTarget.
        setParamValue(pointF, "TapZoomAtTarget", callback);
    }

    @Override
    public void setTapZoomMultiplier(int multiplier, CompletionCallback callback){
        // The multiplier is written as given, with no range check here.
        setParamValue(multiplier, "TapZoomMultiplier", callback);
    }

    @Override
    public void getTapZoomMultiplier(@NonNull CompletionCallbackWith<Integer> callback){
        getParamAsync("TapZoomMultiplier", callback);
    }

    @Override
    public void setDefogEnabled(boolean enabled, CompletionCallback callback){
        setParamValue(enabled, "DefogEnabled", callback);
    }

    @Override
    public void getDefogEnabled(@NonNull CompletionCallbackWith<Boolean> callback){
        getParamAsync("DefogEnabled", callback);
    }

    @Override
    public void setPhotoRAWBurstCount(@NonNull PhotoBurstCount param, CompletionCallback callback){
        // Sets the RAW burst count. The SSD state later reports the running count through
        // burstPhotoShootCount from raw pushes.
        setParamValue(param, "PhotoRAWBurstCount", callback);
    }

    @Override
    public void getPhotoRAWBurstCount(@NonNull CompletionCallbackWith<PhotoBurstCount> callback){
        getParamValue("PhotoRAWBurstCount", callback);
    }

    @Override
    public void activateSSDVideoLicense(@NonNull CameraSSDVideoLicense license, CompletionCallback callback){
        // Activation is a write under ActivateSSDVideoLicense; getSSDVideoLicense reads that same
        // key from the cache.
        setParamValue(license, "ActivateSSDVideoLicense", callback);
    }

    @Override
    public void getSSDVideoLicense(@NonNull CompletionCallbackWith<CameraSSDVideoLicense> callback){
        // Cache-only read of the license stored under the activation key.
        getParamValue("ActivateSSDVideoLicense", callback);
    }

    @Override
    public void setSSDVideoRecordingEnabled(boolean enabled, CompletionCallback callback){
        setParamValue(enabled, "SSDVideoRecordingEnabled", callback);
    }

    @Override
    public void getSSDVideoRecordingEnabled(@NonNull CompletionCallbackWith<Boolean> callback){
        getParamValue("SSDVideoRecordingEnabled", callback);
    }

    @Override
    public void setPhotoPanoramaMode(@NonNull PhotoPanoramaMode panoramaMode, @Nullable CompletionCallback callback){
        setParamValue(panoramaMode, "PhotoPanoramaMode", callback);
    }

    @Override
    public void getPhotoPanoramaMode(@NonNull CompletionCallbackWith<PhotoPanoramaMode> callback){
        getParamValue("PhotoPanoramaMode", callback);
    }

    @Override
    public void setMediaFileCustomInformation(String customInformation, @Nullable CompletionCallback callback){
        // The string goes to the cache under CUSTOM_INFORMATION without any check in this method.
        setParamValue(customInformation, "CUSTOM_INFORMATION", callback);
    }

    @Override
    public void getMediaFileCustomInformation(@NonNull CompletionCallbackWith<String> callback){
        getParamAsync("CUSTOM_INFORMATION", callback);
    }

    @Override
    public void setIRFilterEnabled(boolean enabled, CompletionCallback callback){
        // The enable flag is written under the cache parameter IRCEnable.
        setParamValue(enabled, "IRCEnable", callback);
    }

    @Override
    public void getIRFilterEnabled(@NonNull CompletionCallbackWith<Boolean> callback){
        getParamAsync("IRCEnable", callback);
    }

    @Override
    public boolean isPlaybackSupported() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("isPlaybackSupported")
                .build();
        // Synchronous check in which a missing entry or null data reads as false;
        // getPlaybackManager reads the same key but returns null in that case.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    @Override
    public void getOpticalZoomFactor(@NonNull CompletionCallbackWith<Float> callback){
        // Cache-only read under the parameter OpticalZoomScale.
        getParamValue("OpticalZoomScale", callback);
    }

    @Override
    public boolean isMediaDownloadModeSupported() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("IsMediaDownloadModeSupported")
                .build();
        // Reads the same key that getMediaManager uses to decide whether to build a manager.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    @Override
    public boolean isAudioRecordingSupported() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("IsAudioRecordingSupported")
                .build();
        // Same cached-boolean pattern: a missing entry or null data is false, and data that is not
        // a Boolean would fail the cast.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    @Override
    public boolean isAdjustableApertureSupported() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("IsAdjustableApertureSupported")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    @Override
    public boolean isInterchangeableLensSupported() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("IsInterchangeableLensSupported")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    @Override
    public boolean isAdjustableFocalPointSupported() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("IsAdjustableFocalPointSupported")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    @Override
    public boolean isOpticalZoomSupported() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("IsOpticalZoomSupported")
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    @Override
    public boolean isTimeLapseSupported() {
        // Uses the prebuilt key, so it relies on setComponentIndex having run; the recording-name
        // handler calls it for each time-lapse JPEG push.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(timeLapseSupportedKey);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    @Override
    public boolean isDigitalZoomSupported() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("IsDigitalZoomSupported")
                .build();
        // Builds its key on each call; a missing entry reads as false.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    @Override
    public boolean isPhotoQuickViewSupported() {
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("IsPhotoQuickViewSupported")
                .build();
        DJISDKCacheParamValue value =  sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    private boolean isThermalFFCModeSupported(){
        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("ThermalIsFFCModeSupported")
                .build();
        // Private gate for the FFC mode getter, setter and trigger; a missing entry counts as
        // unsupported.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(key);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    private boolean isThermalOverallTemperatureMeterSupported(){
        // Gate for the area and scene parts of the thermal handler and for the metering-area,
        // spot-point, scene-profile, scene-value and measurement-mode calls.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(thermalOverallMeterSupportedKey);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    @Override
    public boolean isThermalCamera(){
        // The thermal push handler checks this first, so thermal pushes are ignored until the
        // cache reports a thermal camera.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(thermalCameraKey);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    private boolean isMediaDownModeMapSupported(){
        // True only when the cache holds true; decides whether protocol mode 2 is reported as
        // MEDIA_DOWNLOAD.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(mediaDownModeMapKey);
        if(null != value && null != value.getData()){
            return (boolean)value.getData();
        }
        return false;
    }

    private boolean isFC550Camera() {
        // Compares the tracked cameraType field, which the state-info handler updates, rather than
        // the type of any single push.
        return cameraType == DataCameraGetPushStateInfo.CameraType.DJICameraTypeFC550;
    }

    private boolean isExposureModeAdjustable() {
        boolean isAdjustable = false;
        // Reads the exposure mode for this sender from the shot-params singleton. On an FC550 both
        // P and A count as adjustable; on any other type only P does.
        DataCameraSetExposureMode.ExposureMode exposureMode = DataCameraGetPushShotParams.getInstance().getExposureMode(getCameraSenderId());
        if (isFC550Camera()) {
            if (exposureMode == DataCameraSetExposureMode.ExposureMode.P || exposureMode == DataCameraSetExposureMode.ExposureMode.A) {
                isAdjustable = true;
            }
        } else {
            if (exposureMode == DataCameraSetExposureMode.ExposureMode.P) {
                isAdjustable = true;
            }

        }

        return isAdjustable;
    }

    @Override
    public boolean isConnected() {
        // Connected means the component manager reports a camera type other than None for this
        // index.
        return !DJIComponentManager.getInstance().getCameraComponentType(index).equals(DJIComponentManager.CameraComponentType.None);
    }

    private DJIError validateShootParams() {
        // In RECORD mode, a pushed video format above 10 or a frame-rate code of 7 or more yields
        // INVALID_PARAMETERS. In TAKEPHOTO mode, the APP_FULLVIEW photo type does. Example: RECORD
        // with format 10 and fps 6 passes, but format 11 fails.
        DataCameraGetMode.MODE mode = DataCameraGetPushStateInfo.getInstance().getMode(getCameraSenderId());
        if (mode == DataCameraGetMode.MODE.RECORD) {
            int videoFormat = DataCameraGetPushShotParams.getInstance().getVideoFormat();
            int videoFps = DataCameraGetPushShotParams.getInstance().getVideoFps();
            if ((videoFormat > 10) || (videoFps >= 7)) {
                return DJICameraError.INVALID_PARAMETERS;
            }
        }
        if (mode == DataCameraGetMode.MODE.TAKEPHOTO) {
            DataCameraSetPhoto.TYPE photoType = DataCameraGetPushShotParams.getInstance().getPhotoType(getCameraSenderId());
            if(photoType == DataCameraSetPhoto.TYPE.APP_FULLVIEW) {
                return DJICameraError.INVALID_PARAMETERS;
            }
        }

        // Null means no error was found, including for every mode other than RECORD and TAKEPHOTO.
        return null;
    }
    /**
     * Shared write helper. It builds the camera key for this index and parameter name and writes
     * the value; success posts the completion with a null error, and failure posts the cache's
     * error.
     */
    private void setParamValue(Object value, String key, final CompletionCallback callback){
        DJISDKCacheKey camKey = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey(key)
                .build();
        sdkCache.setValue(camKey, value, new DJISetCallback() {
            @Override
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }
            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postCompletionFailure(callback, djiError);
            }
        });
    }

    /**
     * Defaults the failure error to PARAMETERS_GET_FAILED.
     */
    private <T> Object getParamValue(String key, final CompletionCallbackWith<T> callback){
        return getParamValue(key, callback, DJICameraError.PARAMETERS_GET_FAILED);
    }

    /**
     * Synchronous cached read. With no entry or null data, the callback receives the given error
     * and null is returned. Otherwise the data is cast to T, posted, and also returned to the
     * caller.
     */
    private <T> Object getParamValue(String key, final CompletionCallbackWith<T> callback, DJICameraError djiCameraError){
        DJISDKCacheKey camKey = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey(key)
                .build();
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(camKey);
        if(null == value || value.getData() == null) {
            MainThreadDispatcher.postFailure(callback,
                    djiCameraError);
            return null;
        }

        // The cast to T is unchecked, so a stored value of another type surfaces only where the
        // callback uses it.
        MainThreadDispatcher.postSuccess(callback, (T) value.getData());
        return value.getData();
    }

    /**
     * Asynchronous read through getValue. The cast to T is unchecked, and null data is posted as a
     * null result.
     */
    private <T> void getParamAsync(String key, final CompletionCallbackWith<T> callback){
        DJISDKCacheKey camKey = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey(key)
                .build();
        sdkCache.getValue(camKey, new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                MainThreadDispatcher.postSuccess(callback, (T)value.getData());
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getSerialNumber(@NonNull CompletionCallbackWith<String> callback){
        // Reads this camera's key.
        sdkCache.getValue(KeyHelper.getCameraKey(index, "SerialNumber"), new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                if(value != null && value.getData() != null){
                    String serialNumber = (String)value.getData();
                    MainThreadDispatcher.postSuccess(callback, serialNumber);
                }
            }

            @Override
            public void onFails(DJIError djiError) {
                MainThreadDispatcher.postFailure(callback, djiError);
            }
        });
    }

    @Override
    public void getSSDVideoLicenses(@NonNull CompletionCallbackWith<CameraSSDVideoLicense[]> callback){
        // Asynchronous read; the data is cast to a CameraSSDVideoLicense array.
        getParamAsync("SSDVideoLicenses", callback);
    }

    @Override
    public boolean isSSDSupported(){
        // Gate for the raw-params handler and for setSSDStateCallback; it uses the prebuilt key,
        // so it reads false-equivalent data until that key exists and is cached.
        DJISDKCacheParamValue value = sdkCache.getAvailableValue(ssdSupportedKey);
        if(null == value || null == value.getData()){
            return false;
        }
        return (boolean)value.getData();
    }

    @Override
    public boolean isTapZoomSupported(){

        DJISDKCacheKey key = new DJISDKCacheKey.Builder()
                .component(componentName)
                .index(index)
                .paramKey("isTapZoomSupported")
                .build();

        // Builds its key on each call; a missing entry or null data reads as false.
        DJISDKCacheParamValue value =  sdkCache.getAvailableValue(key);
        if(null != value && value.getData() != null)
            return (boolean)value.getData();
        return false;
    }

    private int getCameraSenderId() {
        // Pushes and swapValidData work with this sender id, which IndexUtil.toSenderId derives
        // from the component index.
        return IndexUtil.toSenderId(index);
    }

    /**
     * Pushes carry the sender id, so the comparison is against getCameraSenderId rather than
     * index.
     */
    private boolean isSameCameraIndex(int pushSenderId) {
        return (pushSenderId == getCameraSenderId());
    }

    /**
     * Vision stabilization methods **
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void setVisionStabilizationEnabled(boolean enabled, @Nullable CompletionCallback callback) {
        // The write passes a null set callback, so its own outcome is not reported. Completion
        // comes from awaitStabilizationState, which waits for a stabilization push showing the
        // requested state.
        DJISDKCache.getInstance().setValue(KeyHelper.getCameraKey(index, "stabilization"), enabled, null);
        awaitStabilizationState(enabled, callback);
    }

    @Override
    public void getVisionStabilizationEnabled(@NonNull CompletionCallbackWith<Boolean> callback) {
        // Reads the cached "stabilization" value asynchronously, not the pushed stabilizationState
        // field.
        getParamAsync("stabilization", callback);
    }

    /**
     * If the last pushed state already matches the request, success is posted at once. Otherwise
     * the callback is added to the matching tester, the tester is stored in BaseComponent's shared
     * map under its key holder, and BaseComponent.startCounting starts on it. The stabilization
     * push handler completes and removes the tester once a later push matches.
     */
    private void awaitStabilizationState(boolean enable, CompletionCallback callback) {
        if (enable) {
            // Verify reads stabilizationState, so the result depends on the most recent
            // stabilization push received.
            if (!enableStabilizationTester.Verify()) {
                enableStabilizationTester.addCallback(callback);
                BaseComponent.getCompletionCallbackHashMap().put(enableStabilizationKeyHolder, enableStabilizationTester);
                BaseComponent.startCounting(BaseComponent.getCompletionCallbackHashMap().get(enableStabilizationKeyHolder));
            } else {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }
        } else {
            // The disable path mirrors the enable path, with a tester that waits for an inactive
            // state.
            if (!disableStabilizationTester.Verify()) {
                disableStabilizationTester.addCallback(callback);
                BaseComponent.getCompletionCallbackHashMap().put(disableStabilizationKeyHolder, disableStabilizationTester);
                BaseComponent.startCounting(BaseComponent.getCompletionCallbackHashMap().get(disableStabilizationKeyHolder));
            } else {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }
        }
    }

    /**
     * Updates the shared stabilization state from every push, whatever its sender, then checks
     * each pending tester. A tester that now verifies gets a success post to its
     * completionCallback, is removed from the shared map, and is passed to
     * BaseComponent.removeMessages(0, tester). A tester that does not verify yet stays pending.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataEyeGetPushStabilizationState pushInfo) {
        // Active and paused are written before the testers are checked, so Verify sees this push's
        // values.
        stabilizationState.setActive(pushInfo.getStateIsTurnOn());
        stabilizationState.setPaused(pushInfo.getStateIsPaused());
        // The pause reason is mapped by its numeric value through StabilizationPauseReason.find.
        stabilizationState.setPauseReason(StabilizationState.StabilizationPauseReason.find(pushInfo.getPauseReason().value()));

        // Both directions are checked on every push, but at most one can verify, since enable
        // waits for active and disable for inactive.
        if (BaseComponent.getCompletionCallbackHashMap().containsKey(enableStabilizationKeyHolder)) {
            CompletionTester tester = BaseComponent.getCompletionCallbackHashMap().get(enableStabilizationKeyHolder);
            if (tester.Verify()) {
                MainThreadDispatcher.postCompletionFailure(tester.completionCallback, null);
                BaseComponent.getCompletionCallbackHashMap().remove(enableStabilizationKeyHolder);
                BaseComponent.removeMessages(0, tester);
            }
        }

        // The disable entry exists only while a disable request is still waiting.
        if (BaseComponent.getCompletionCallbackHashMap().containsKey(disableStabilizationKeyHolder)) {
            CompletionTester tester = BaseComponent.getCompletionCallbackHashMap().get(disableStabilizationKeyHolder);
            if (tester.Verify()) {
                MainThreadDispatcher.postCompletionFailure(tester.completionCallback, null);
                BaseComponent.getCompletionCallbackHashMap().remove(disableStabilizationKeyHolder);
                BaseComponent.removeMessages(0, tester);
            }
        }
    }
}
