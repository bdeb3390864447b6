// Part of the aircraft stand-in (see SimulatedAircraft): the camera of one index. It stands in for
// the camera device: it keeps its settings, SD card (and SSD) and files, shoots, records, formats
// and zooms over simulated time, measures a simulated thermal scene, and reports each change as the
// camera pushes and as the Camera keys.
package simulator;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import dji.common.camera.CameraSSDVideoLicense;
import dji.common.camera.FocusAssistantSettings;
import dji.common.camera.PhotoTimeLapseSettings;
import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SSDCapacity;
import dji.common.camera.SSDOperationState;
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
import dji.common.camera.SettingsDefinitions.WhiteBalancePreset;
import dji.common.camera.SettingsDefinitions.ZoomDirection;
import dji.common.camera.SettingsDefinitions.ZoomSpeed;
import dji.common.camera.ThermalMeasurementMode;
import dji.common.camera.WhiteBalance;
import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.midware.callback.DataCallback;
import dji.midware.component.DJIComponentManager.CameraComponentType;
import dji.midware.data.config.P3.Ccode;
import dji.midware.data.manager.P3.DataBase;
import dji.midware.data.model.P3.DataCameraGetMode;
import dji.midware.data.model.P3.DataCameraGetPreviewImage;
import dji.midware.data.model.P3.DataCameraGetPushRawParams;
import dji.midware.data.model.P3.DataCameraGetPushRecordingName;
import dji.midware.data.model.P3.DataCameraGetPushShotInfo;
import dji.midware.data.model.P3.DataCameraGetPushShotParams;
import dji.midware.data.model.P3.DataCameraGetPushStateInfo;
import dji.midware.data.model.P3.DataCameraGetPushTauParam;
import dji.midware.data.model.P3.DataCameraGetStateInfo;
import dji.midware.data.model.P3.DataCameraSetExposureMode;
import dji.midware.data.model.P3.DataCameraSetPhoto;
import dji.midware.data.model.P3.DataCameraTauParamThermometricEnable.ThermometricType;
import dji.midware.data.model.P3.DataEyeGetPushPseudoCameraParams;
import dji.midware.data.model.P3.DataEyeGetPushPseudoCameraParams.PseudoCameraMissionState;
import dji.midware.data.model.P3.DataEyeGetPushPseudoCameraParams.PseudoCameraMode;
import dji.midware.data.model.P3.DataEyeGetPushStabilizationState;
import dji.midware.util.IndexUtil;
import dji.sdk.camera.MediaFile.MediaType;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJISetCallback;

/**
 * A simulated camera. Its kind follows its camera type ({@link #featuresOf}): thermal cameras
 * (TAU640 with the radiometric area meter, TAU336), SSD cameras (X5S, X5R), zoom cameras, cameras
 * with a time-lapse (P4P, FoldingDrone, whose pushes are of version 4), cameras whose media
 * download mode is the playback code (Spark, FoldingDrone), and so on. The SD card holds
 * {@value #CARD_MB} MB; a photo takes {@value #PHOTO_MB} MB (a raw one {@value #RAW_MB}) and a
 * second of video {@value #VIDEO_MB_PER_SECOND} MB. Photos take {@value #SHOT_MILLIS} ms, a
 * recording second is a real second.
 */
public class SimulatedCamera extends SimulatedPart {

    public static final String FIRMWARE_VERSION = "01.05.0200";
    static final int CARD_MB = 16000;
    static final int PHOTO_MB = 8;
    static final int RAW_MB = 24;
    static final int VIDEO_MB_PER_SECOND = 12;
    static final int SSD_MB = 512000;
    static final long SHOT_MILLIS = 100;
    static final long RECORD_TICK_MILLIS = 1000;
    static final long ZOOM_TICK_MILLIS = 50;

    enum Feature {
        PLAYBACK, MEDIA_DOWNLOAD, MAP_DOWNLOAD_TO_PLAYBACK, AUDIO, APERTURE, LENS, FOCUS, OPTICAL_ZOOM, DIGITAL_ZOOM,
        TAP_ZOOM, TIME_LAPSE, QUICK_VIEW, THERMAL, AREA_METER, FFC, SSD, STABILIZATION, PSEUDO_CAMERA
    }

    /** Keys the camera only reports. */
    private static final String[] READ_ONLY = {"DisplayName", "FirmwareVersion", "SerialNumber", "LensInformation",
            "OpticalZoomSpec", "OpticalZoomScale", "FocusRingValueUpperBound", "ThermalProfile", "SSDVideoLicenses",
            "ShootPhotoChildRange", "IsRecording", "IsShootingSinglePhoto", "IsShootingIntervalPhoto",
            "IsStoringPhoto", "SDCardIsInserted", "SDCardIsFull", "SDCardAvailableCaptureCount",
            "SDCardAvailableRecordingTimeInSeconds", "CurrentVideoRecordingTimeInSeconds", "HasError"};

    private final CameraComponentType type;
    private final EnumSet<Feature> features;
    private final int senderId;
    /** The settings at the factory, and the profiles saved from the settings. */
    private final Map<String, Object> factory = new HashMap<>();
    private final Map<CustomSettingsProfile, Map<String, Object>> profiles = new EnumMap<>(CustomSettingsProfile.class);
    /** The stored files by index: media type and size in MB. */
    private final TreeMap<Integer, int[]> files = new TreeMap<>();

    private boolean sdCardInserted = true;
    private boolean formatting;
    private int freeMB = CARD_MB;
    private int nextFileIndex = 1;
    private DataCameraGetStateInfo.PhotoState photoState = DataCameraGetStateInfo.PhotoState.NO;
    private boolean storing;
    private boolean timePhotoing;
    private int timeParamsType;
    private boolean recording;
    private int recordingSeconds;
    private int rawBurstCount;
    private int ssdFreeMB = SSD_MB;
    private boolean ssdFormatting;
    private FocusStatus focusStatus = FocusStatus.IDLE;
    private boolean focusAssistantWorking;
    private boolean stabilizationOn;
    private PseudoCameraMissionState pseudoState = PseudoCameraMissionState.PSEUDO_CAMERA_MISSION_STATE_IDLE;
    private PseudoCameraMode pseudoMode = PseudoCameraMode.PSEUDO_CAMERA_MODE_NORMAL;
    private int pseudoCount;
    /** Count the runs of shooting, recording and zooming; a step of an older run stops. */
    private int shootRun;
    private int recordRun;
    private int zoomRun;

    public SimulatedCamera(SimulatedAircraft aircraft, int index, CameraComponentType type) {
        super(aircraft, "Camera", index);
        this.type = type;
        this.features = featuresOf(type);
        this.senderId = IndexUtil.toSenderId(index);
        reportIdentity();
        setFactorySettings();
        reportState();
    }

