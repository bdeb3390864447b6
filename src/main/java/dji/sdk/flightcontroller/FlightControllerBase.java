/*
 * Exposes flight-controller commands and telemetry by turning each setter, getter and action into
 * a string key on the shared SDK cache, built by buildKey, and by turning pushed telemetry packets
 * into a FlightControllerState. Pushes arrive on EventBus background threads. The common OSD push
 * rebuilds most of currentState, pulls in the home and smart-battery pushes if they have not been
 * applied yet, and posts the state callback to the main thread only after all three kinds of push
 * have been received. Fields such as lastGoHomeState, homePointRecorded, the compass calibration
 * flags and aircraftLocation carry values from one push to the next. The constructor sets up state
 * before replaying the latest push and registers with EventBus last; destroy removes the battery
 * and cache listeners.
 */
package dji.sdk.flightcontroller;

import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.error.DJIFlightControllerError;
import dji.common.flightcontroller.Attitude;
import dji.common.flightcontroller.BatteryThresholdBehavior;
import dji.common.flightcontroller.CompassCalibrationState;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.ControlGimbalBehavior;
import dji.common.flightcontroller.ControlMode;
import dji.common.flightcontroller.FlightControlState;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.FlightOrientationMode;
import dji.common.flightcontroller.GPSSignalLevel;
import dji.common.flightcontroller.GoHomeAssessment;
import dji.common.flightcontroller.GoHomeExecutionState;
import dji.common.flightcontroller.IOMode;
import dji.common.flightcontroller.IOStateOnBoard;
import dji.common.flightcontroller.LandingGearMode;
import dji.common.flightcontroller.LandingGearState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.PowerStateOnBoard;
import dji.common.flightcontroller.RemoteControllerFlightMode;
import dji.common.flightcontroller.SmartRTHState;
import dji.common.flightcontroller.adsb.AirSenseAirplaneState;
import dji.common.flightcontroller.adsb.AirSenseDirection;
import dji.common.flightcontroller.adsb.AirSenseSystemInformation;
import dji.common.flightcontroller.adsb.AirSenseWarningLevel;
import dji.common.flightcontroller.imu.IMUState;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.common.util.LocationUtils;
import dji.internal.analytics.listener.ProductLifecycleListener;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.util.CompletionTester;
import dji.internal.util.ConnectivityUtil;
import dji.internal.util.Util;
import dji.midware.data.config.P3.ProductType;
import dji.midware.data.manager.P3.DJIProductManager;
import dji.midware.data.manager.P3.ParamInfoManager;
import dji.midware.data.model.P3.BatteryStatusCommand;
import dji.midware.data.model.P3.DataADSBGetPushWarning;
import dji.midware.data.model.P3.DataFlycGetPushBoardRecv;
import dji.midware.data.model.P3.DataFlycGetPushDeformStatus;
import dji.midware.data.model.P3.DataFlycGetPushParamsByHash;
import dji.midware.data.model.P3.DataFlycGetPushSmartBattery;
import dji.midware.data.model.P3.DataFlycGetPushWayPointMissionInfo;
import dji.midware.data.model.P3.DataOnboardGetPushMixInfo;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.midware.data.model.P3.DataOsdGetPushHome;
import dji.midware.data.model.P3.DataRcGetPushParams;
import dji.midware.data.params.P3.ParamInfo;
import dji.sdk.base.BaseComponent;
import dji.sdk.battery.BatteryStateMonitor;
import dji.sdk.flightcontroller.rtk.RTK;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.CacheHelper;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIGetCallback;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as a battery-state listener, which can trigger go-home when the battery turns
 * abnormal, and as a cache listener that reacts to changes of the RtkSupported key.
 */
public class FlightControllerBase extends FlightController implements BatteryStateMonitor.Listener, DJIParamAccessListener {
    public static String TAG = "DJIFlightControllerBase";
    /**
     * Key for the pending gimbal-behavior completion in the shared completion map; its index is
     * fixed at 0, while the take-off holders below use the inherited index.
     */
    private CompletionTester.KeyHolder gimbalBehaviorKeyHolder = new CompletionTester.KeyHolder("FLIGHT_CONTROLLER_CHECK_GIMBAL_BEHAVIOR", 0);
    /**
     * Behavior most recently requested through setControlGimbalBehavior; it stays UNKNOWN until
     * then, and the tester below compares pushed mix info against it.
     */
    private ControlGimbalBehavior gimbalBehavior = ControlGimbalBehavior.UNKNOWN;
    /**
     * Confirms a gimbal-behavior change by reading the latest mix-info push. It is either checked
     * right away in registerGimbalCallback or again on each mix-info push while it waits in the
     * completion map.
     */
    private CompletionTester gimbalBehaviorTester = new CompletionTester(null, 3000, this.gimbalBehaviorKeyHolder) {
        @Override
        public boolean Verify() {
            // Each accepted behavior needs a received mix-info push. BOTH_MOVE needs simultaneous
            // control; ONLY_LEFT_MOVE needs it off with mapped gimbal 0; ONLY_RIGHT_MOVE needs it
            // off with mapped gimbal 1.
            if (FlightControllerBase.this.gimbalBehavior == ControlGimbalBehavior.BOTH_MOVE) {
                return DataOnboardGetPushMixInfo.getInstance().isGetted() && DataOnboardGetPushMixInfo.getInstance().isSimultaneousControlGimbal();
            } else if (FlightControllerBase.this.gimbalBehavior == ControlGimbalBehavior.ONLY_LEFT_MOVE) {
                return DataOnboardGetPushMixInfo.getInstance().isGetted() && !DataOnboardGetPushMixInfo.getInstance().isSimultaneousControlGimbal() && DataOnboardGetPushMixInfo.getInstance().getMappedGimbal() == 0;
            } else if (FlightControllerBase.this.gimbalBehavior == ControlGimbalBehavior.ONLY_RIGHT_MOVE) {
                return DataOnboardGetPushMixInfo.getInstance().isGetted() && !DataOnboardGetPushMixInfo.getInstance().isSimultaneousControlGimbal() && DataOnboardGetPushMixInfo.getInstance().getMappedGimbal() == 1;
            } else {
                // Reached for UNKNOWN, so a tester built before any behavior is set never
                // confirms.
                return false;
            }
        }
    };
    /**
     * Parameter names and handles kept for subclasses; this class only reads the two IMU
     * temperature params in the constructor.
     */
    protected String[] cachedParams;
    protected ParamInfo imuTempCaliCountParam;
    protected ParamInfo imuTempStartFlagParam;
    protected IMUState imuState;
    /**
     * Set from each non-empty smart-battery push; it is one of the three flags that must all be
     * true before the state callback fires.
     */
    protected boolean smartBatteryGetted;
    /**
     * Only reset to false by the constructor in this class.
     */
    protected boolean stateConfirmed;
    /**
     * Wall-clock milliseconds of the last waypoint-mission push. It stays 0 until the first push,
     * so the availability check fails until then.
     */
    private long lastWayPointMissionTime;
    /**
     * Set from each non-empty common OSD push; part of the three-flag gate on the state callback.
     */
    private boolean commonGetted;
    /**
     * Set from each non-empty home push. The common push handler uses it to decide whether it
     * still has to apply the stored home push itself.
     */
    private boolean homeGetted;
    /**
     * Tracks the live position while the motors are off and is frozen once they start;
     * homePointRecorded controls when it is frozen.
     */
    private Location homeLocation;
    private boolean homePointRecorded;
    /**
     * Go-home state of the previous common push. A change from GO_DOWN_TO_GROUND to NOT_EXECUTING
     * is reported once as COMPLETED.
     */
    private GoHomeExecutionState lastGoHomeState;
    /**
     * Set once calibration has ended, so a VERTICAL-to-idle change is turned into SUCCESSFUL at
     * most once for each calibration run.
     */
    private boolean compassCalibrationSent;
    /**
     * Last calibration step seen while calibrating; it is reset to NOT_CALIBRATING when
     * calibration ends.
     */
    private CompassCalibrationState compassCalibrationState;
    private ParamInfo forearmLampParam;
    /**
     * Latches the home-point altitude to the height at the moment the home was first recorded, so
     * later pushes do not overwrite it.
     */
    private boolean homeAltitudeRecorded;
    /**
     * Last aircraft position built from the common push, with zero coordinates turned into NaN;
     * getRelativeDirection compares ADS-B targets against it.
     */
    private LocationCoordinate3D aircraftLocation;
    /**
     * Tolerance in degrees, 1e-7. Offsets below it on both axes count as the same position.
     */
    private static double coordinateEpsilon = Math.pow(10.0, -7.0);
    /**
     * Passed to the inherited checkCompletionCallback on every common push, together with the
     * cancel holder below.
     */
    private CompletionTester.KeyHolder takeOffKeyHolder = new CompletionTester.KeyHolder("FLIGHT_CONTROLLER_TAKE_OFF", index);
    private CompletionTester.KeyHolder cancelTakeOffKeyHolder = new CompletionTester.KeyHolder("FLIGHT_CONTROLLER_CANCEL_TAKE_OFF", index);