    static EnumSet<Feature> featuresOf(CameraComponentType type) {
        switch (type) {
            case P3:
                return EnumSet.of(Feature.PLAYBACK, Feature.MEDIA_DOWNLOAD);
            case P4:
            case X3:
                return EnumSet.of(Feature.PLAYBACK, Feature.MEDIA_DOWNLOAD, Feature.AUDIO);
            case P4P:
                return EnumSet.of(Feature.PLAYBACK, Feature.MEDIA_DOWNLOAD, Feature.AUDIO, Feature.APERTURE,
                        Feature.FOCUS, Feature.TIME_LAPSE, Feature.QUICK_VIEW, Feature.STABILIZATION);
            case Spark:
                return EnumSet.of(Feature.MEDIA_DOWNLOAD, Feature.MAP_DOWNLOAD_TO_PLAYBACK, Feature.QUICK_VIEW,
                        Feature.STABILIZATION, Feature.PSEUDO_CAMERA);
            case FoldingDrone:
                return EnumSet.of(Feature.MEDIA_DOWNLOAD, Feature.MAP_DOWNLOAD_TO_PLAYBACK, Feature.QUICK_VIEW,
                        Feature.TIME_LAPSE, Feature.DIGITAL_ZOOM, Feature.STABILIZATION, Feature.PSEUDO_CAMERA);
            case X4S:
                return EnumSet.of(Feature.PLAYBACK, Feature.MEDIA_DOWNLOAD, Feature.AUDIO, Feature.APERTURE,
                        Feature.FOCUS, Feature.QUICK_VIEW);
            case X5:
                return EnumSet.of(Feature.PLAYBACK, Feature.MEDIA_DOWNLOAD, Feature.AUDIO, Feature.APERTURE,
                        Feature.LENS, Feature.FOCUS);
            case X5R:
                return EnumSet.of(Feature.PLAYBACK, Feature.MEDIA_DOWNLOAD, Feature.AUDIO, Feature.APERTURE,
                        Feature.LENS, Feature.FOCUS, Feature.SSD);
            case X5S:
                return EnumSet.of(Feature.PLAYBACK, Feature.MEDIA_DOWNLOAD, Feature.AUDIO, Feature.APERTURE,
                        Feature.LENS, Feature.FOCUS, Feature.QUICK_VIEW, Feature.SSD);
            case Z3:
                return EnumSet.of(Feature.PLAYBACK, Feature.MEDIA_DOWNLOAD, Feature.AUDIO, Feature.OPTICAL_ZOOM,
                        Feature.DIGITAL_ZOOM);
            case Z30:
            case GD600:
                return EnumSet.of(Feature.MEDIA_DOWNLOAD, Feature.OPTICAL_ZOOM, Feature.DIGITAL_ZOOM, Feature.TAP_ZOOM);
            case TAU640:
                return EnumSet.of(Feature.MEDIA_DOWNLOAD, Feature.THERMAL, Feature.AREA_METER, Feature.FFC);
            case TAU336:
                return EnumSet.of(Feature.MEDIA_DOWNLOAD, Feature.THERMAL, Feature.FFC);
            default:
                return EnumSet.noneOf(Feature.class);
        }
    }

    private boolean has(Feature feature) {
        return features.contains(feature);
    }

    private void reportIdentity() {
        report("DisplayName", type.name() + " Camera");
        report("FirmwareVersion", FIRMWARE_VERSION);
        // The serial number is built from the camera type name and index, so two simulated cameras
        // of different index never share one. A real camera reports the serial number stored in
        // the device.
        report("SerialNumber", String.format("SIMCAM%s%02d", type.name().toUpperCase(), index));
        report("isPlaybackSupported", has(Feature.PLAYBACK));
        report("IsMediaDownloadModeSupported", has(Feature.MEDIA_DOWNLOAD));
        report("isMediaDownModeMapValue2", has(Feature.MAP_DOWNLOAD_TO_PLAYBACK));
        report("IsAudioRecordingSupported", has(Feature.AUDIO));
        report("IsAdjustableApertureSupported", has(Feature.APERTURE));
        report("IsInterchangeableLensSupported", has(Feature.LENS));
        report("IsAdjustableFocalPointSupported", has(Feature.FOCUS));
        report("IsOpticalZoomSupported", has(Feature.OPTICAL_ZOOM));
        report("IsDigitalZoomSupported", has(Feature.DIGITAL_ZOOM));
        report("isTapZoomSupported", has(Feature.TAP_ZOOM));
        report("IsTimeLapseSupported", has(Feature.TIME_LAPSE));
        report("IsPhotoQuickViewSupported", has(Feature.QUICK_VIEW));
        report("IsThermalCamera", has(Feature.THERMAL));
        report("ThermalIsOverallTemperatureMeterSupported", has(Feature.AREA_METER));
        report("ThermalIsFFCModeSupported", has(Feature.FFC));
        report("IsSSDSupported", has(Feature.SSD));
        if (has(Feature.LENS)) {
            report("LensInformation", "15mm F1.7");
        }
        if (has(Feature.FOCUS)) {
            report("FocusRingValueUpperBound", 100);
        }
        if (has(Feature.OPTICAL_ZOOM)) {
            report("OpticalZoomSpec", new OpticalZoomSpec(1290, 43, 1));
        }
        if (has(Feature.THERMAL)) {
            report("ThermalProfile", type == CameraComponentType.TAU640
                    ? new ThermalProfile(640, 512, 30) : new ThermalProfile(336, 256, 9));
        }
        if (has(Feature.SSD)) {
            report("SSDVideoLicenses", new CameraSSDVideoLicense[]{CameraSSDVideoLicense.CinemaDNG, CameraSSDVideoLicense.ProRes422HQ});
        }
        int[][] childRange = new int[ShootPhotoMode.PANORAMA.value() + 1][];
        childRange[ShootPhotoMode.BURST.value()] = new int[]{3, 5, 7, 10};
        childRange[ShootPhotoMode.AEB.value()] = new int[]{3, 5, 7};
        childRange[ShootPhotoMode.INTERVAL.value()] = new int[]{1, 1000};
        report("ShootPhotoChildRange", childRange);
    }

    /** Sets every setting of this kind to its factory value. */
    private void setFactorySettings() {
        setting("Mode", CameraMode.SHOOT_PHOTO);
        setting("ShootPhotoMode", ShootPhotoMode.SINGLE);
        setting("ExposureMode", ExposureMode.PROGRAM);
        setting("ISO", ISO.AUTO);
        setting("ShutterSpeed", ShutterSpeed.SHUTTER_SPEED_1_120);
        setting("ExposureCompensation", ExposureCompensation.N_0_0);
        setting("Aperture", Aperture.F_2_8);
        setting("WhiteBalance", new WhiteBalance(WhiteBalancePreset.AUTO));
        setting("MeteringMode", MeteringMode.CENTER);
        setting("AntiFlickerFrequency", AntiFlickerFrequency.AUTO);
        setting("Sharpness", 0);
        setting("Contrast", 0);
        setting("Saturation", 0);
        setting("DigitalFilter", DigitalFilter.NONE);
        setting("AELock", false);
        setting("AutoAEUnlockEnabled", true);
        setting("SpotMeteringTarget", new Point(6, 4));
        setting("PhotoAspectRatio", PhotoAspectRatio.RATIO_4_3);
        setting("PhotoFileFormat", PhotoFileFormat.JPEG);
        setting("PhotoBurstCount", PhotoBurstCount.BURST_COUNT_3);
        setting("PhotoAEBCount", PhotoAEBCount.AEB_COUNT_3);
        setting("PhotoTimeIntervalSettings", new PhotoTimeIntervalSettings(255, 5));
        setting("ResolutionFrameRate", new ResolutionAndFrameRate(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.FRAME_RATE_30_FPS));
        setting("VideoFileFormat", VideoFileFormat.MOV);
        setting("VideoStandard", VideoStandard.NTSC);
        setting("VideoFileCompressionStandard", VideoFileCompressionStandard.H264);
        setting("FileIndexMode", FileIndexMode.SEQUENCE);
        setting("VideoCaptionEnabled", false);
        setting("TurnOffFanWhenPossible", false);
        setting("HDLiveViewEnabled", true);
        setting("LEDAutoTurnOffEnabled", false);
        setting("Orientation", Orientation.LANDSCAPE);
        setting("CUSTOM_INFORMATION", "");
        if (has(Feature.QUICK_VIEW)) {
            setting("PhotoQuickViewDuration", 0);
        }
        if (has(Feature.AUDIO)) {
            setting("AudioRecordingEnabled", true);
            setting("AudioGain", 50);
        }
        if (has(Feature.DIGITAL_ZOOM)) {
            setting("DigitalZoomFactor", 1f);
        }
        if (has(Feature.TIME_LAPSE)) {
            setting("PhotoTimeLapseSettings", new PhotoTimeLapseSettings(20, 10));
        }
        if (has(Feature.FOCUS)) {
            setting("FocusMode", FocusMode.AUTO);
            setting("FocusTarget", new PointF(0.5f, 0.5f));
            setting("FocusRingValue", 0);
            setting("FocusAssistantSettings", new FocusAssistantSettings(true, false));
        }
        if (has(Feature.OPTICAL_ZOOM)) {
            setting("OpticalZoomFocalLength", 43);
            setting("OpticalZoomScale", 1f);
            setting("DefogEnabled", false);
            setting("IRCEnable", true);
        }
        if (has(Feature.TAP_ZOOM)) {
            setting("TapZoomEnabled", false);
            setting("TapZoomMultiplier", 2);
        }
        if (has(Feature.STABILIZATION)) {
            setting("stabilization", false);
        }
        if (has(Feature.PSEUDO_CAMERA)) {
            setting("PhotoPanoramaMode", PhotoPanoramaMode.PANORAMA_MODE_3X1);
        }
        if (has(Feature.SSD)) {
            setting("PhotoRAWBurstCount", PhotoBurstCount.BURST_COUNT_3);
            setting("SSDVideoResolutionAndFrameRate", new ResolutionAndFrameRate(VideoResolution.RESOLUTION_5280x2160, VideoFrameRate.FRAME_RATE_24_FPS));
            setting("SSDVideoDigitalFilter", SSDVideoDigitalFilter.NONE);
            setting("SSDVideoRecordingEnabled", false);
            setting("ActivateSSDVideoLicense", CameraSSDVideoLicense.CinemaDNG);
        }
        if (has(Feature.THERMAL)) {
            setting("ThermalContrast", 32);
            setting("ThermalDDE", 0);
            setting("ThermalACE", 0);
            setting("ThermalSSO", 0);
            setting("ThermalBrightness", 8192);
            setting("ThermalROI", ThermalROI.FULL);
            setting("ThermalPalette", ThermalPalette.WHITE_HOT);
            setting("ThermalScene", ThermalScene.DEFAULT);
            setting("ThermalIsothermEnabled", false);
            setting("ThermalIsothermUnit", ThermalIsothermUnit.CELSIUS);
            setting("ThermalIsothermUpperValue", 100);
            setting("ThermalIsothermMiddleValue", 50);
            setting("ThermalIsothermLowerValue", 0);
            setting("ThermalDigitalZoomFactor", ThermalDigitalZoomFactor.X1);
            setting("ThermalGainMode", ThermalGainMode.AUTO);
            setting("ThermalFFCMode", ThermalFFCMode.AUTO);
            setting("ThermalMeasurementMode", ThermalMeasurementMode.DISABLED);
            if (has(Feature.AREA_METER)) {
                setting("ThermalSpotMeteringTargetPoint", new PointF(0.5f, 0.5f));
                setting("ThermalMeteringArea", new RectF(0.25f, 0.25f, 0.75f, 0.75f));
                setting("ThermalCustomExternalSceneSettingsProfile", ThermalCustomExternalSceneSettingsProfile.PROFILE_1);
                setting("ThermalAtmosphericTemperature", 20f);
                setting("ThermalAtmosphericTransmissionCoefficient", 0.95f);
                setting("ThermalBackgroundTemperature", 20f);
                setting("ThermalSceneEmissivity", 0.95f);
                setting("ThermalWindowReflection", 0f);
                setting("ThermalWindowReflectedTemperature", 20f);
                setting("ThermalWindowTemperature", 20f);
                setting("ThermalWindowTransmissionCoefficient", 1f);
            }
        }
    }

    private void setting(String key, Object value) {
        factory.put(key, value);
        report(key, value);
    }

    /** Whether this kind has the setting of a key at all. */
    private boolean isSettingSupported(String key) {
        if (key.startsWith("Thermal") || key.startsWith("SSD") || key.equals("ActivateSSDVideoLicense")
                || key.equals("PhotoRAWBurstCount") || key.equals("stabilization") || key.equals("PhotoPanoramaMode")
                || key.startsWith("Focus") || key.startsWith("OpticalZoom") || key.startsWith("TapZoom")) {
            // These exist only where the factory settings of this kind hold them.
            return values.containsKey(key) || key.equals("TapZoomAtTarget") && has(Feature.TAP_ZOOM);
        }
        switch (key) {
            case "Aperture":
                return has(Feature.APERTURE);
            case "AudioRecordingEnabled":
            case "AudioGain":
                return has(Feature.AUDIO);
            case "DigitalZoomFactor":
                return has(Feature.DIGITAL_ZOOM);
            case "PhotoTimeLapseSettings":
                return has(Feature.TIME_LAPSE);
            case "PhotoQuickViewDuration":
                return has(Feature.QUICK_VIEW);
            case "DefogEnabled":
            case "IRCEnable":
                return has(Feature.OPTICAL_ZOOM);
            default:
                return true;
        }
    }

    @Override
    public void setValue(DJISDKCacheKey key, Object value, DJISetCallback callback) {
        String name = key.getParamKey();
        DJIError error = check(name, value);
        if (error != null) {
            callback.onFails(error);
            return;
        }
        report(name, value);
        applied(name);
        callback.onSuccess();
    }