    /**
     * Every key built here targets flight-controller index 0, whatever index this component has.
     */
    static DJISDKCacheKey buildKey(String paramKey) {
        return new DJISDKCacheKey.Builder().component("FlightController").index(0).paramKey(paramKey).build();
    }

    @Override
    public void setTripodModeEnabled(boolean enabled, final CommonCallbacks.CompletionCallback completionCallback) {
        if (enabled) {
            DJISDKCache.getInstance().setValue(buildKey("Tripod"), Boolean.valueOf(enabled), Util.getDefaultSetCallback(completionCallback));
        } else {
            // Disabling is only sent while tripod mode is currently on
            getTripodModeEnabled(new CommonCallbacks.CompletionCallbackWith<Boolean>() {
                @Override
                public void onSuccess(Boolean obj) {
                    handleTripodResult(obj);
                }

                public void handleTripodResult(Boolean enabled) {
                    if (enabled.booleanValue()) {
                        DJISDKCache.getInstance().setValue(FlightControllerBase.buildKey("Tripod"), Boolean.valueOf(false), Util.getDefaultSetCallback(completionCallback));
                        return;
                    }
                    MainThreadDispatcher.postCompletionFailure(completionCallback, DJIFlightControllerError.INVALID_PARAMETER);
                }

                @Override
                public void onFailure(DJIError error) {
                    // A failed read of the current tripod state is passed to the caller as is, and
                    // nothing is written.
                    MainThreadDispatcher.postCompletionFailure(completionCallback, error);
                }
            });
        }
    }

    @Override
    public void getTripodModeEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("Tripod"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void setIMUStateCallback(IMUState.Callback callback) {
        if (callback != null) {
            this.imuStateCallback = callback;
            DJISDKCache.getInstance().startListeningForUpdates(KeyHelper.getFlightControllerKey("IMUState"), this.imuStateListenerImpl, true);
            return;
        }
        DJISDKCache.getInstance().stopListening(this.imuStateListenerImpl);
        this.imuStateCallback = null;
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void onReset() {
    }

    /**
     * Empty hook for subclasses, called for every params-by-hash push.
     */
    protected void onParamsByHash(DataFlycGetPushParamsByHash dataFlycGetPushParamsByHash) {
    }

    /**
     * Unpacks each cached IMUState update for the user callback; updates with no data are ignored.
     */
    private DJIParamAccessListener imuStateListenerImpl = new DJIParamAccessListener() {
        @Override
        public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
            if (newValue != null && newValue.getData() != null) {
                IMUState state = (IMUState) newValue.getData();
                if (state.getSubIMUState() != null) {
                    // Each sub-IMU state is delivered as its own onUpdate call, before the
                    // aggregate state, so one cache change can produce several callbacks.
                    for (IMUState subIMUState : state.getSubIMUState()) {
                        FlightControllerBase.this.imuStateCallback.onUpdate(subIMUState);
                    }
                }
                FlightControllerBase.this.imuStateCallback.onUpdate(state);
            }
        }
    };

    /**
     * Reads the firmware parameter handles first, then sets the initial field values and a fresh
     * state object.
     */
    public FlightControllerBase() {
        this.forearmLampParam = ParamInfoManager.read("g_config.misc_cfg.forearm_lamp_ctrl_0");
        this.homeAltitudeRecorded = false;
        this.commonGetted = false;
        this.homeGetted = false;
        this.stateConfirmed = false;
        this.smartBatteryGetted = false;
        this.homeLocation = null;
        this.homePointRecorded = false;
        this.compassCalibrationSent = false;
        this.lastGoHomeState = GoHomeExecutionState.NOT_EXECUTING;
        this.compassCalibrationState = CompassCalibrationState.NOT_CALIBRATING;
        // The state object must exist before the replay below, because the push handlers write
        // straight into currentState.
        setState(new FlightControllerState());
        this.imuTempStartFlagParam = ParamInfoManager.read("imu_app_temp_cali.start_flag_0");
        this.imuTempCaliCountParam = ParamInfoManager.read("imu_app_temp_cali.cali_cnt_0");
        // Applies a common push already received before this object existed, so the state is
        // filled in without waiting for the next one.
        if (DataOsdGetPushCommon.getInstance().isGetted()) {
            onEvent3BackgroundThread(DataOsdGetPushCommon.getInstance());
        }
        // The compass is created only here, after the replay above, which is why the push handlers
        // check for a null compass.
        initSubComponents();
        BatteryStateMonitor.getInstance().addListener(this);
        // Registered last, so background pushes cannot reach a half-built object.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void destroy() {
        super.destroy();
        BatteryStateMonitor.getInstance().removeListener(this);
        DJISDKCache.getInstance().stopListening(this);
        setIMUStateCallback(null);
    }

    /**
     * The compass is always created. RTK, flight assistant and landing gear depend on support
     * flags cached at construction time. Only RTK follows later changes, through the RtkSupported
     * listener registered here.
     */
    private void initSubComponents() {
        this.compass = new Compass();
        if (isRTKSupported()) {
            this.rtk = new RTK();
        }
        DJISDKCache.getInstance().startListeningForUpdates(KeyHelper.getFlightControllerKey("RtkSupported"), this, false);
        if (isFlightAssistantSupported()) {
            this.flightAssistant = new FlightAssistant();
        }
        if (isLandingGearMovable()) {
            this.landingGear = new LandingGear();
        }
    }

    @Override
    public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
        if (key == null) {
            return;
        }
        if (key.getParamKey().equals("RtkSupported")) {
            // A missing value or false drops the RTK object. A true value always builds a new RTK
            // and replaces any existing one, so repeated true updates give a new instance each
            // time.
            if (newValue == null || newValue.getData() == null) {
                this.rtk = null;
            } else if (CacheHelper.toBoolean(newValue.getData())) {
                this.rtk = new RTK();
            } else {
                this.rtk = null;
            }
        }
    }