    /** The reason to refuse a value, or null. */
    private DJIError check(String key, Object value) {
        for (String readOnly : READ_ONLY) {
            if (readOnly.equals(key)) {
                return DJIError.COMMON_UNSUPPORTED;
            }
        }
        if (!isSettingSupported(key)) {
            return DJIError.COMMON_UNSUPPORTED;
        }
        if (value == null || value instanceof Enum && ((Enum<?>) value).name().equalsIgnoreCase("UNKNOWN")) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        switch (key) {
            case "Mode":
                return checkMode((CameraMode) value);
            case "ShootPhotoMode":
                return checkShootPhotoMode((ShootPhotoMode) value);
            case "Sharpness":
            case "Contrast":
            case "Saturation":
                return inRange(value, -3, 3);
            case "AudioGain":
                return inRange(value, 0, 100);
            case "PhotoQuickViewDuration":
                return inRange(value, 0, 10);
            case "TapZoomMultiplier":
                return inRange(value, 1, 5);
            case "FocusRingValue":
                return inRange(value, 0, (Integer) values.get("FocusRingValueUpperBound"));
            case "OpticalZoomFocalLength": {
                OpticalZoomSpec spec = (OpticalZoomSpec) values.get("OpticalZoomSpec");
                return inRange(value, spec.getMinFocalLength(), spec.getMaxFocalLength());
            }
            case "TapZoomAtTarget":
                return Boolean.TRUE.equals(values.get("TapZoomEnabled")) ? null : DJIError.COMMON_EXECUTION_FAILED;
            case "DigitalZoomFactor":
                return (Float) value >= 1f && (Float) value <= 2f ? null : DJIError.COMMON_PARAM_INVALID;
            case "PhotoTimeIntervalSettings": {
                PhotoTimeIntervalSettings settings = (PhotoTimeIntervalSettings) value;
                return settings.getCaptureCount() >= 2 && settings.getTimeIntervalInSeconds() >= 1
                        ? null : DJIError.COMMON_PARAM_INVALID;
            }
            case "PhotoTimeLapseSettings": {
                PhotoTimeLapseSettings settings = (PhotoTimeLapseSettings) value;
                return settings.getInterval() >= 1 && settings.getDuration() >= 1 ? null : DJIError.COMMON_PARAM_INVALID;
            }
            default:
                return null;
        }
    }

    private static DJIError inRange(Object value, int min, int max) {
        int number = (Integer) value;
        return number >= min && number <= max ? null : DJIError.COMMON_PARAM_INVALID;
    }

    private DJIError checkMode(CameraMode mode) {
        if (isBusy()) {
            return DJIError.COMMON_SYSTEM_BUSY;
        }
        switch (mode) {
            case SHOOT_PHOTO:
            case RECORD_VIDEO:
                return null;
            case PLAYBACK:
                return has(Feature.PLAYBACK) ? null : DJIError.COMMON_UNSUPPORTED;
            case MEDIA_DOWNLOAD:
                return has(Feature.MEDIA_DOWNLOAD) ? null : DJIError.COMMON_UNSUPPORTED;
            default:
                return DJIError.COMMON_UNSUPPORTED;
        }
    }

    private DJIError checkShootPhotoMode(ShootPhotoMode mode) {
        switch (mode) {
            case TIME_LAPSE:
                return has(Feature.TIME_LAPSE) ? null : DJIError.COMMON_UNSUPPORTED;
            case RAW_BURST:
                return has(Feature.SSD) ? null : DJIError.COMMON_UNSUPPORTED;
            case SHALLOW_FOCUS:
            case PANORAMA:
                return has(Feature.PSEUDO_CAMERA) ? null : DJIError.COMMON_UNSUPPORTED;
            default:
                return null;
        }
    }

    private boolean isBusy() {
        return recording || timePhotoing || formatting || photoState != DataCameraGetStateInfo.PhotoState.NO
                || pseudoState != PseudoCameraMissionState.PSEUDO_CAMERA_MISSION_STATE_IDLE;
    }

    /** Tells what a new setting changes. */
    private void applied(String key) {
        if (key.startsWith("Thermal")) {
            pushTau();
            return;
        }
        switch (key) {
            case "Mode":
            case "PhotoFileFormat":
            case "ResolutionFrameRate":
                reportState();
                pushShotParams();
                break;
            case "ExposureMode":
            case "ISO":
            case "ShutterSpeed":
            case "ExposureCompensation":
            case "Aperture":
            case "ShootPhotoMode":
                pushShotParams();
                break;
            case "FocusMode":
            case "FocusAssistantSettings":
                pushShotInfo();
                break;
            case "FocusTarget":
                focus(false);
                break;
            case "FocusRingValue":
                focus(true);
                break;
            case "SSDVideoResolutionAndFrameRate":
            case "SSDVideoRecordingEnabled":
                pushRaw();
                break;
            case "TapZoomAtTarget": {
                // Zooms in on the tapped point by the multiplier.
                OpticalZoomSpec spec = (OpticalZoomSpec) values.get("OpticalZoomSpec");
                zoomTo(Math.min(spec.getMaxFocalLength(), (Integer) values.get("OpticalZoomFocalLength") * (Integer) values.get("TapZoomMultiplier")));
                break;
            }
            case "OpticalZoomFocalLength":
                zoomTo((Integer) values.get("OpticalZoomFocalLength"));
                break;
            case "stabilization":
                // The vision system takes a moment to switch.
                final boolean on = (Boolean) values.get("stabilization");
                aircraft.schedule(new Runnable() {
                    @Override
                    public void run() {
                        stabilizationOn = on;
                        pushStabilization();
                    }
                }, SHOT_MILLIS);
                break;
            default:
                break;
        }
    }

    /** Reports a focal length and the zoom scale that it gives. */
    private void zoomTo(int focalLength) {
        report("OpticalZoomFocalLength", focalLength);
        report("OpticalZoomScale", focalLength / (float) ((OpticalZoomSpec) values.get("OpticalZoomSpec")).getMinFocalLength());
    }

    /** Focuses on the target, or, turning the focus ring, runs the manual focus assistant. */
    private void focus(final boolean manual) {
        FocusAssistantSettings assistant = (FocusAssistantSettings) values.get("FocusAssistantSettings");
        focusStatus = FocusStatus.FOCUSING;
        focusAssistantWorking = manual ? assistant.isEnabledMF() : assistant.isEnabledAF();
        pushShotInfo();
        aircraft.schedule(new Runnable() {
            @Override
            public void run() {
                focusStatus = FocusStatus.SUCCESSFUL;
                focusAssistantWorking = false;
                pushShotInfo();
            }
        }, SHOT_MILLIS);
    }

    @Override
    public void performAction(DJISDKCacheKey key, DJIActionCallback callback, Object... args) {
        DJIError error;
        switch (key.getParamKey()) {
            case "StartShootPhoto":
                error = startShootPhoto();
                break;
            case "StopShootPhoto":
                error = stopShootPhoto();
                break;
            case "StartRecordVideo":
                error = startRecordVideo();
                break;
            case "StopRecordVideo":
                error = recording ? stopRecordVideo() : DJIError.COMMON_EXECUTION_FAILED;
                break;
            case "FormatSDCard":
                error = formatSDCard();
                break;
            case "FormatSSD":
                error = formatSSD();
                break;
            case "restoreFactorySettings":
                error = isBusy() ? DJIError.COMMON_SYSTEM_BUSY : load(factory);
                break;
            case "SaveSettingsToProfile":
                error = saveProfile(args);
                break;
            case "LoadSettingsFromProfile":
                error = isBusy() ? DJIError.COMMON_SYSTEM_BUSY
                        : args.length == 1 && profiles.containsKey(args[0]) ? load(profiles.get(args[0]))
                        : DJIError.COMMON_PARAM_INVALID;
                break;
            case "StartContinuousOpticalZoom":
                error = startZoom(args);
                break;
            case "StopContinuousOpticalZoom":
                error = has(Feature.OPTICAL_ZOOM) ? null : DJIError.COMMON_UNSUPPORTED;
                zoomRun++;
                break;
            case "TriggerThermalFFC":
                // In this stub TriggerThermalFFC only checks that the kind has the FFC feature and
                // then succeeds; it changes no state and sends no push. A real thermal camera
                // carries out a flat-field correction when this is triggered.
                error = has(Feature.FFC) ? null : DJIError.COMMON_UNSUPPORTED;
                break;
            default:
                error = DJIError.COMMON_UNSUPPORTED;
                break;
        }
        if (error == null) {
            callback.onSuccess();
        } else {
            callback.onFails(error);
        }
    }

    private DJIError checkCard(int neededMB) {
        if (!sdCardInserted) {
            return DJICameraError.SD_CARD_NOT_INSERTED;
        }
        return freeMB < neededMB ? DJICameraError.SD_CARD_FULL : null;
    }

    private int photoMB() {
        return values.get("PhotoFileFormat") == PhotoFileFormat.JPEG ? PHOTO_MB : RAW_MB;
    }

    private DJIError startShootPhoto() {
        if (values.get("Mode") != CameraMode.SHOOT_PHOTO) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        if (isBusy()) {
            return DJIError.COMMON_SYSTEM_BUSY;
        }
        DJIError error = checkCard(photoMB());
        if (error != null) {
            return error;
        }
        final int run = ++shootRun;
        ShootPhotoMode mode = (ShootPhotoMode) values.get("ShootPhotoMode");
        switch (mode) {
            case INTERVAL: {
                PhotoTimeIntervalSettings settings = (PhotoTimeIntervalSettings) values.get("PhotoTimeIntervalSettings");
                startTimePhotos(run, 1, settings.getTimeIntervalInSeconds() * 1000L,
                        settings.getCaptureCount() == 255 ? Integer.MAX_VALUE : settings.getCaptureCount());
                break;
            }
            case TIME_LAPSE: {
                PhotoTimeLapseSettings settings = (PhotoTimeLapseSettings) values.get("PhotoTimeLapseSettings");
                startTimePhotos(run, 2, settings.getInterval() * 100L, settings.getDuration() * 10 / settings.getInterval());
                break;
            }
            case PANORAMA:
            case SHALLOW_FOCUS:
                shootPseudo(run, mode);
                break;
            default:
                shootSeries(mode);
                break;
        }
        return null;
    }

    /** A single photo, or a series taken at once (burst, AEB, HDR, raw burst). */
    private void shootSeries(ShootPhotoMode mode) {
        int count = 1;
        photoState = DataCameraGetStateInfo.PhotoState.Single;
        if (mode == ShootPhotoMode.BURST || mode == ShootPhotoMode.AEB || mode == ShootPhotoMode.RAW_BURST) {
            String countKey = mode == ShootPhotoMode.AEB ? "PhotoAEBCount" : mode == ShootPhotoMode.BURST ? "PhotoBurstCount" : "PhotoRAWBurstCount";
            count = new int[]{3, 5, 7, 10, 14}[((Enum<?>) values.get(countKey)).ordinal()];
            photoState = mode == ShootPhotoMode.RAW_BURST ? DataCameraGetStateInfo.PhotoState.RawBurst : DataCameraGetStateInfo.PhotoState.Multiple;
        }
        final int photos = count;
        final boolean rawBurst = mode == ShootPhotoMode.RAW_BURST;
        reportState();
        aircraft.schedule(new Runnable() {
            @Override
            public void run() {
                photoState = DataCameraGetStateInfo.PhotoState.NO;
                for (int i = 0; i < photos && freeMB >= photoMB(); i++) {
                    if (rawBurst) {
                        rawBurstCount++;
                    }
                    storePhoto(photoMediaType());
                }
                reportState();
            }
        }, SHOT_MILLIS);
    }

    /** Interval photos (type 1) or time-lapse frames (type 2): the first at once, then one per period. */
    private void startTimePhotos(final int run, int type, final long periodMillis, final int count) {
        timePhotoing = true;
        timeParamsType = type;
        reportState();
        pushShotParams();
        aircraft.run(new Runnable() {
            private int taken;

            @Override
            public void run() {
                if (run != shootRun || !timePhotoing) {
                    return;
                }
                if (freeMB < photoMB()) {
                    stopShootPhoto();
                    return;
                }
                storePhoto(timeParamsType == 2 ? MediaType.JPEG : photoMediaType());
                if (++taken >= count) {
                    stopShootPhoto();
                } else {
                    aircraft.schedule(this, periodMillis);
                }
            }
        });
    }

    private DJIError stopShootPhoto() {
        if (timePhotoing) {
            shootRun++;
            boolean timeLapse = timeParamsType == 2;
            timePhotoing = false;
            timeParamsType = 0;
            reportState();
            pushShotParams();
            if (timeLapse) {
                // The time-lapse frames make one video.
                storeFile(videoMediaType(), VIDEO_MB_PER_SECOND);
            }
        }
        return null;
    }

    /** Panorama or shallow focus: the vision system takes the shots, then the camera stores one photo. */
    private void shootPseudo(final int run, ShootPhotoMode mode) {
        PhotoPanoramaMode panorama = (PhotoPanoramaMode) values.get("PhotoPanoramaMode");
        final int shots = mode == ShootPhotoMode.SHALLOW_FOCUS ? 2 : panorama == PhotoPanoramaMode.PANORAMA_MODE_3X3 ? 9 : 3;
        pseudoMode = mode == ShootPhotoMode.SHALLOW_FOCUS ? PseudoCameraMode.PSEUDO_CAMERA_MODE_BOKEH
                : panorama == PhotoPanoramaMode.PANORAMA_MODE_1X3 ? PseudoCameraMode.PSEUDO_CAMERA_MODE_PANO_1x3
                : panorama == PhotoPanoramaMode.PANORAMA_MODE_3X3 ? PseudoCameraMode.PSEUDO_CAMERA_MODE_PANO_3x3
                : PseudoCameraMode.PSEUDO_CAMERA_MODE_PANO_3x1;
        pseudoState = PseudoCameraMissionState.PSEUDO_CAMERA_MISSION_STATE_SHOOTING;
        pseudoCount = 0;
        pushPseudo();
        aircraft.schedule(new Runnable() {
            @Override
            public void run() {
                if (run != shootRun) {
                    return;
                }
                if (++pseudoCount < shots) {
                    pushPseudo();
                    aircraft.schedule(this, SHOT_MILLIS);
                    return;
                }
                pseudoState = PseudoCameraMissionState.PSEUDO_CAMERA_MISSION_STATE_IDLE;
                storePhoto(pseudoMode == PseudoCameraMode.PSEUDO_CAMERA_MODE_BOKEH ? MediaType.SHALLOW_FOCUS : MediaType.PANORAMA);
                pushPseudo();
            }
        }, SHOT_MILLIS);
    }