    @Override
    public void startIMUCalibration(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("StartIMUCalibration"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void startIMUCalibration(int imuIndex, CommonCallbacks.CompletionCallback completionCallback) {
        // Same action as the one above, but it sends imuIndex as an argument under a different
        // key.
        DJISDKCache.getInstance().performAction(buildKey("StartIMUCalibrationWithID"), Util.getDefaultActionCallback(completionCallback), Integer.valueOf(imuIndex));
    }

    @Override
    public int getIMUCount() {
        // Reads the cached ImuCount synchronously; the result depends on CacheHelper.toInt when
        // nothing is cached.
        return CacheHelper.toInt(CacheHelper.getFlightControllerValue("ImuCount"));
    }

    @Override
    public void setControlMode(@NonNull ControlMode controlMode, CommonCallbacks.CompletionCallback completionCallback) {
        MainThreadDispatcher.postCompletionFailure(completionCallback, DJIError.COMMON_UNSUPPORTED);
    }

    @Override
    public void getControlMode(@NonNull CommonCallbacks.CompletionCallbackWith<ControlMode> completionCallbackWith) {
        MainThreadDispatcher.postFailure(completionCallbackWith, DJIError.COMMON_UNSUPPORTED);
    }

    @Override
    public void startTakeoff(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("TakeOff"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void cancelTakeoff(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("CancelTakeOff"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void startLanding(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("AutoLanding"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void cancelLanding(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("CancelAutoLanding"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void turnOnMotors(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("TurnOnMotors"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void turnOffMotors(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("TurnOffMotors"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void startGoHome(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("GoHome"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void cancelGoHome(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("CancelGoHome"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void setHomeLocation(@NonNull LocationCoordinate2D locationCoordinate2D, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("HomeLocation"), locationCoordinate2D, Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getHomeLocation(@NonNull CommonCallbacks.CompletionCallbackWith<LocationCoordinate2D> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("HomeLocation"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void setGoHomeHeightInMeters(int height, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("GoHomeAltitude"), Integer.valueOf(height), Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getGoHomeHeightInMeters(@NonNull CommonCallbacks.CompletionCallbackWith<Integer> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("GoHomeAltitude"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public boolean isOnboardSDKDeviceAvailable() {
        // Returns false when the key has no cached value or the value carries no data; otherwise
        // it reads the cached Boolean. The cache is queried up to three times.
        if (DJISDKCache.getInstance().getAvailableValue(buildKey("IsOnBoardSDKAvailable")) == null || DJISDKCache.getInstance().getAvailableValue(buildKey("IsOnBoardSDKAvailable")).getData() == null) {
            return false;
        }
        return ((Boolean) DJISDKCache.getInstance().getAvailableValue(buildKey("IsOnBoardSDKAvailable")).getData()).booleanValue();
    }

    @Override
    public void sendDataToOnboardSDKDevice(byte[] data, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("SendDataToOnboardSDKDevice"), Util.getDefaultActionCallback(completionCallback), data);
    }

    @Override
    public boolean isLandingGearMovable() {
        // Same pattern as isOnboardSDKDeviceAvailable: false until the cache holds a non-null
        // Boolean.
        if (DJISDKCache.getInstance().getAvailableValue(buildKey("IsLandingGearMovable")) == null || DJISDKCache.getInstance().getAvailableValue(buildKey("IsLandingGearMovable")).getData() == null) {
            return false;
        }
        return ((Boolean) DJISDKCache.getInstance().getAvailableValue(buildKey("IsLandingGearMovable")).getData()).booleanValue();
    }

    @Override
    public boolean isFlightAssistantSupported() {
        if (DJISDKCache.getInstance().getAvailableValue(buildKey("IntelligentFlightAssistantSupported")) == null || DJISDKCache.getInstance().getAvailableValue(buildKey("IntelligentFlightAssistantSupported")).getData() == null) {
            return false;
        }
        return ((Boolean) DJISDKCache.getInstance().getAvailableValue(buildKey("IntelligentFlightAssistantSupported")).getData()).booleanValue();
    }

    @Override
    public boolean isRTKSupported() {
        // Uses the cached RtkSupported value, the same flag that initSubComponents and the RTK
        // listener act on.
        return CacheHelper.toBoolean(CacheHelper.getFlightControllerValue("RtkSupported"));
    }

    @Override
    public void setLowBatteryWarningThreshold(int percent, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("LowBatteryWarningThreshold"), Integer.valueOf(percent), Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getLowBatteryWarningThreshold(@NonNull CommonCallbacks.CompletionCallbackWith<Integer> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("LowBatteryWarningThreshold"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void setSeriousLowBatteryWarningThreshold(int percent, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("SeriousLowBatteryWarningThreshold"), Integer.valueOf(percent), Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getSeriousLowBatteryWarningThreshold(@NonNull CommonCallbacks.CompletionCallbackWith<Integer> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("SeriousLowBatteryWarningThreshold"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void setHomeLocationUsingAircraftCurrentLocation(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("HomeLocationUsingCurrentAircraftLocation"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void getSerialNumber(@NonNull CommonCallbacks.CompletionCallbackWith<String> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("SerialNumber"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataFlycGetPushBoardRecv dataFlycGetPushBoardRecv) {
        if (!(0 == dataFlycGetPushBoardRecv.getRecvData().length || null == this.onboardSDKDeviceDataCallback)) {
            this.onboardSDKDeviceDataCallback.onReceive(dataFlycGetPushBoardRecv.getRecvData());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataFlycGetPushDeformStatus dataFlycGetPushDeformStatus) {
        // Applied only when the packet carries data and a landing gear exists, which depends on
        // isLandingGearMovable at construction.
        if (0 != dataFlycGetPushDeformStatus.getRecDataLen() && null != this.landingGear) {
            // While deform protection is on, the mode is reported as AUTO whatever mode the packet
            // carries; the gear state is taken from the packet either way.
            if (dataFlycGetPushDeformStatus.isDeformProtected()) {
                this.landingGear.setMode(LandingGearMode.AUTO);
            } else {
                this.landingGear.setMode(LandingGearMode.find(dataFlycGetPushDeformStatus.getDeformMode().value()));
            }
            this.landingGear.setState(LandingGearState.find(dataFlycGetPushDeformStatus.getDeformStatus().value()));
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataFlycGetPushParamsByHash dataFlycGetPushParamsByHash) {
        onParamsByHash(dataFlycGetPushParamsByHash);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataFlycGetPushSmartBattery dataFlycGetPushSmartBattery) {
        if (0 != dataFlycGetPushSmartBattery.getRecDataLen()) {
            this.smartBatteryGetted = dataFlycGetPushSmartBattery.isGetted();
            // While the shared common push reports AutoLanding, the go-home time is replaced by
            // the landing time, so both time fields show the same value during auto-landing.
            int goHomeTime = DataOsdGetPushCommon.getInstance().getFlycState().equals(DataOsdGetPushCommon.FLYC_STATE.AutoLanding) ? dataFlycGetPushSmartBattery.getLandTime() : dataFlycGetPushSmartBattery.getGoHomeTime();
            this.currentState.setGoHomeAssessment(new GoHomeAssessment.Builder().batteryPercentageNeededToGoHome(dataFlycGetPushSmartBattery.getGoHomeBattery()).maxRadiusAircraftCanFlyAndGoHome(dataFlycGetPushSmartBattery.getSafeFlyRadius()).remainingFlightTime(dataFlycGetPushSmartBattery.getUsefulTime()).timeNeededToLandFromCurrentHeight(dataFlycGetPushSmartBattery.getLandTime()).timeNeededToGoHome(goHomeTime).batteryPercentageNeededToLandFromCurrentHeight(dataFlycGetPushSmartBattery.getLandBattery()).smartRTHState(SmartRTHState.getSmartRTHStateFromBattery(dataFlycGetPushSmartBattery)).smartRTHCountdown(dataFlycGetPushSmartBattery.getGoHomeCountDown()).build());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataOsdGetPushCommon dataOsdGetPushCommon) {
        if (0 != dataOsdGetPushCommon.getRecDataLen()) {
            // This flag, homeGetted and smartBatteryGetted together gate delivery of the state
            // callback.
            this.commonGetted = dataOsdGetPushCommon.isGetted();
            if (dataOsdGetPushCommon.getCompassError()) {
                if (null != this.compass) {
                    this.compass.setHasError(true);
                }
            } else if (null != this.compass) {
                this.compass.setHasError(false);
            }
            // Flight-control codes come from the stored common instance, not the parameter;
            // element 0 is a FlightControlState value, and it decides the landing and go-home
            // branches below.
            int[] flightControlCodes = computeFlightControlState(DataOsdGetPushCommon.getInstance().getFlycState(), DataOsdGetPushCommon.getInstance().isVisionUsed());
            // Failsafe is reported only while the flight action is OUTOF_CONTROL_GOHOME.
            this.currentState.setFailsafeEnabled(dataOsdGetPushCommon.getFlightAction().equals(DataOsdGetPushCommon.FLIGHT_ACTION.OUTOF_CONTROL_GOHOME));
            // The packet's preheated flag is inverted: a preheated IMU gives false.
            this.currentState.setIMUPreheating(!dataOsdGetPushCommon.isImuPreheatd());
            this.currentState.setVisionPositioningSensorBeingUsed(dataOsdGetPushCommon.isVisionUsed());
            this.currentState.setDoesUltrasonicHaveError(dataOsdGetPushCommon.getWaveError());
            this.currentState.setFlightTimeInSeconds(dataOsdGetPushCommon.getFlyTime());
            // Order of precedence: a LANDING control state always maps to GO_DOWN_TO_GROUND, then
            // an ascending go-home status maps to GO_UP_TO_HEIGHT, and otherwise the raw status is
            // looked up.
            if (flightControlCodes[0] == FlightControlState.LANDING.value()) {
                this.currentState.setGoHomeExecutionState(GoHomeExecutionState.GO_DOWN_TO_GROUND);
            } else if (dataOsdGetPushCommon.getGohomeStatus().equals(DataOsdGetPushCommon.GOHOME_STATUS.ASCENDING)) {
                this.currentState.setGoHomeExecutionState(GoHomeExecutionState.GO_UP_TO_HEIGHT);
            } else {
                this.currentState.setGoHomeExecutionState(GoHomeExecutionState.find(dataOsdGetPushCommon.getGohomeStatus().value()));
            }
            // AUTO_FLY_TO_HOME_POINT is kept only while the control state is landing or go-home;
            // otherwise it is reported as NOT_EXECUTING.
            if (flightControlCodes[0] != FlightControlState.LANDING.value() && flightControlCodes[0] != FlightControlState.GO_HOME.value() && this.currentState.getGoHomeExecutionState().equals(GoHomeExecutionState.AUTO_FLY_TO_HOME_POINT)) {
                this.currentState.setGoHomeExecutionState(GoHomeExecutionState.NOT_EXECUTING);
            }
            // COMPLETED lasts a single push. After GO_DOWN_TO_GROUND then NOT_EXECUTING, this push
            // shows COMPLETED and lastGoHomeState becomes COMPLETED, so the next NOT_EXECUTING
            // push stays NOT_EXECUTING.
            if (this.lastGoHomeState.equals(GoHomeExecutionState.GO_DOWN_TO_GROUND) && this.currentState.getGoHomeExecutionState().equals(GoHomeExecutionState.NOT_EXECUTING)) {
                this.currentState.setGoHomeExecutionState(GoHomeExecutionState.COMPLETED);
            }
            // Must run after all the adjustments above, so the next push compares against the
            // value that was actually reported.
            this.lastGoHomeState = this.currentState.getGoHomeExecutionState();
            this.currentState.setSatelliteCount(dataOsdGetPushCommon.getGpsNum());
            // A latitude or longitude of exactly 0.0 becomes NaN. Height is divided by 10, so a
            // raw 1234 becomes 123.4. The same object is also kept in aircraftLocation for ADS-B
            // direction.
            this.currentState.setAircraftLocation(this.aircraftLocation = new LocationCoordinate3D(dataOsdGetPushCommon.getLatitude() == 0.0d ? Double.NaN : dataOsdGetPushCommon.getLatitude(), dataOsdGetPushCommon.getLongitude() == 0.0d ? Double.NaN : dataOsdGetPushCommon.getLongitude(), ((float) dataOsdGetPushCommon.getHeight()) / 10.0f));
            // True while the flight-controller state is GoHome or AutoLanding.
            this.currentState.setGoingHome(!dataOsdGetPushCommon.getFlycState().equals(DataOsdGetPushCommon.FLYC_STATE.GoHome) ? dataOsdGetPushCommon.getFlycState().equals(DataOsdGetPushCommon.FLYC_STATE.AutoLanding) : true);
            this.currentState.setMotorsOn(dataOsdGetPushCommon.isMotorUp());
            // Raw speeds are scaled by 1/10, so a raw -25 becomes -2.5.
            this.currentState.setVelocityX(((float) dataOsdGetPushCommon.getXSpeed()) / 10.0f);
            this.currentState.setVelocityY(((float) dataOsdGetPushCommon.getYSpeed()) / 10.0f);
            this.currentState.setVelocityZ(((float) dataOsdGetPushCommon.getZSpeed()) / 10.0f);
            this.currentState.setGPSSignalLevel(GPSSignalLevel.find(dataOsdGetPushCommon.getGpsLevel()));
            // 0 sets neither low flag, 1 sets only the low-battery flag, and 2 or more sets both,
            // for example 2 gives low and serious low.
            int voltageWarning = dataOsdGetPushCommon.getVoltageWarning();
            this.currentState.setBatteryThresholdBehavior(BatteryThresholdBehavior.find(voltageWarning));
            this.currentState.setLowerThanBatteryWarningThreshold(voltageWarning > 0);
            this.currentState.setLowerThanSeriousBatteryWarningThreshold(voltageWarning > 1);
            // The same groundOrSky() == 2 test decides, in onBatteryAbnormal, whether go-home is
            // started.
            this.currentState.setFlying(dataOsdGetPushCommon.groundOrSky() == 2);
            // Pitch, roll and yaw are scaled by 1/10 as doubles, so a raw yaw of -1234 becomes
            // -123.4.
            this.currentState.setAttitude(new Attitude(((double) dataOsdGetPushCommon.getPitch()) / 10.0d, ((double) dataOsdGetPushCommon.getRoll()) / 10.0d, ((double) dataOsdGetPushCommon.getYaw()) / 10.0d));
            // Integer division truncates toward zero, so a raw yaw of -1234 gives a head direction
            // of -123.
            this.currentState.setAircraftHeadDirection(dataOsdGetPushCommon.getYaw() / 10);
            if (null != this.compass) {
                this.compass.setHeading(((float) dataOsdGetPushCommon.getYaw()) / 10.0f);
            }
            this.currentState.setFlightMode(FlightMode.find(dataOsdGetPushCommon.getFlycState().value()));
            // For the litchiC product type ultrasonic use is always reported as off, while the
            // ultrasonic height below still follows the packet.
            if (DJIProductManager.getInstance().getProductType().equals(ProductType.litchiC)) {
                this.currentState.setUltrasonicBeingUsed(false);
            } else {
                this.currentState.setUltrasonicBeingUsed(dataOsdGetPushCommon.isSwaveWork());
            }
            if (dataOsdGetPushCommon.isSwaveWork()) {
                // Height is scaled by 0.1 only while the ultrasonic sensor works; otherwise 0 is
                // reported.
                this.currentState.setUltrasonicHeightInMeters(dataOsdGetPushCommon.getSwaveHeight() * 0.1f);
            } else {
                this.currentState.setUltrasonicHeightInMeters(0.0f);
            }
            // Gives the enum constant name of the computed control state, which may carry the
            // P_OPTI, P_ATTI or offset adjustments from computeFlightControlState.
            this.currentState.setFlightModeString(FlightControlState.find(flightControlCodes[0]).name());
            // While not latched, the home location follows the current position on every push,
            // including zero coordinates, which are not turned into NaN here.
            if (!this.homePointRecorded) {
                this.homeLocation = new Location("Home Point");
                this.homeLocation.setLatitude(dataOsdGetPushCommon.getLatitude());
                this.homeLocation.setLongitude(dataOsdGetPushCommon.getLongitude());
            }
            // The position is latched once per motor start. Motors off clears the latch, so the
            // next start latches a new position.
            if (dataOsdGetPushCommon.isMotorUp()) {
                if (!this.homePointRecorded) {
                    this.homeLocation = new Location("Home Point");
                    this.homeLocation.setLatitude(dataOsdGetPushCommon.getLatitude());
                    this.homeLocation.setLongitude(dataOsdGetPushCommon.getLongitude());
                    this.homePointRecorded = true;
                }
            } else {
                this.homePointRecorded = false;
            }
            // Applies a stored home push once if no home push has been handled yet, so the
            // callback gate can open without waiting for another home packet.
            if (!this.homeGetted && DataOsdGetPushHome.getInstance().isGetted()) {
                onEvent3BackgroundThread(DataOsdGetPushHome.getInstance());
            }
            // Same catch-up for the smart-battery push, which is needed before the first state
            // callback.
            if (!this.smartBatteryGetted && DataFlycGetPushSmartBattery.getInstance().isGetted()) {
                onEvent3BackgroundThread(DataFlycGetPushSmartBattery.getInstance());
            }
            // All three pushes must have been received; until then state updates are kept in
            // currentState but not delivered.
            if (null != this.stateCallback && this.commonGetted && this.homeGetted && this.smartBatteryGetted) {
                MainThreadDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the callback may have been
                        // cleared between posting and running.
                        if (FlightControllerBase.this.stateCallback != null) {
                            FlightControllerBase.this.stateCallback.onUpdate(FlightControllerBase.this.getState());
                        }
                    }
                });
            }
            checkCompletionCallback(this.cancelTakeOffKeyHolder);
            checkCompletionCallback(this.takeOffKeyHolder);
            // Reports the updated state on every non-empty common push, whether or not a state
            // callback is set.
            ProductLifecycleListener.getInstance().flightControllerStateChanged(this.currentState);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataOsdGetPushHome dataOsdGetPushHome) {
        // Empty packets are ignored; homeGetted follows the packet's received flag.
        if (0 != dataOsdGetPushHome.getRecDataLen()) {
            this.homeGetted = dataOsdGetPushHome.isGetted();
            if (null != this.compass) {
                this.compass.setCalibration(dataOsdGetPushHome.isCompassCeleing());
                // While calibrating, the current step is stored and the sent flag is cleared, so
                // the next exit from calibration is handled once.
                if (dataOsdGetPushHome.isCompassCeleing()) {
                    this.compass.setCalibrationState(CompassCalibrationState.find(dataOsdGetPushHome.getCompassCeleStatus()));
                    this.compassCalibrationState = CompassCalibrationState.find(dataOsdGetPushHome.getCompassCeleStatus());
                    this.compassCalibrationSent = false;
                } else {
                    // When calibration is not running the compass state is NOT_CALIBRATING, apart
                    // from the one-time change to SUCCESSFUL below.
                    this.compass.setCalibrationState(CompassCalibrationState.NOT_CALIBRATING);
                    // Leaving calibration from the vertical step counts as a successful calibration
                    if (!this.compassCalibrationSent && this.compassCalibrationState.equals(CompassCalibrationState.VERTICAL)) {
                        this.compass.setCalibrationState(CompassCalibrationState.SUCCESSFUL);
                    }
                    this.compassCalibrationSent = true;
                    this.compassCalibrationState = CompassCalibrationState.NOT_CALIBRATING;
                }
            }
            this.currentState.setGoHomeHeight(dataOsdGetPushHome.getGoHomeHeight());
            // Coordinates outside ±90 latitude or ±180 longitude become NaN; values on the bounds
            // are kept, for example 90.0 stays 90.0 and 90.1 becomes NaN.
            LocationCoordinate2D locationCoordinate2D = new LocationCoordinate2D(!(dataOsdGetPushHome.getLatitude() > 90.0d) && !(dataOsdGetPushHome.getLatitude() < -90.0d) ? dataOsdGetPushHome.getLatitude() : Double.NaN, !(dataOsdGetPushHome.getLongitude() > 180.0d) && !(dataOsdGetPushHome.getLongitude() < -180.0d) ? dataOsdGetPushHome.getLongitude() : Double.NaN);
            this.currentState.setHomeLocation(locationCoordinate2D);
            this.currentState.setHomeLocationSet(dataOsdGetPushHome.isHomeRecord());
            if (dataOsdGetPushHome.isHomeRecord()) {
                if (!this.homeAltitudeRecorded) {
                    // Takes the altitude from the stored common push height, scaled by 1/10, the
                    // first time the home is seen as recorded.
                    this.currentState.setHomePointAltitude(((float) DataOsdGetPushCommon.getInstance().getHeight()) / 10.0f);
                    this.homeAltitudeRecorded = true;
                }
            } else {
                this.currentState.setHomePointAltitude(Float.NaN);
                // The next recorded home takes its own altitude.
                this.homeAltitudeRecorded = false;
            }
            // With IOC disabled the mode is always AIRCRAFT_HEADING; otherwise the packet's IOC
            // mode is looked up.
            this.currentState.setOrientationMode(dataOsdGetPushHome.isIOCEnabled() ? FlightOrientationMode.find(dataOsdGetPushHome.getIOCMode().value()) : FlightOrientationMode.AIRCRAFT_HEADING);
            this.currentState.setMultipModeOpen(dataOsdGetPushHome.isMultipleModeOpen());
            this.currentState.setHasReachedMaxFlightRadius(dataOsdGetPushHome.isReatchLimitDistance());
            this.currentState.setHasReachedMaxFlightHeight(dataOsdGetPushHome.isReatchLimitHeight());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataADSBGetPushWarning dataADSBGetPushWarning) {
        final AirSenseWarningLevel warningLevel = AirSenseWarningLevel.find(dataADSBGetPushWarning.getWarningType());
        ArrayList<DataADSBGetPushWarning.FlightItem> list = dataADSBGetPushWarning.getList();
        int size = list.size();
        // An empty list leaves a zero-length array, so the callback receives an empty array rather
        // than null.
        AirSenseAirplaneState[] airplaneStates = new AirSenseAirplaneState[size];
        if (size > 0) {
            List<AirSenseAirplaneState> airplaneStateList = new ArrayList<>();
            for (DataADSBGetPushWarning.FlightItem flightItem : list) {
                // Direction depends on aircraftLocation from the latest common push; before the
                // first common push it is UNKNOWN.
                AirSenseDirection relativeDirection = getRelativeDirection(flightItem.latitude, flightItem.longitude);
                airplaneStateList.add(new AirSenseAirplaneState.Builder().code(flightItem.ICAOAddress).warningLevel(AirSenseWarningLevel.find(flightItem.warningLevel)).relativeDirection(relativeDirection).heading(flightItem.heading).distance(flightItem.distance).build());
            }
            airplaneStates = airplaneStateList.toArray(airplaneStates);
        }
        if (null != this.adsbInfoCallback) {
            final AirSenseAirplaneState[] finalAirplaneStates = airplaneStates;
            MainThreadDispatcher.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, because the callback may have been cleared
                    // after posting.
                    if (FlightControllerBase.this.adsbInfoCallback != null) {
                        FlightControllerBase.this.adsbInfoCallback.onUpdate(new AirSenseSystemInformation(warningLevel, finalAirplaneStates));
                    }
                }
            });
        }
    }

    /**
     * Returns UNKNOWN when this aircraft's position is not known yet, when either position fails
     * isValidCoordinate, or when the two positions coincide within coordinateEpsilon.
     */
    private AirSenseDirection getRelativeDirection(double d, double airplaneLongitude) {
        if (this.aircraftLocation == null || !isValidCoordinate(d, airplaneLongitude) || !isValidCoordinate(this.aircraftLocation.getLatitude(), this.aircraftLocation.getLongitude())) {
            return AirSenseDirection.UNKNOWN;
        }
        // Both offsets are this aircraft minus the other aircraft, so the angle below is measured
        // from the other aircraft toward this one.
        double longitudeOffset = this.aircraftLocation.getLongitude() - airplaneLongitude;
        double latitudeOffset = this.aircraftLocation.getLatitude() - d;
        // One wrap keeps the longitude offset within ±180 across the antimeridian; for example
        // 179.5 - (-179.5) = 359 becomes -1.
        if (longitudeOffset < -180.0d) {
            longitudeOffset += 360.0d;
        } else if (longitudeOffset > 180.0d) {
            longitudeOffset -= 360.0d;
        }
        // The coincidence test also keeps the square root below from being zero, so the division
        // is defined.
        if (Math.abs(longitudeOffset) < coordinateEpsilon && Math.abs(latitudeOffset) < coordinateEpsilon) {
            return AirSenseDirection.UNKNOWN;
        }
        // acos of the latitude part over the distance gives the angle from the latitude axis, from
        // 0 to π. For example, a latitude offset of -0.001 with a longitude offset of 0 gives π.
        d = Math.acos(latitudeOffset / Math.sqrt((longitudeOffset * longitudeOffset) + (latitudeOffset * latitudeOffset)));
        // Converted to degrees and made negative when the longitude offset is positive, so the
        // result lies in -180 to 180. A longitude offset of 0.001 with a latitude offset of 0
        // gives -90, which is EAST.
        d = LocationUtils.radianToDegree(d) * (longitudeOffset > 0.0d ? -1.0d : 1.0d);
        // 45° sectors centred on the compass points, each closed on its upper end; a value of
        // exactly 22.5 counts as NORTH.
        if (-22.5d < d && d <= 22.5d) {
            return AirSenseDirection.NORTH;
        }
        if (-67.5d < d && d <= -22.5d) {
            return AirSenseDirection.NORTH_EAST;
        }
        if (-112.5d < d && d <= -67.5d) {
            return AirSenseDirection.EAST;
        }
        if (-157.5d < d && d <= -112.5d) {
            return AirSenseDirection.SOUTH_EAST;
        }
        // SOUTH spans both ends of the range: -180 to -157.5 inclusive, and above 157.5 up to 180.
        // A result of 180 from the π example above is SOUTH.
        if (-180.0d <= d && d <= -157.5d) {
            return AirSenseDirection.SOUTH;
        }
        if (157.5d < d && d <= 180.0d) {
            return AirSenseDirection.SOUTH;
        }
        if (112.5d < d && d <= 157.5d) {
            return AirSenseDirection.SOUTH_WEST;
        }
        if (67.5d < d && d <= 112.5d) {
            return AirSenseDirection.WEST;
        }
        if (22.5d < d && d <= 67.5d) {
            return AirSenseDirection.NORTH_WEST;
        }
        return AirSenseDirection.UNKNOWN;
    }

    private boolean isValidCoordinate(double latitude, double longitude) {
        // Besides the range check, a coordinate with exactly zero latitude or longitude is
        // rejected.
        if (LocationUtils.checkValidGPSCoordinate(latitude, longitude) && longitude != 0.0d && latitude != 0.0d) {
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataFlycGetPushWayPointMissionInfo dataFlycGetPushWayPointMissionInfo) {
        this.lastWayPointMissionTime = System.currentTimeMillis();
    }

    @Override
    public void setVirtualStickModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("VirtualStickControlModeEnabled"), Boolean.valueOf(enabled), Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getVirtualStickModeEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("VirtualStickControlModeEnabled"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void setFlightOrientationMode(@NonNull FlightOrientationMode flightOrientationMode, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("IocMode"), flightOrientationMode, Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void lockCourseUsingCurrentHeading(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("LockCourseUsingCurrentDirection"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public boolean isVirtualStickControlModeAvailable() {
        DataOsdGetPushCommon.FLYC_STATE flycState = DataOsdGetPushCommon.getInstance().getFlycState();
        if (flycState == DataOsdGetPushCommon.FLYC_STATE.GPS_HotPoint || flycState == DataOsdGetPushCommon.FLYC_STATE.NaviGo || flycState == DataOsdGetPushCommon.FLYC_STATE.NaviMissionFollow || flycState == DataOsdGetPushCommon.FLYC_STATE.GPS_HomeLock || flycState == DataOsdGetPushCommon.FLYC_STATE.GPS_CL || flycState == DataOsdGetPushCommon.FLYC_STATE.Atti_CL) {
            return false;
        }
        // Available only while waypoint mission pushes keep arriving
        if (System.currentTimeMillis() - this.lastWayPointMissionTime <= 200) {
            // Blocks the calling thread for 200 ms. An interrupt is printed and the check goes on,
            // with the thread's interrupt flag cleared.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // A second push must have arrived within 200 ms after the sleep. For example, a push
            // 150 ms before the call and none after it fails here, since 350 ms have passed.
            if (System.currentTimeMillis() - this.lastWayPointMissionTime < 200) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void sendVirtualStickFlightControlData(@NonNull FlightControlData flightControlData, CommonCallbacks.CompletionCallback completionCallback) {
        // The inherited control-mode fields and the advanced-mode flag are read on each send, so
        // changing them affects the very next packet.
        DJISDKCache.getInstance().performAction(buildKey("SendVirtualStickFlightControlData"), Util.getDefaultActionCallback(completionCallback), flightControlData, this.verticalControlMode, this.rollPitchControlMode, this.yawControlMode, this.rollPitchCoordinateSystem, Boolean.valueOf(this.virtualStickAdvancedModeEnabled));
    }

    @Override
    public void setLEDsEnabled(boolean enabled, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("LEDsEnabled"), Boolean.valueOf(enabled), Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getLEDsEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("LEDsEnabled"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void setNoviceModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("NoviceModeEnabled"), Boolean.valueOf(enabled), Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getNoviceModeEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("NoviceModeEnabled"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void setStateCallback(FlightControllerState.Callback callback) {
        super.setStateCallback(callback);
        onEvent3BackgroundThread(DataOsdGetPushCommon.getInstance());
        onEvent3BackgroundThread(DataOsdGetPushHome.getInstance());
    }

    @Override
    public void setASBInformationCallback(AirSenseSystemInformation.Callback callback) {
        super.setASBInformationCallback(callback);
        onEvent3BackgroundThread(DataADSBGetPushWarning.getInstance());
    }

    /**
     * Returns two ints. Element 0 is a FlightControlState value, UNKNOWN for unlisted states.
     * Element 1 starts at 255 and is set to 0, 1 or 2 only for the course-lock, home-lock and
     * hot-point states; this class reads only element 0.
     */
    private int[] computeFlightControlState(DataOsdGetPushCommon.FLYC_STATE flycState, boolean visionUsed) {
        int[] codes = new int[]{FlightControlState.UNKNOWN.value(), 255};
        DataRcGetPushParams dataRcGetPushParams = DataRcGetPushParams.getInstance();
        if (DataOsdGetPushCommon.FLYC_STATE.Manula == flycState) {
            codes[0] = FlightControlState.MANUAL.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.Atti == flycState) {
            codes[0] = FlightControlState.ATTI.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.Atti_CL == flycState) {
            codes[0] = FlightControlState.ATTI.value();
            codes[1] = 0;
        } else if (DataOsdGetPushCommon.FLYC_STATE.Atti_Hover == flycState) {
            codes[0] = FlightControlState.ATTI.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.Atti_Limited == flycState) {
            codes[0] = FlightControlState.ATTI.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.AttiLangding == flycState) {
            codes[0] = FlightControlState.LANDING.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.AutoLanding == flycState) {
            codes[0] = FlightControlState.LANDING.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.AssitedTakeoff == flycState) {
            codes[0] = FlightControlState.TAKEOFF.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.AutoTakeoff == flycState) {
            codes[0] = FlightControlState.TAKEOFF.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.GoHome == flycState) {
            codes[0] = FlightControlState.GO_HOME.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.GPS_Atti == flycState) {
            codes[0] = FlightControlState.P_GPS.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.GPS_Blake == flycState) {
            codes[0] = FlightControlState.P_GPS.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.GPS_CL == flycState) {
            codes[0] = FlightControlState.P_GPS.value();
            codes[1] = 0;
        } else if (DataOsdGetPushCommon.FLYC_STATE.GPS_HomeLock == flycState) {
            codes[0] = FlightControlState.P_GPS.value();
            codes[1] = 1;
        } else if (DataOsdGetPushCommon.FLYC_STATE.GPS_HotPoint == flycState) {
            codes[0] = FlightControlState.P_GPS.value();
            codes[1] = 2;
        } else if (DataOsdGetPushCommon.FLYC_STATE.Hover == flycState) {
            codes[0] = FlightControlState.P_GPS.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.Joystick == flycState) {
            codes[0] = FlightControlState.JOYSTICK.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.NaviGo == flycState) {
            codes[0] = FlightControlState.WAYPOINT.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.ClickGo == flycState) {
            codes[0] = FlightControlState.CLICK_GO.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.NaviSubMode_Tracking == flycState) {
            codes[0] = FlightControlState.TRACKING.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.NaviSubMode_Pointing == flycState) {
            codes[0] = FlightControlState.POINTING.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.SPORT == flycState) {
            codes[0] = FlightControlState.SPORT.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.NOVICE == flycState) {
            codes[0] = FlightControlState.NOVICE.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.TERRAIN_TRACKING == flycState) {
            codes[0] = FlightControlState.TERRAIN_TRACKING.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.TRIPOD_GPS == flycState) {
            codes[0] = FlightControlState.TRIPOD.value();
        } else if (DataOsdGetPushCommon.FLYC_STATE.TRACK_HEADLOCK == flycState) {
            codes[0] = FlightControlState.TRACK_HEADLOCK.value();
        }
        // Vision positioning turns P_GPS into P_OPTI; it does not affect ATTI.
        if (codes[0] == FlightControlState.P_GPS.value()) {
            if (visionUsed) {
                codes[0] = FlightControlState.P_OPTI.value();
            }
        } else if (codes[0] == FlightControlState.ATTI.value()) {
            // ATTI becomes P_ATTI when multiple flight modes are off or the mode channel is A or
            // F; only other channels with multiple modes on keep plain ATTI.
            DataOsdGetPushCommon.MODE_CHANNEL modeChannel = DataOsdGetPushCommon.getInstance().getModeChannel();
            if (!DataOsdGetPushHome.getInstance().isMultipleModeOpen() || modeChannel == DataOsdGetPushCommon.MODE_CHANNEL.CHANNEL_A || modeChannel == DataOsdGetPushCommon.MODE_CHANNEL.CHANNEL_F) {
                codes[0] = FlightControlState.P_ATTI.value();
            }
        }
        // When the remote-controller mode reads 2, any of the three P states is shifted by 3 in
        // the enum's numeric values, so this depends on how FlightControlState is numbered.
        if ((codes[0] == FlightControlState.P_GPS.value() || codes[0] == FlightControlState.P_ATTI.value() || codes[0] == FlightControlState.P_OPTI.value()) && dataRcGetPushParams.getMode() == 2) {
            codes[0] = codes[0] + 3;
        }
        return codes;
    }

    @Override
    public boolean isConnected() {
        // Reads a shared static flag maintained outside this class, with no cache lookup.
        return ConnectivityUtil.isFlightControllerConnected;
    }

    @Override
    public void setConnectionFailSafeBehavior(@NonNull ConnectionFailSafeBehavior connectionFailSafeBehavior, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("FlightFailSafeOperation"), connectionFailSafeBehavior, Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getConnectionFailSafeBehavior(@NonNull CommonCallbacks.CompletionCallbackWith<ConnectionFailSafeBehavior> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("FlightFailSafeOperation"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void getFirmwareVersion(@NonNull CommonCallbacks.CompletionCallbackWith<String> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("FirmwareVersion"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    /**
     * Like buildKey but addressed to an indexed sub-component, still under flight-controller index
     * 0.
     */
    static DJISDKCacheKey buildIndexedKey(String subComponent, int subComponentIndex, String paramKey) {
        return new DJISDKCacheKey.Builder().component("FlightController").index(0).subComponent(subComponent).subComponentIndex(subComponentIndex).paramKey(paramKey).build();
    }

    @Override
    public void onBatteryStateChanged(BatteryStateMonitor.Event event) {
        // A normal battery is reported to the aircraft; anything else goes through
        // onBatteryAbnormal.
        if (BatteryStateMonitor.getInstance().isBatteryNormal()) {
            BatteryStatusCommand.getInstance().setNormal(true).send();
        } else {
            onBatteryAbnormal();
        }
    }

    @Override
    public void onBatteryAbnormal() {
        // Reports the abnormal state every time, and starts go-home with no callback only when the
        // stored common push shows the same value that sets the flying flag.
        BatteryStatusCommand.getInstance().setNormal(false).send();
        if (DataOsdGetPushCommon.getInstance().groundOrSky() == 2) {
            startGoHome(null);
        }
    }

    @Override
    public void setAutoQuickSpinEnabled(boolean enabled, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("QuickSpin"), Boolean.valueOf(enabled), Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getQuickSpinEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("QuickSpin"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void setTerrainFollowModeEnabled(Boolean enabled, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("TerrainFollowModeEnabled"), enabled, Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getTerrainFollowModeEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("TerrainFollowModeEnabled"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void confirmLanding(CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("confirmLanding"), Util.getDefaultActionCallback(completionCallback));
    }

    @Override
    public void getRCSwitchFlightModeMapping(@NonNull final CommonCallbacks.CompletionCallbackWith<RemoteControllerFlightMode[]> completionCallbackWith) {
        // Reads the Mode key through the cache and casts its data to the flight-mode array; a
        // missing value is reported as COMMON_UNDEFINED.
        DJISDKCache.getInstance().getValue(KeyHelper.getFlightControllerKey("Mode"), new DJIGetCallback() {
            @Override
            public void onSuccess(DJISDKCacheParamValue value) {
                if (value == null || value.getData() == null) {
                    MainThreadDispatcher.postFailure(completionCallbackWith, DJIError.COMMON_UNDEFINED);
                    return;
                }
                MainThreadDispatcher.postSuccess(completionCallbackWith, (RemoteControllerFlightMode[]) value.getData());
            }

            @Override
            public void onFails(DJIError error) {
                MainThreadDispatcher.postFailure(completionCallbackWith, error);
            }
        });
    }

    @Override
    public void setOnBoardPowerState(PowerStateOnBoard powerStateOnBoard, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("PowerOnBoard"), powerStateOnBoard, Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getOnBoardPowerState(@NonNull CommonCallbacks.CompletionCallbackWith<PowerStateOnBoard> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("PowerOnBoard"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void setMultipleFlightModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("MultiModeOpen"), Boolean.valueOf(enabled), Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getMultipleFlightModeEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("MultiModeOpen"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void confirmSmartReturnToHomeRequest(boolean confirmed, @Nullable CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().performAction(buildKey("ConfirmSmartReturnToHomeRequest"), Util.getDefaultActionCallback(completionCallback), Boolean.valueOf(confirmed));
    }

    @Override
    public void setSmartReturnToHomeEnabled(boolean enabled, CommonCallbacks.CompletionCallback completionCallback) {
        DJISDKCache.getInstance().setValue(buildKey("SmartReturnToHomeEnabled"), Boolean.valueOf(enabled), Util.getDefaultSetCallback(completionCallback));
    }

    @Override
    public void getSmartReturnToHomeEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> completionCallbackWith) {
        DJISDKCache.getInstance().getValue(buildKey("SmartReturnToHomeEnabled"), Util.getDefaultGetCallback(completionCallbackWith));
    }

    @Override
    public void initOnBoardIO(@NonNull Integer ioIndex, @NonNull IOStateOnBoard ioStateOnBoard, CommonCallbacks.CompletionCallback completionCallback) {
        if (ioIndex.intValue() < 0 || ioIndex.intValue() >= 5) {
            MainThreadDispatcher.postCompletionFailure(completionCallback, DJIFlightControllerError.INVALID_PARAMETER);
        } else if (ioStateOnBoard == null) {
            MainThreadDispatcher.postCompletionFailure(completionCallback, DJIFlightControllerError.INVALID_PARAMETER);
        } else if (IOMode.PWM.equals(ioStateOnBoard.getIoMode()) && (ioStateOnBoard.getDutyRatioOfPWM() > 1000 || ioStateOnBoard.getDutyRatioOfPWM() < 0)) {
            MainThreadDispatcher.postCompletionFailure(completionCallback, DJIFlightControllerError.INVALID_PARAMETER);
        } else {
            DJISDKCache.getInstance().performAction(buildKey("InitIo"), Util.getDefaultActionCallback(completionCallback), ioIndex, ioStateOnBoard);
        }
    }

    @Override
    public void setOnBoardIO(@NonNull Integer ioIndex, @NonNull IOStateOnBoard ioStateOnBoard, CommonCallbacks.CompletionCallback completionCallback) {
        if (ioIndex.intValue() < 0 || ioIndex.intValue() >= 5) {
            MainThreadDispatcher.postCompletionFailure(completionCallback, DJIFlightControllerError.INVALID_PARAMETER);
        } else if (ioStateOnBoard == null) {
            MainThreadDispatcher.postCompletionFailure(completionCallback, DJIFlightControllerError.INVALID_PARAMETER);
        } else if (IOMode.PWM.equals(ioStateOnBoard.getIoMode()) && (ioStateOnBoard.getDutyRatioOfPWM() > 1000 || ioStateOnBoard.getDutyRatioOfPWM() < 0)) {
            MainThreadDispatcher.postCompletionFailure(completionCallback, DJIFlightControllerError.INVALID_PARAMETER);
        } else {
            DJISDKCache.getInstance().setValue(buildKey("IOState_" + ioIndex), ioStateOnBoard, Util.getDefaultSetCallback(completionCallback));
        }
    }

    @Override
    public void getOnBoardIO(@NonNull Integer ioIndex, @NonNull CommonCallbacks.CompletionCallbackWith<IOStateOnBoard> completionCallbackWith) {
        if (ioIndex.intValue() < 0 || ioIndex.intValue() >= 5) {
            MainThreadDispatcher.postFailure(completionCallbackWith, DJIFlightControllerError.INVALID_PARAMETER);
        } else {
            DJISDKCache.getInstance().getValue(buildKey("IOState_" + ioIndex), Util.getDefaultGetCallback(completionCallbackWith));
        }
    }

    @Override
    public void setControlGimbalBehavior(@NonNull ControlGimbalBehavior controlGimbalBehavior, @Nullable CommonCallbacks.CompletionCallback completionCallback) {
        if (controlGimbalBehavior == ControlGimbalBehavior.UNKNOWN) {
            MainThreadDispatcher.postCompletionFailure(completionCallback, DJIFlightControllerError.INVALID_PARAMETER);
            return;
        }
        this.gimbalBehavior = controlGimbalBehavior;
        // The write result is not reported; the caller's completion depends only on the mix-info
        // confirmation through registerGimbalCallback.
        DJISDKCache.getInstance().setValue(buildKey("control_gimbal_behavior"), controlGimbalBehavior, null);
        registerGimbalCallback(completionCallback);
    }

    @Override
    public void getControlGimbalBehavior(@NonNull CommonCallbacks.CompletionCallbackWith<ControlGimbalBehavior> completionCallbackWith) {
        DJISDKCacheParamValue availableValue = DJISDKCache.getInstance().getAvailableValue(buildKey("control_gimbal_behavior"));
        // Reads only the cached value and answers on the calling thread. When nothing of this type
        // is cached, the answer is COMMON_UNDEFINED.
        if (availableValue != null && (availableValue.getData() instanceof ControlGimbalBehavior)) {
            completionCallbackWith.onSuccess((ControlGimbalBehavior) availableValue.getData());
        } else {
            completionCallbackWith.onFailure(DJIError.COMMON_UNDEFINED);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataOnboardGetPushMixInfo dataOnboardGetPushMixInfo) {
        if (dataOnboardGetPushMixInfo.isGetted()) {
            CompletionTester completionTester;
            if (this.gimbalBehaviorKeyHolder != null && BaseComponent.getCompletionCallbackHashMap().containsKey(this.gimbalBehaviorKeyHolder)) {
                completionTester = BaseComponent.getCompletionCallbackHashMap().get(this.gimbalBehaviorKeyHolder);
                if (completionTester.Verify()) {
                    // Success is delivered as the completion with a null error, then the entry is
                    // removed so later pushes do not report it again.
                    MainThreadDispatcher.postCompletionFailure(completionTester.completionCallback, null);
                    BaseComponent.getCompletionCallbackHashMap().remove(this.gimbalBehaviorKeyHolder);
                    // Cancels messages queued on the inherited handler for this tester, so a
                    // confirmed request is not also reported by the counting started in
                    // registerGimbalCallback.
                    handler.removeMessages(0, completionTester);
                }
            }
        }
    }

    private void registerGimbalCallback(@Nullable CommonCallbacks.CompletionCallback completionCallback) {
        // With a null callback nothing is registered, so the behavior is written but no
        // confirmation is tracked.
        if (null != completionCallback) {
            if (this.gimbalBehaviorTester != null) {
                this.gimbalBehaviorTester.addCallback(completionCallback);
                // If the latest mix-info push already matches the requested behavior, completion
                // is delivered at once and any waiting entry for this key is dropped.
                if (this.gimbalBehaviorTester.Verify()) {
                    BaseComponent.getCompletionCallbackHashMap().remove(this.gimbalBehaviorKeyHolder);
                    MainThreadDispatcher.postCompletionFailure(completionCallback, null);
                    return;
                }
                // Wait for the mix info push to confirm the new behavior
                BaseComponent.getCompletionCallbackHashMap().put(this.gimbalBehaviorKeyHolder, this.gimbalBehaviorTester);
                startCounting(BaseComponent.getCompletionCallbackHashMap().get(this.gimbalBehaviorKeyHolder));
                return;
            }
            // Reached only if the tester field is null, which is reported as COMMON_UNDEFINED.
            MainThreadDispatcher.postCompletionFailure(completionCallback, DJIError.COMMON_UNDEFINED);
        }
    }
}