    private MediaType photoMediaType() {
        return values.get("PhotoFileFormat") == PhotoFileFormat.JPEG ? MediaType.JPEG : MediaType.DNG;
    }

    private MediaType videoMediaType() {
        return values.get("VideoFileFormat") == VideoFileFormat.MP4 ? MediaType.MP4 : MediaType.MOV;
    }

    /** Stores a photo: the camera is storing a moment, then the file is there. */
    private void storePhoto(MediaType mediaType) {
        storing = true;
        reportState();
        storing = false;
        storeFile(mediaType, mediaType == MediaType.DNG ? RAW_MB : PHOTO_MB);
    }

    private void storeFile(MediaType mediaType, int sizeMB) {
        int fileIndex = nextFileIndex++;
        int size = Math.min(sizeMB, freeMB);
        freeMB -= size;
        files.put(fileIndex, new int[]{mediaType.value(), size});
        DataCameraGetPushRecordingName.getInstance().push(senderId, "fileType", mediaType.value(), "index", fileIndex,
                "size", size * 1024L * 1024L, "time", packTime(Calendar.getInstance()));
        reportState();
        pushRaw();
    }

    /** The creation time packed as the camera reports it (see MediaFile.parseTime). */
    static int packTime(Calendar time) {
        return (time.get(Calendar.YEAR) - 1980) << 25 | (time.get(Calendar.MONTH) + 1) << 21
                | time.get(Calendar.DAY_OF_MONTH) << 16 | time.get(Calendar.HOUR_OF_DAY) << 11
                | time.get(Calendar.MINUTE) << 5 | time.get(Calendar.SECOND) / 2;
    }

    private DJIError startRecordVideo() {
        if (values.get("Mode") != CameraMode.RECORD_VIDEO) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        if (isBusy()) {
            return DJIError.COMMON_SYSTEM_BUSY;
        }
        DJIError error = checkCard(VIDEO_MB_PER_SECOND);
        if (error != null) {
            return error;
        }
        final int run = ++recordRun;
        recording = true;
        recordingSeconds = 0;
        reportState();
        pushRaw();
        aircraft.schedule(new Runnable() {
            @Override
            public void run() {
                if (run != recordRun) {
                    return;
                }
                recordingSeconds++;
                freeMB -= VIDEO_MB_PER_SECOND;
                if (ssdRecording()) {
                    ssdFreeMB = Math.max(0, ssdFreeMB - 10 * VIDEO_MB_PER_SECOND);
                }
                if (freeMB < VIDEO_MB_PER_SECOND) {
                    stopRecordVideo();
                } else {
                    reportState();
                    pushRaw();
                    aircraft.schedule(this, RECORD_TICK_MILLIS);
                }
            }
        }, RECORD_TICK_MILLIS);
        return null;
    }

    private DJIError stopRecordVideo() {
        recordRun++;
        recording = false;
        int seconds = recordingSeconds;
        recordingSeconds = 0;
        // The recorded seconds already took their room on the card.
        freeMB += seconds * VIDEO_MB_PER_SECOND;
        storeFile(videoMediaType(), Math.max(1, seconds * VIDEO_MB_PER_SECOND));
        return null;
    }

    private boolean ssdRecording() {
        return has(Feature.SSD) && recording && Boolean.TRUE.equals(values.get("SSDVideoRecordingEnabled"));
    }

    private DJIError formatSDCard() {
        if (!sdCardInserted) {
            return DJICameraError.SD_CARD_NOT_INSERTED;
        }
        if (isBusy()) {
            return DJIError.COMMON_SYSTEM_BUSY;
        }
        formatting = true;
        reportState();
        aircraft.schedule(new Runnable() {
            @Override
            public void run() {
                formatting = false;
                files.clear();
                freeMB = CARD_MB;
                if (values.get("FileIndexMode") == FileIndexMode.RESET) {
                    nextFileIndex = 1;
                }
                reportState();
            }
        }, SHOT_MILLIS);
        return null;
    }

    private DJIError formatSSD() {
        if (!has(Feature.SSD)) {
            return DJIError.COMMON_UNSUPPORTED;
        }
        if (recording) {
            return DJIError.COMMON_SYSTEM_BUSY;
        }
        ssdFormatting = true;
        pushRaw();
        aircraft.schedule(new Runnable() {
            @Override
            public void run() {
                ssdFormatting = false;
                ssdFreeMB = SSD_MB;
                pushRaw();
            }
        }, SHOT_MILLIS);
        return null;
    }

    private DJIError saveProfile(Object[] args) {
        if (args.length != 1 || !(args[0] instanceof CustomSettingsProfile) || args[0] == CustomSettingsProfile.UNKNOWN) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        Map<String, Object> settings = new HashMap<>();
        for (String key : factory.keySet()) {
            settings.put(key, values.get(key));
        }
        profiles.put((CustomSettingsProfile) args[0], settings);
        return null;
    }

    /** Takes every setting of a saved set and reports what changed. */
    private DJIError load(Map<String, Object> settings) {
        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            report(entry.getKey(), entry.getValue());
        }
        if (has(Feature.STABILIZATION)) {
            stabilizationOn = (Boolean) values.get("stabilization");
        }
        reportPushes();
        return null;
    }

    private DJIError startZoom(Object[] args) {
        if (!has(Feature.OPTICAL_ZOOM)) {
            return DJIError.COMMON_UNSUPPORTED;
        }
        if (args.length != 2 || !(args[0] instanceof ZoomDirection) || !(args[1] instanceof ZoomSpeed)) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        final int run = ++zoomRun;
        final OpticalZoomSpec spec = (OpticalZoomSpec) values.get("OpticalZoomSpec");
        // Each step moves by the lens step times the speed (1 for SLOWEST to 7 for FASTEST), times ten.
        final int step = (args[0] == ZoomDirection.ZOOM_IN ? 10 : -10) * spec.getFocalLengthStep() * (((ZoomSpeed) args[1]).ordinal() + 1);
        aircraft.schedule(new Runnable() {
            @Override
            public void run() {
                if (run != zoomRun) {
                    return;
                }
                int current = (Integer) values.get("OpticalZoomFocalLength");
                int next = Math.max(spec.getMinFocalLength(), Math.min(spec.getMaxFocalLength(), current + step));
                zoomTo(next);
                if (next != current) {
                    aircraft.schedule(this, ZOOM_TICK_MILLIS);
                }
            }
        }, ZOOM_TICK_MILLIS);
        return null;
    }

    /** Lets a test take the card out or put it back. */
    public void setSDCardInserted(final boolean inserted) {
        aircraft.run(new Runnable() {
            @Override
            public void run() {
                sdCardInserted = inserted;
                reportState();
            }
        });
    }

    @Override
    public boolean handle(DataBase command, DataCallback callback) {
        if (!(command instanceof DataCameraGetPreviewImage) || ((DataCameraGetPreviewImage) command).getReceiverIndex() != index) {
            return false;
        }
        DataCameraGetPreviewImage request = (DataCameraGetPreviewImage) command;
        int[] file = files.get(request.getFileIndex());
        if (file == null || request.getSubIndex() != 0 || file[0] != MediaType.JPEG.value() && file[0] != MediaType.DNG.value()) {
            callback.onFailure(Ccode.PARAM_INVALID);
            return true;
        }
        // This stub sends the same synthetic 16 by 12 gradient for every JPEG or DNG file,
        // differing only in a tint taken from the file index, and refuses any sub index other than
        // 0. A real camera's preview is a scaled-down picture of the stored photo itself.
        request.setImage(PREVIEW_WIDTH, PREVIEW_HEIGHT, previewPixels(request.getFileIndex()));
        callback.onSuccess(request);
        return true;
    }

    static final int PREVIEW_WIDTH = 16;
    static final int PREVIEW_HEIGHT = 12;

    /** A small opaque gradient, tinted by the file index. */
    private static byte[] previewPixels(int fileIndex) {
        byte[] pixels = new byte[PREVIEW_WIDTH * PREVIEW_HEIGHT * 4];
        for (int y = 0; y < PREVIEW_HEIGHT; y++) {
            for (int x = 0; x < PREVIEW_WIDTH; x++) {
                int i = 4 * (y * PREVIEW_WIDTH + x);
                pixels[i] = (byte) 0xFF;
                pixels[i + 1] = (byte) (x * 16);
                pixels[i + 2] = (byte) (y * 20);
                pixels[i + 3] = (byte) (fileIndex * 37);
            }
        }
        return pixels;
    }

    @Override
    public void reportAll() {
        super.reportAll();
        reportPushes();
    }

    /** Reports the state and sends every push of this camera. */
    private void reportPushes() {
        reportState();
        pushShotParams();
        pushShotInfo();
        pushRaw();
        pushTau();
        pushStabilization();
    }

    private DataCameraGetPushStateInfo.CameraType cameraType() {
        switch (type) {
            case X5:
                return DataCameraGetPushStateInfo.CameraType.DJICameraTypeFC550;
            case X5R:
                return DataCameraGetPushStateInfo.CameraType.DJICameraTypeFC550Raw;
            case X5S:
                return DataCameraGetPushStateInfo.CameraType.DJICameraTypeFC6520;
            default:
                try {
                    return DataCameraGetPushStateInfo.CameraType.valueOf("DJICameraType" + type.name().replace("TAU", "Tau"));
                } catch (IllegalArgumentException e) {
                    return DataCameraGetPushStateInfo.CameraType.OTHER;
                }
        }
    }

    /** The mode code the camera reports for a mode. */
    private DataCameraGetMode.MODE modeCode() {
        switch ((CameraMode) values.get("Mode")) {
            case RECORD_VIDEO:
                return DataCameraGetMode.MODE.RECORD;
            case PLAYBACK:
                return DataCameraGetMode.MODE.PLAYBACK;
            case MEDIA_DOWNLOAD:
                return has(Feature.MAP_DOWNLOAD_TO_PLAYBACK) ? DataCameraGetMode.MODE.PLAYBACK : DataCameraGetMode.MODE.NEW_DOWNLOAD;
            default:
                return DataCameraGetMode.MODE.TAKEPHOTO;
        }
    }

    /** Reports the state as the state push and as the Camera keys. */
    private void reportState() {
        boolean full = freeMB < PHOTO_MB;
        long shots = freeMB / photoMB();
        int recordTime = freeMB / VIDEO_MB_PER_SECOND;
        report("IsRecording", recording);
        report("IsShootingSinglePhoto", photoState == DataCameraGetStateInfo.PhotoState.Single);
        report("IsShootingIntervalPhoto", timePhotoing);
        report("IsStoringPhoto", storing);
        report("SDCardIsInserted", sdCardInserted);
        report("SDCardIsFull", sdCardInserted && full);
        report("SDCardAvailableCaptureCount", sdCardInserted ? shots : 0L);
        report("SDCardAvailableRecordingTimeInSeconds", sdCardInserted ? recordTime : 0);
        report("CurrentVideoRecordingTimeInSeconds", recordingSeconds);
        // HasError is always false in this stub, and the state push below always sends hotState
        // and sensorState as false. A real camera reports an error when it has a fault.
        report("HasError", false);
        if (!aircraft.isConnected()) {
            return;
        }
        DataCameraGetStateInfo.SDCardState cardState = !sdCardInserted ? DataCameraGetStateInfo.SDCardState.None
                : formatting ? DataCameraGetStateInfo.SDCardState.Formating
                : full ? DataCameraGetStateInfo.SDCardState.Full : DataCameraGetStateInfo.SDCardState.Normal;
        DataCameraGetPushStateInfo.getInstance().push(senderId, "cameraType", cameraType(), "mode", modeCode(),
                "version", has(Feature.TIME_LAPSE) ? 4 : 3, "sdcardState", cardState, "sdcardInserted", sdCardInserted,
                "sdcardTotalSize", sdCardInserted ? CARD_MB : 0, "sdcardFreeSize", sdCardInserted ? freeMB : 0,
                "remainedShots", sdCardInserted ? shots : 0L, "remainedTime", sdCardInserted ? recordTime : 0,
                "isTimePhotoing", timePhotoing, "photoState", photoState,
                "recordState", recording ? DataCameraGetPushStateInfo.RecordType.START : DataCameraGetPushStateInfo.RecordType.NO,
                "videoRecordTime", recordingSeconds, "isStoring", storing, "hotState", false, "sensorState", false);
    }

    private void pushShotParams() {
        if (!aircraft.isConnected()) {
            return;
        }
        ShutterSpeed speed = (ShutterSpeed) values.get("ShutterSpeed");
        boolean reciprocal = speed.value() < 1;
        String[] time = new BigDecimal(reciprocal ? 1 / speed.value() : speed.value())
                .setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString().split("\\.");
        ISO iso = (ISO) values.get("ISO");
        int isoCode = iso.value();
        ResolutionAndFrameRate video = (ResolutionAndFrameRate) values.get("ResolutionFrameRate");
        PhotoFileFormat format = (PhotoFileFormat) values.get("PhotoFileFormat");
        DataCameraGetPushShotParams.getInstance().push(senderId,
                "imageFormat", format == PhotoFileFormat.RAW ? 0 : format == PhotoFileFormat.JPEG ? 1 : 2,
                "relISO", isoCode >= 3 && isoCode <= 11 ? 100 << (isoCode - 3) : 0,
                "relExposureCompensation", ((ExposureCompensation) values.get("ExposureCompensation")).value(),
                "realApertureSize", ((Aperture) values.get("Aperture")).value(),
                "relReciprocal", reciprocal, "relShutter", Integer.parseInt(time[0]),
                "relShutterSpeedDecimal", time.length > 1 ? Integer.parseInt(time[1]) : 0,
                "timeParamsType", timeParamsType,
                "exposureMode", DataCameraSetExposureMode.ExposureMode.values()[((ExposureMode) values.get("ExposureMode")).ordinal()],
                "videoFormat", video.getResolution().value(), "videoFps", video.getFrameRate().value(),
                "photoType", photoType((ShootPhotoMode) values.get("ShootPhotoMode")));
    }

    private static DataCameraSetPhoto.TYPE photoType(ShootPhotoMode mode) {
        switch (mode) {
            case SINGLE:
                return DataCameraSetPhoto.TYPE.SINGLE;
            case HDR:
                return DataCameraSetPhoto.TYPE.HDR;
            case BURST:
                return DataCameraSetPhoto.TYPE.BURST;
            case AEB:
                return DataCameraSetPhoto.TYPE.AEB;
            case INTERVAL:
            case TIME_LAPSE:
                return DataCameraSetPhoto.TYPE.TIME;
            case RAW_BURST:
                return DataCameraSetPhoto.TYPE.RAW_BURST;
            default:
                return DataCameraSetPhoto.TYPE.OTHER;
        }
    }

    private void pushShotInfo() {
        if (!aircraft.isConnected()) {
            return;
        }
        FocusMode focusMode = has(Feature.FOCUS) ? (FocusMode) values.get("FocusMode") : FocusMode.AUTO;
        FocusAssistantSettings assistant = has(Feature.FOCUS)
                ? (FocusAssistantSettings) values.get("FocusAssistantSettings") : new FocusAssistantSettings(false, false);
        DataCameraGetPushShotInfo.getInstance().push(senderId, "shotConnected", true,
                "shotFocusMode", focusMode == FocusMode.MANUAL ? DataCameraGetPushShotInfo.ShotFocusMode.Manual : DataCameraGetPushShotInfo.ShotFocusMode.Auto,
                "fuselageFocusMode", DataCameraGetPushShotInfo.FuselageFocusMode.find(focusMode.value()),
                "focusStatus", focusStatus.value(), "mfFocusStatus", focusAssistantWorking ? 1 : 0,
                "digitalFocusAEnable", assistant.isEnabledAF(), "digitalFocusMEnable", assistant.isEnabledMF());
    }

    private void pushRaw() {
        if (!aircraft.isConnected() || !has(Feature.SSD)) {
            return;
        }
        ResolutionAndFrameRate video = (ResolutionAndFrameRate) values.get("SSDVideoResolutionAndFrameRate");
        SSDOperationState state = ssdFormatting ? SSDOperationState.FORMATTING : ssdRecording() ? SSDOperationState.SAVING
                : ssdFreeMB == 0 ? SSDOperationState.FULL : SSDOperationState.IDLE;
        // diskConnected is always true and the capacity is always the 512 GB size here, so an SSD
        // camera in this stub never reports a missing disk or any other size. A real camera
        // reports whichever SSD is actually inserted, or none.
        DataCameraGetPushRawParams.getInstance().push(senderId, "diskStatus", state.value(), "diskConnected", true,
                "diskCapacity", SSDCapacity.SIZE_512GB.value(), "diskAvailableTime", ssdFreeMB / (10 * VIDEO_MB_PER_SECOND),
                "availableCapacity", (long) ssdFreeMB, "resolution", video.getResolution().value(),
                "fps", video.getFrameRate().value(), "currentRawBurstCount", rawBurstCount);
    }

    /** The simulated thermal scene: 18 degrees with a warm body around (0.6, 0.4) of the view. */
    private static float sceneTemperature(float x, float y) {
        float dx = x - 0.6f;
        float dy = y - 0.4f;
        // The measured temperatures come from this fixed synthetic field, with the same warm spot
        // on every call, instead of a sensor. The atmospheric, background, emissivity and window
        // settings never enter this sum; pushTau only echoes them as hundredths. A radiometric
        // camera uses those parameters to correct what it measures.
        return 18f + 42f * (float) Math.exp(-(dx * dx + dy * dy) / 0.045f);
    }

    private void pushTau() {
        if (!aircraft.isConnected() || !has(Feature.THERMAL)) {
            return;
        }
        ThermalMeasurementMode mode = (ThermalMeasurementMode) values.get("ThermalMeasurementMode");
        ThermometricType measuring = mode == ThermalMeasurementMode.SPOT_METERING ? ThermometricType.SPOT
                : mode == ThermalMeasurementMode.AREA_METERING ? ThermometricType.AREA : ThermometricType.CLOSE;
        ThermalProfile profile = (ThermalProfile) values.get("ThermalProfile");
        int width = profile.getResolutionWidth();
        int height = profile.getResolutionHeight();
        PointF spot = has(Feature.AREA_METER) ? (PointF) values.get("ThermalSpotMeteringTargetPoint") : new PointF(0.5f, 0.5f);
        RectF area = has(Feature.AREA_METER) ? (RectF) values.get("ThermalMeteringArea") : new RectF(0f, 0f, 1f, 1f);
        // The area is scanned every fourth pixel.
        float sum = 0;
        int count = 0;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        Point minPoint = new Point();
        Point maxPoint = new Point();
        for (int y = (int) (area.top * height); y < Math.max(area.bottom * height, area.top * height + 1); y += 4) {
            for (int x = (int) (area.left * width); x < Math.max(area.right * width, area.left * width + 1); x += 4) {
                float t = sceneTemperature(x / (float) width, y / (float) height);
                sum += t;
                count++;
                if (t < min) {
                    min = t;
                    minPoint.set(x, y);
                }
                if (t > max) {
                    max = t;
                    maxPoint.set(x, y);
                }
            }
        }
        DataCameraGetPushTauParam.getInstance().push(senderId, "thermometricType", measuring,
                "thermometricTemp", sceneTemperature(spot.x, spot.y), "areaAverage", sum / count,
                "areaMin", min, "areaMinX", minPoint.x, "areaMinY", minPoint.y,
                "areaMax", max, "areaMaxX", maxPoint.x, "areaMaxY", maxPoint.y,
                "atmosphereTemperature", hundredths("ThermalAtmosphericTemperature"),
                "atmosphereTransmission", hundredths("ThermalAtmosphericTransmissionCoefficient"),
                "backgroundTemperature", hundredths("ThermalBackgroundTemperature"),
                "targetEmissivity", hundredths("ThermalSceneEmissivity"),
                "windowReflection", hundredths("ThermalWindowReflection"),
                "windowReflectedTemperature", hundredths("ThermalWindowReflectedTemperature"),
                "windowTemperature", hundredths("ThermalWindowTemperature"),
                "windowTransmission", hundredths("ThermalWindowTransmissionCoefficient"));
    }

    private int hundredths(String key) {
        Object value = values.get(key);
        return value == null ? 0 : Math.round((Float) value * 100);
    }

    private void pushStabilization() {
        if (aircraft.isConnected() && has(Feature.STABILIZATION)) {
            // The stabilization push always reports paused as false with no pause reason. Only
            // turnOn changes, after the SHOT_MILLIS delay scheduled in applied, so a pause of the
            // real stabilization never appears here.
            DataEyeGetPushStabilizationState.getInstance().push(senderId, "turnOn", stabilizationOn, "paused", false,
                    "pauseReason", DataEyeGetPushStabilizationState.PauseReason.NONE);
        }
    }

    private void pushPseudo() {
        if (aircraft.isConnected()) {
            DataEyeGetPushPseudoCameraParams.getInstance().push(senderId, "missionState", pseudoState,
                    "cameraMode", pseudoMode, "captureDone", pseudoCount);
        }
    }
}
