// Part of the aircraft stand-in (see SimulatedAircraft): the flight controller. It stands in for
// the aircraft's flight controller, a device: it keeps the aircraft's position, height, heading,
// motors, flight mode, home, go-home state, battery and settings, flies the actions it is told in
// simulated time, and reports each change as the flight pushes and the FlightController keys.
package simulator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dji.common.error.DJIError;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.ControlGimbalBehavior;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.FlightOrientationMode;
import dji.common.flightcontroller.GoHomeExecutionState;
import dji.common.flightcontroller.IOStateOnBoard;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.PowerStateOnBoard;
import dji.common.flightcontroller.RemoteControllerFlightMode;
import dji.common.flightcontroller.SmartRTHState;
import dji.common.flightcontroller.imu.IMUState;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.LocationUtils;
import dji.midware.callback.DataCallback;
import dji.midware.component.DJIComponentManager.PlatformType;
import dji.midware.data.manager.P3.DataBase;
import dji.midware.data.model.P3.BatteryStatusCommand;
import dji.midware.data.model.P3.DataADSBGetPushWarning;
import dji.midware.data.model.P3.DataFlycGetPushBoardRecv;
import dji.midware.data.model.P3.DataFlycGetPushDeformStatus;
import dji.midware.data.model.P3.DataFlycGetPushParamsByHash;
import dji.midware.data.model.P3.DataFlycGetPushSmartBattery;
import dji.midware.data.model.P3.DataFlycGetPushWayPointMissionInfo;
import dji.midware.data.model.P3.DataOnboardGetPushMixInfo;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.midware.data.model.P3.DataOsdGetPushCommon.FLIGHT_ACTION;
import dji.midware.data.model.P3.DataOsdGetPushCommon.FLYC_STATE;
import dji.midware.data.model.P3.DataOsdGetPushCommon.GOHOME_STATUS;
import dji.midware.data.model.P3.DataOsdGetPushHome;
import dji.midware.data.model.P3.DataRcVirtualJoystick;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJISetCallback;

/**
 * The flight controller of the simulated aircraft ("FlightController", index 0); the handhelds
 * have none.
 * <p>
 * Time: every {@value #STEP_MILLIS} ms of real time, while anything moves, the aircraft lives
 * {@value #STEP_SECONDS} s of its own time (a take-off takes a few steps). Public methods let a
 * test or another stand-in move the aircraft directly; each reports the change at once, from the
 * aircraft's thread.
 */
public class SimulatedFlightController extends SimulatedPart {

    public static final long STEP_MILLIS = 20;
    /**
     * Simulated time runs faster than real time in this stub: each 20 ms tick adds 0.5 s, so a
     * second of real time counts as 25 s of flight, unlike the aircraft, whose flight and FlyTime
     * follow real time. For example, a climb to the 30 m go-home height at 5 m/s takes 12 steps,
     * or about a quarter of a real second.
     */
    public static final double STEP_SECONDS = 0.5;
    static final long STATE_MILLIS = 100;
    /** System property: the drone type of the common push, by DroneType name. */
    public static final String DRONE_TYPE = "simulator.droneType";

    static final double TAKE_OFF_HEIGHT = 1.2;
    static final double TAKE_OFF_SPEED = 1.0;
    static final double CLIMB_SPEED = 5.0;
    static final double DESCENT_SPEED = 3.0;
    static final double CRUISE_SPEED = 15.0;
    static final double MAX_STICK_SPEED = 10.0;
    static final double MAX_VERTICAL_SPEED = 4.0;
    static final double MAX_YAW_SPEED = 100.0;
    static final double CONFIRM_HEIGHT = 0.5;
    static final double METERS_PER_DEGREE = 111320.0;
    static final int SMART_RTH_COUNTDOWN = 10;
    static final int SENDER = 0;

    private enum Activity { NONE, TAKE_OFF, LAND, CONFIRM, HOME_UP, HOME_FLY }

    private final boolean landingGearMovable;
    private final boolean onboardSdk;
    private final boolean dualGimbal;
    private final boolean tripodSupported;
    private final int imuCount;
    private final DataOsdGetPushCommon.DroneType droneType;

    private double latitude = 22.5430;
    private double longitude = 113.9590;
    private double height;
    private double yaw;
    private double vNorth;
    private double vEast;
    private double vUp;
    private double flyTime;
    private boolean motorsOn;
    private boolean flying;
    private FLYC_STATE flycState = FLYC_STATE.GPS_Atti;
    private GOHOME_STATUS goHomeStatus = GOHOME_STATUS.STANDBY;
    private FLIGHT_ACTION flightAction = FLIGHT_ACTION.NONE;
    private GoHomeExecutionState goHomeState = GoHomeExecutionState.NOT_EXECUTING;
    private Activity activity = Activity.NONE;
    private boolean goingHome;
    private boolean landingConfirmationRequired;
    private boolean landingConfirmed;

    // Stick inputs: velocities (body frame when stickBody), yaw rate, and targets (NaN for none).
    private double stickForward;
    private double stickRight;
    private boolean stickBody = true;
    private double stickUp;
    private double stickYawRate;
    private double yawTarget = Double.NaN;
    private double heightTarget = Double.NaN;

    private double homeLatitude;
    private double homeLongitude;
    private boolean homeRecorded;
    private double courseLockYaw;

    /**
     * The charge never drains in this stub, however long the aircraft flies. Only
     * setBatteryPercent changes it, whereas a real battery discharges in flight. The low-battery
     * warnings and the smart return-to-home therefore start only when a caller lowers this value.
     */
    private int battery = 100;
    private int batteryErrorStatus;
    private boolean batteryStatusNormal = true;
    private SmartRTHState smartRTHState = SmartRTHState.IDLE;
    private double smartRTHCountdown;

    private DataFlycGetPushDeformStatus.DEFORM_STATUS gearStatus = DataFlycGetPushDeformStatus.DEFORM_STATUS.StretchComplete;
    private DataFlycGetPushDeformStatus.DEFORM_STATUS gearTarget = gearStatus;

    private int imuCalibratingId = -2;
    private int imuProgress;
    private IMUState.CalibrationState imuResult = IMUState.CalibrationState.NONE;

    private final Set<Integer> ioInitialized = new HashSet<>();
    private final List<DataADSBGetPushWarning.FlightItem> airplanes = new ArrayList<>();
    private boolean missionInfoReporting;
    private boolean compassError;
    private boolean ticking;
    private boolean simulating;
    /** The real-name side of this flight controller. */
    public final SimulatedRealName realName = new SimulatedRealName(this);

    public SimulatedFlightController(SimulatedAircraft aircraft) {
        super(aircraft, "FlightController", 0);
        PlatformType platform = aircraft.getPlatformType();
        boolean m200 = platform == PlatformType.M200 || platform == PlatformType.M210 || platform == PlatformType.M210RTK;
        landingGearMovable = platform == PlatformType.Inspire2 || platform == PlatformType.Inspire;
        onboardSdk = m200 || platform == PlatformType.M100 || platform == PlatformType.M600
                || platform == PlatformType.M600Pro || platform == PlatformType.Unknown;
        dualGimbal = platform == PlatformType.M210 || platform == PlatformType.M210RTK;
        tripodSupported = platform == PlatformType.P4P || platform == PlatformType.P4A || platform == PlatformType.Spark
                || platform == PlatformType.FoldingDrone || platform == PlatformType.Inspire2;
        imuCount = m200 || platform == PlatformType.Inspire2 || platform == PlatformType.P4P || platform == PlatformType.P4A ? 2 : 1;
        droneType = droneType(platform);
        values.put("SerialNumber", "SIMFC" + platform.name().toUpperCase() + "0001");
        realName.putValues();
        // The firmware version is a fixed string here. A real flight controller reports the
        // firmware it actually runs.
        values.put("FirmwareVersion", "03.02.10.00");
        values.put("ImuCount", imuCount);
        values.put("RtkSupported", platform == PlatformType.M210RTK);
        values.put("IsLandingGearMovable", landingGearMovable);
        values.put("IsOnBoardSDKAvailable", onboardSdk);
        values.put("IntelligentFlightAssistantSupported", platform == PlatformType.P4 || platform == PlatformType.P4P
                || platform == PlatformType.P4A || platform == PlatformType.Spark || platform == PlatformType.FoldingDrone
                || platform == PlatformType.Inspire2 || m200);
        values.put("Mode", new RemoteControllerFlightMode[]{RemoteControllerFlightMode.P, RemoteControllerFlightMode.S, RemoteControllerFlightMode.A});
        values.put("GoHomeAltitude", 30);
        values.put("MaxFlightHeight", 500);
        values.put("LowBatteryWarningThreshold", 30);
        values.put("SeriousLowBatteryWarningThreshold", 15);
        values.put("LEDsEnabled", true);
        values.put("NoviceModeEnabled", false);
        values.put("QuickSpin", false);
        values.put("TerrainFollowModeEnabled", false);
        values.put("MultiModeOpen", false);
        values.put("SmartReturnToHomeEnabled", true);
        values.put("VirtualStickControlModeEnabled", false);
        values.put("IocMode", FlightOrientationMode.AIRCRAFT_HEADING);
        values.put("FlightFailSafeOperation", ConnectionFailSafeBehavior.GO_HOME);
        values.put("FlightControllerConfigHotpointMaxAcceleration", 3.5f);
        values.put("FlightControllerConfigHotpointMinRadius", 5.0f);
        values.put("NavigationModeEnabled", false);
        if (tripodSupported) {
            values.put("Tripod", false);
        }
        if (onboardSdk) {
            values.put("PowerOnBoard", PowerStateOnBoard.OFF);
        }
        if (dualGimbal) {
            values.put("control_gimbal_behavior", ControlGimbalBehavior.BOTH_MOVE);
        }
    }

    private static DataOsdGetPushCommon.DroneType droneType(PlatformType platform) {
        String name = System.getProperty(DRONE_TYPE);
        if (name != null) {
            return DataOsdGetPushCommon.DroneType.valueOf(name);
        }
        switch (platform) {
            case Inspire:
                return DataOsdGetPushCommon.DroneType.Inspire;
            case Inspire2:
                return DataOsdGetPushCommon.DroneType.Inspire2;
            case M100:
                return DataOsdGetPushCommon.DroneType.M100;
            case M200:
                return DataOsdGetPushCommon.DroneType.M200;
            case M210:
                return DataOsdGetPushCommon.DroneType.M210;
            case M210RTK:
                return DataOsdGetPushCommon.DroneType.M210RTK;
            case M600:
            case M600Pro:
                return DataOsdGetPushCommon.DroneType.M600;
            case P3s:
                return DataOsdGetPushCommon.DroneType.P3S;
            case P3x:
                return DataOsdGetPushCommon.DroneType.P3X;
            case P3c:
                return DataOsdGetPushCommon.DroneType.P3C;
            case P3w:
                return DataOsdGetPushCommon.DroneType.P3W;
            case P4:
                return DataOsdGetPushCommon.DroneType.P4;
            case P4P:
                return DataOsdGetPushCommon.DroneType.P4P;
            case P4A:
                return DataOsdGetPushCommon.DroneType.P4A;
            case FoldingDrone:
                return DataOsdGetPushCommon.DroneType.wm220;
            case Spark:
                return DataOsdGetPushCommon.DroneType.Spark;
            case Unknown:
                return DataOsdGetPushCommon.DroneType.A3;
            default:
                return DataOsdGetPushCommon.DroneType.NoFlyc;
        }
    }

    // ---- What the aircraft reports ----

    @Override
    public synchronized void reportAll() {
        super.reportAll();
        if (dualGimbal) {
            pushMixInfo();
        }
        send(DataFlycGetPushParamsByHash.getInstance(), "g_config.misc_cfg.forearm_lamp_ctrl_0", 1,
                "imu_app_temp_cali.start_flag_0", 0, "imu_app_temp_cali.cali_cnt_0", 0);
        reportImu();
        reportState();
        reportSteadily();
    }

    /**
     * Reports the flight state again every {@value #STATE_MILLIS} ms while the aircraft is
     * connected, as the device does.
     */
    private void reportSteadily() {
        aircraft.schedule(new Runnable() {
            @Override
            public void run() {
                if (live()) {
                    reportState();
                    reportSteadily();
                }
            }
        }, STATE_MILLIS);
    }

    /**
     * Reports the whole flight state as the pushes and keys.
     */
    public synchronized void reportState() {
        pushHome();
        pushBattery();
        if (landingGearMovable) {
            pushDeform();
        }
        pushCommon();
    }

    private boolean live() {
        return aircraft.isConnected();
    }

    private void pushCommon() {
        if (!live()) {
            return;
        }
        int voltageWarning = voltageWarning();
        // The keys first, so that a reader of the push finds the keys that go with it.
        report("AreMotorsOn", motorsOn);
        report("IsFlying", flying);
        report("FlightMode", FlightMode.find(flycState.value()));
        report("AircraftLocation", new LocationCoordinate3D(latitude, longitude, (float) height));
        report("AircraftLocationLatitude", latitude);
        report("AircraftLocationLongitude", longitude);
        report("Altitude", (float) height);
        report("CompassHeading", (float) yaw);
        report("AttitudeYaw", yaw);
        report("VelocityX", (float) vNorth);
        report("VelocityY", (float) vEast);
        report("VelocityZ", (float) -vUp);
        // The satellite count is fixed at 18 in this stub, and the push below also fixes gpsNum at
        // 18 and gpsLevel at 5. A real aircraft reports the satellites it currently sees, so the
        // count changes with conditions.
        report("SatelliteCount", 18);
        report("FlyTime", (int) flyTime);
        report("IsGoingHome", goingHome);
        report("GoHomeStatus", goHomeState);
        report("isLandingConfirmationNeeded", activity == Activity.CONFIRM);
        report("IsLowerThanBatteryWarningThreshold", voltageWarning > 0);
        report("IsLowerThanSeriousBatteryWarningThreshold", voltageWarning > 1);
        send(DataOsdGetPushCommon.getInstance(),
                "latitude", latitude, "longitude", longitude, "height", (int) Math.round(height * 10),
                "xSpeed", (int) Math.round(vNorth * 10), "ySpeed", (int) Math.round(vEast * 10),
                "zSpeed", (int) Math.round(-vUp * 10),
                "pitch", (int) Math.round(-stickForward * 20), "roll", (int) Math.round(stickRight * 20),
                "yaw", (int) Math.round(yaw * 10),
                "flycState", flycState, "flightAction", flightAction, "gohomeStatus", goHomeStatus,
                "modeChannel", DataOsdGetPushCommon.MODE_CHANNEL.CHANNEL_P, "droneType", droneType,
                "motorUp", motorsOn, "groundOrSky", flying ? 2 : motorsOn ? 1 : 0,
                "compassError", compassError, "visionUsed", height < 10, "imuPreheatd", true, "swaveWork", height < 8,
                "swaveHeight", height < 8 ? (int) Math.round(height * 10) : 0,
                "flyTime", (int) flyTime, "gpsNum", 18, "gpsLevel", 5, "voltageWarning", voltageWarning,
                "battery", battery);
    }

    private void pushHome() {
        if (!live()) {
            return;
        }
        FlightOrientationMode ioc = (FlightOrientationMode) values.get("IocMode");
        if (homeRecorded) {
            report("HomeLocation", new LocationCoordinate2D(homeLatitude, homeLongitude));
            report("HomeLocationLatitude", homeLatitude);
            report("HomeLocationLongitude", homeLongitude);
        }
        report("IsHomeLocationSet", homeRecorded);
        send(DataOsdGetPushHome.getInstance(), "latitude", homeLatitude, "longitude", homeLongitude,
                "homeRecord", homeRecorded, "goHomeHeight", values.get("GoHomeAltitude"),
                "iocEnabled", ioc == FlightOrientationMode.COURSE_LOCK || ioc == FlightOrientationMode.HOME_LOCK,
                "iocMode", DataOsdGetPushHome.IOC_MODE.find(ioc.value()),
                "multipleModeOpen", values.get("MultiModeOpen"),
                "reatchLimitHeight", height >= ((Integer) values.get("MaxFlightHeight")),
                "flycInSimulationMode", simulating);
    }

    /**
     * Sends a push over the link. Like the device, the aircraft sends from its own thread: a change
     * made on another thread (a test's) goes out there, after what is being sent already.
     */
    private void send(final DataBase push, final Object... namesAndValues) {
        if (aircraft.isWorkerThread()) {
            push.push(SENDER, namesAndValues);
            return;
        }
        aircraft.run(new Runnable() {
            @Override
            public void run() {
                if (live()) {
                    push.push(SENDER, namesAndValues);
                }
            }
        });
    }

    private void pushBattery() {
        if (!live()) {
            return;
        }
        int landTime = (int) Math.ceil(height / DESCENT_SPEED);
        int goHomeTime = (int) Math.ceil(distanceToHome() / CRUISE_SPEED) + landTime;
        send(DataFlycGetPushSmartBattery.getInstance(), "battery", battery, "usefulTime", battery * 20,
                "goHomeTime", goHomeTime, "landTime", landTime, "goHomeBattery", goHomeBattery(),
                "landBattery", 1 + landTime / 20, "safeFlyRadius", (int) (battery * 20 * CRUISE_SPEED / 2),
                "goHomeStatus", smartRTHState.value(), "goHomeCountDown", (int) Math.ceil(smartRTHCountdown),
                "errorStatus", batteryErrorStatus);
    }

    private void pushDeform() {
        if (!live()) {
            return;
        }
        send(DataFlycGetPushDeformStatus.getInstance(), "deformProtected", !flying,
                "deformMode", DataFlycGetPushDeformStatus.DEFORM_MODE.Normal, "deformStatus", gearStatus);
    }

    private void reportImu() {
        IMUState[] subs = new IMUState[imuCount];
        for (int i = 0; i < imuCount; i++) {
            boolean mine = imuCalibratingId == -1 || imuCalibratingId == i;
            subs[i] = new IMUState(i, mine ? imuResult : IMUState.CalibrationState.NONE, mine ? imuProgress : 0, null);
        }
        report("IMUState", new IMUState(-1, imuResult, imuProgress, subs));
    }

    private void pushMixInfo() {
        Object behavior = values.get("control_gimbal_behavior");
        send(DataOnboardGetPushMixInfo.getInstance(),
                "simultaneousControlGimbal", behavior == ControlGimbalBehavior.BOTH_MOVE,
                "mappedGimbal", behavior == ControlGimbalBehavior.ONLY_RIGHT_MOVE ? 1 : 0);
    }

    private void pushAirplanes() {
        if (!live()) {
            return;
        }
        int level = 0;
        for (DataADSBGetPushWarning.FlightItem item : airplanes) {
            level = Math.max(level, item.warningLevel);
        }
        send(DataADSBGetPushWarning.getInstance(), "warningType", level, "list", new ArrayList<>(airplanes));
    }

    private int voltageWarning() {
        if (battery <= (Integer) values.get("SeriousLowBatteryWarningThreshold")) {
            return 2;
        }
        return battery <= (Integer) values.get("LowBatteryWarningThreshold") ? 1 : 0;
    }

    private int goHomeBattery() {
        return 5 + (int) Math.ceil((distanceToHome() / CRUISE_SPEED + height / DESCENT_SPEED) / 20);
    }

    private double distanceToHome() {
        return homeRecorded ? LocationUtils.getDistanceInMeterFromTwoGPSLocations(latitude, longitude, homeLatitude, homeLongitude) : 0;
    }

    // ---- Keys ----

    @Override
    public synchronized void setValue(DJISDKCacheKey key, Object value, DJISetCallback callback) {
        String name = key.getParamKey();
        if (realName.setValue(name, value, callback)) {
            return;
        }
        DJIError error = null;
        switch (name) {
            case "GoHomeAltitude":
            case "MaxFlightHeight":
                error = inRange(value, 20, 500);
                break;
            case "LowBatteryWarningThreshold":
                error = inRange(value, 15, 50);
                if (error == null && (Integer) value <= (Integer) values.get("SeriousLowBatteryWarningThreshold")) {
                    error = DJIError.COMMON_PARAM_INVALID;
                }
                break;
            case "SeriousLowBatteryWarningThreshold":
                error = inRange(value, 10, 45);
                if (error == null && (Integer) value >= (Integer) values.get("LowBatteryWarningThreshold")) {
                    error = DJIError.COMMON_PARAM_INVALID;
                }
                break;
            case "HomeLocation": {
                LocationCoordinate2D home = (LocationCoordinate2D) value;
                if (home == null || !LocationUtils.checkValidGPSCoordinate(home.getLatitude(), home.getLongitude())) {
                    error = DJIError.COMMON_PARAM_INVALID;
                }
                break;
            }
            case "IocMode":
                if (value == FlightOrientationMode.UNKNOWN) {
                    error = DJIError.COMMON_PARAM_INVALID;
                }
                break;
            case "Tripod":
                error = tripodSupported ? null : DJIError.COMMON_UNSUPPORTED;
                break;
            case "PowerOnBoard":
                error = onboardSdk ? null : DJIError.COMMON_UNSUPPORTED;
                break;
            case "control_gimbal_behavior":
                error = !dualGimbal ? DJIError.COMMON_UNSUPPORTED
                        : value == ControlGimbalBehavior.UNKNOWN ? DJIError.COMMON_PARAM_INVALID : null;
                break;
            default:
                if (name.startsWith("IOState_") && !ioInitialized.contains(Integer.valueOf(name.substring(8)))) {
                    error = DJIError.COMMON_EXECUTION_FAILED;
                }
                break;
        }
        if (error != null) {
            callback.onFails(error);
            return;
        }
        values.put(name, value);
        callback.onSuccess();
        switch (name) {
            case "HomeLocation": {
                LocationCoordinate2D home = (LocationCoordinate2D) value;
                setHome(home.getLatitude(), home.getLongitude());
                break;
            }
            case "GoHomeAltitude":
            case "IocMode":
            case "MultiModeOpen":
                pushHome();
                break;
            case "LowBatteryWarningThreshold":
            case "SeriousLowBatteryWarningThreshold":
                pushCommon();
                break;
            case "VirtualStickControlModeEnabled":
            case "Tripod":
            case "NoviceModeEnabled":
                if (activity == Activity.NONE && flycState != FLYC_STATE.MotorsJustStarted) {
                    flycState = idleState();
                }
                if (!Boolean.TRUE.equals(values.get("VirtualStickControlModeEnabled"))) {
                    stopSticks();
                }
                pushCommon();
                break;
            case "control_gimbal_behavior":
                pushMixInfo();
                break;
            default:
                break;
        }
    }

    private static DJIError inRange(Object value, int min, int max) {
        return value instanceof Integer && (Integer) value >= min && (Integer) value <= max ? null : DJIError.COMMON_PARAM_INVALID;
    }

    // ---- Actions ----

    @Override
    public synchronized void performAction(DJISDKCacheKey key, DJIActionCallback callback, Object... args) {
        if (realName.performAction(key.getParamKey(), callback)) {
            return;
        }
        DJIError error;
        switch (key.getParamKey()) {
            case "TakeOff":
                error = takeOff();
                break;
            case "CancelTakeOff":
                error = activity == Activity.TAKE_OFF ? hover() : DJIError.COMMON_EXECUTION_FAILED;
                break;
            case "AutoLanding":
                error = land();
                break;
            case "CancelAutoLanding":
                error = activity == Activity.LAND || activity == Activity.CONFIRM ? hover() : DJIError.COMMON_EXECUTION_FAILED;
                break;
            case "confirmLanding":
                error = confirmLanding();
                break;
            case "TurnOnMotors":
                error = turnOnMotors();
                break;
            case "TurnOffMotors":
                error = turnOffMotors();
                break;
            case "GoHome":
                error = goHome(FLIGHT_ACTION.APP_AUTO_GOHOME);
                break;
            case "CancelGoHome":
                error = goingHome ? hover() : DJIError.COMMON_EXECUTION_FAILED;
                break;
            case "HomeLocationUsingCurrentAircraftLocation":
                setHome(latitude, longitude);
                error = null;
                break;
            case "LockCourseUsingCurrentDirection":
                courseLockYaw = yaw;
                error = null;
                break;
            case "StartIMUCalibration":
                error = startImuCalibration(-1);
                break;
            case "StartIMUCalibrationWithID":
                int id = (Integer) args[0];
                error = id < 0 || id >= imuCount ? DJIError.COMMON_PARAM_INVALID : startImuCalibration(id);
                break;
            case "ConfirmSmartReturnToHomeRequest":
                error = confirmSmartReturnToHome((Boolean) args[0]);
                break;
            case "SendDataToOnboardSDKDevice":
                error = sendToOnboard((byte[]) args[0]);
                break;
            case "SendVirtualStickFlightControlData":
                error = virtualStick((FlightControlData) args[0], (VerticalControlMode) args[1],
                        (RollPitchControlMode) args[2], (YawControlMode) args[3], (FlightCoordinateSystem) args[4]);
                break;
            case "InitIo":
                error = initIo((Integer) args[0], (IOStateOnBoard) args[1]);
                break;
            case "RetractLandingGear":
                error = moveGear(DataFlycGetPushDeformStatus.DEFORM_STATUS.FoldComplete);
                break;
            case "DeployLandingGear":
                error = moveGear(DataFlycGetPushDeformStatus.DEFORM_STATUS.StretchComplete);
                break;
            default:
                super.performAction(key, callback, args);
                return;
        }
        if (error != null) {
            callback.onFails(error);
        } else {
            callback.onSuccess();
        }
    }

    private DJIError takeOff() {
        if (motorsOn || flying) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        startMotors();
        flying = true;
        goHomeState = GoHomeExecutionState.NOT_EXECUTING;
        flycState = FLYC_STATE.AutoTakeoff;
        flightAction = FLIGHT_ACTION.APP_AUTO_TAKEOFF;
        activity = Activity.TAKE_OFF;
        changed();
        return null;
    }

    private DJIError land() {
        if (!flying || activity == Activity.LAND || activity == Activity.CONFIRM) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        goingHome = false;
        goHomeState = GoHomeExecutionState.NOT_EXECUTING;
        flightAction = FLIGHT_ACTION.APP_AUTO_LANDING;
        startDescent();
        changed();
        return null;
    }

    private void startDescent() {
        activity = Activity.LAND;
        flycState = FLYC_STATE.AutoLanding;
        goHomeStatus = GOHOME_STATUS.STANDBY;
        if (goingHome) {
            goHomeState = GoHomeExecutionState.GO_DOWN_TO_GROUND;
        }
        stopSticks();
    }

    private DJIError confirmLanding() {
        if (activity != Activity.CONFIRM) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        landingConfirmed = true;
        activity = Activity.LAND;
        flycState = FLYC_STATE.AutoLanding;
        changed();
        return null;
    }

    private DJIError turnOnMotors() {
        if (motorsOn) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        startMotors();
        flycState = FLYC_STATE.MotorsJustStarted;
        changed();
        return null;
    }

    private void startMotors() {
        motorsOn = true;
        if (!homeRecorded) {
            setHome(latitude, longitude);
        }
    }

    private DJIError turnOffMotors() {
        if (!motorsOn || flying) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        motorsOn = false;
        flycState = idleState();
        changed();
        return null;
    }

    private DJIError goHome(FLIGHT_ACTION reason) {
        if (!flying || !homeRecorded || goingHome) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        goingHome = true;
        flightAction = reason;
        stopSticks();
        flycState = FLYC_STATE.GoHome;
        if (height < (Integer) values.get("GoHomeAltitude")) {
            activity = Activity.HOME_UP;
            goHomeStatus = GOHOME_STATUS.ASCENDING;
            goHomeState = GoHomeExecutionState.GO_UP_TO_HEIGHT;
        } else {
            activity = Activity.HOME_FLY;
            goHomeStatus = GOHOME_STATUS.CRUISE;
            goHomeState = GoHomeExecutionState.AUTO_FLY_TO_HOME_POINT;
        }
        changed();
        return null;
    }

    /** Stops whatever the aircraft does and hovers. */
    private DJIError hover() {
        activity = Activity.NONE;
        goingHome = false;
        goHomeStatus = GOHOME_STATUS.STANDBY;
        goHomeState = GoHomeExecutionState.NOT_EXECUTING;
        flightAction = FLIGHT_ACTION.NONE;
        landingConfirmed = false;
        vNorth = vEast = vUp = 0;
        flycState = idleState();
        changed();
        return null;
    }

    private DJIError startImuCalibration(int id) {
        if (motorsOn || imuResult == IMUState.CalibrationState.CALIBRATING) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        imuCalibratingId = id;
        imuProgress = 0;
        imuResult = IMUState.CalibrationState.CALIBRATING;
        reportImu();
        keepTicking();
        return null;
    }

    private DJIError confirmSmartReturnToHome(boolean goHome) {
        if (smartRTHState != SmartRTHState.COUNTING_DOWN) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        smartRTHCountdown = 0;
        if (goHome) {
            smartRTHState = SmartRTHState.EXECUTED;
            goHome(FLIGHT_ACTION.SMART_POWER_GOHOME);
        } else {
            smartRTHState = SmartRTHState.CANCELLED;
        }
        pushBattery();
        return null;
    }

    private DJIError sendToOnboard(byte[] data) {
        if (!onboardSdk) {
            return DJIError.COMMON_UNSUPPORTED;
        }
        if (data == null || data.length == 0 || data.length > 100) {
            return DJIError.COMMON_PARAM_INVALID;
        }
        // The onboard device of the stand-in answers each message with the same bytes.
        final byte[] echo = data.clone();
        aircraft.run(new Runnable() {
            @Override
            public void run() {
                if (live()) {
                    send(DataFlycGetPushBoardRecv.getInstance(), "recvData", echo);
                }
            }
        });
        return null;
    }

    private DJIError virtualStick(FlightControlData data, VerticalControlMode vertical, RollPitchControlMode rollPitch,
                                  YawControlMode yawMode, FlightCoordinateSystem system) {
        if (!Boolean.TRUE.equals(values.get("VirtualStickControlModeEnabled")) || !motorsOn) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        if (activity != Activity.NONE) {
            return DJIError.COMMON_SYSTEM_BUSY;
        }
        double scale = rollPitch == RollPitchControlMode.ANGLE ? CRUISE_SPEED / 30.0 : 1.0;
        stickForward = clamp(data.getPitch() * scale, CRUISE_SPEED);
        stickRight = clamp(data.getRoll() * scale, CRUISE_SPEED);
        stickBody = system == FlightCoordinateSystem.BODY;
        if (vertical == VerticalControlMode.POSITION) {
            heightTarget = Math.max(0, data.getVerticalThrottle());
            stickUp = 0;
        } else {
            heightTarget = Double.NaN;
            stickUp = clamp(data.getVerticalThrottle(), MAX_VERTICAL_SPEED);
        }
        if (yawMode == YawControlMode.ANGLE) {
            yawTarget = wrap(data.getYaw());
            stickYawRate = 0;
        } else {
            yawTarget = Double.NaN;
            stickYawRate = clamp(data.getYaw(), MAX_YAW_SPEED);
        }
        liftOffIfClimbing();
        keepTicking();
        return null;
    }

    private DJIError initIo(int index, IOStateOnBoard state) {
        if (!onboardSdk) {
            return DJIError.COMMON_UNSUPPORTED;
        }
        ioInitialized.add(index);
        report("IOState_" + index, state);
        return null;
    }

    private DJIError moveGear(DataFlycGetPushDeformStatus.DEFORM_STATUS target) {
        if (!landingGearMovable) {
            return DJIError.COMMON_UNSUPPORTED;
        }
        if (target == DataFlycGetPushDeformStatus.DEFORM_STATUS.FoldComplete && !flying) {
            return DJIError.COMMON_EXECUTION_FAILED;
        }
        gearTarget = target;
        if (gearStatus != target) {
            gearStatus = target == DataFlycGetPushDeformStatus.DEFORM_STATUS.FoldComplete
                    ? DataFlycGetPushDeformStatus.DEFORM_STATUS.Folding : DataFlycGetPushDeformStatus.DEFORM_STATUS.Stretching;
            pushDeform();
            keepTicking();
        }
        return null;
    }

    // ---- Commands ----

    @Override
    public synchronized boolean handle(DataBase command, DataCallback callback) {
        if (command instanceof BatteryStatusCommand) {
            batteryStatusNormal = ((BatteryStatusCommand) command).isNormal();
            callback.onSuccess(command);
            return true;
        }
        if (command instanceof DataRcVirtualJoystick) {
            DataRcVirtualJoystick sticks = (DataRcVirtualJoystick) command;
            stickUp = (sticks.getLeftVertical() - 1024) / 587.0 * MAX_VERTICAL_SPEED;
            stickYawRate = (sticks.getLeftHorizontal() - 1024) / 587.0 * MAX_YAW_SPEED;
            stickForward = (sticks.getRightVertical() - 1024) / 587.0 * MAX_STICK_SPEED;
            stickRight = (sticks.getRightHorizontal() - 1024) / 587.0 * MAX_STICK_SPEED;
            stickBody = true;
            yawTarget = Double.NaN;
            heightTarget = Double.NaN;
            liftOffIfClimbing();
            keepTicking();
            callback.onSuccess(command);
            return true;
        }
        return false;
    }

    private void liftOffIfClimbing() {
        if (motorsOn && !flying && (stickUp > 0 || heightTarget > 0)) {
            flying = true;
            flycState = idleState();
            changed();
        }
    }

    // ---- Simulated time ----

    private void changed() {
        pushCommon();
        pushBattery();
        if (landingGearMovable) {
            pushDeform();
        }
        keepTicking();
    }

    private boolean needsTicks() {
        return activity != Activity.NONE || flycState == FLYC_STATE.MotorsJustStarted
                || (flying && (stickForward != 0 || stickRight != 0 || stickUp != 0 || stickYawRate != 0
                || !Double.isNaN(yawTarget) || !Double.isNaN(heightTarget)))
                || smartRTHState == SmartRTHState.COUNTING_DOWN || imuResult == IMUState.CalibrationState.CALIBRATING
                || gearStatus != gearTarget || missionInfoReporting;
    }

    private void keepTicking() {
        if (!ticking && live() && needsTicks()) {
            ticking = true;
            aircraft.schedule(new Runnable() {
                @Override
                public void run() {
                    tick();
                }
            }, STEP_MILLIS);
        }
    }

    private synchronized void tick() {
        ticking = false;
        if (!live()) {
            return;
        }
        step();
        keepTicking();
    }

    private void step() {
        double dt = STEP_SECONDS;
        if (flying) {
            flyTime += dt;
        }
        if (flycState == FLYC_STATE.MotorsJustStarted && activity == Activity.NONE) {
            flycState = idleState();
        }
        switch (activity) {
            case TAKE_OFF:
                vUp = TAKE_OFF_SPEED;
                height = Math.min(TAKE_OFF_HEIGHT, height + TAKE_OFF_SPEED * dt);
                if (height >= TAKE_OFF_HEIGHT) {
                    vUp = 0;
                    activity = Activity.NONE;
                    flightAction = FLIGHT_ACTION.NONE;
                    flycState = idleState();
                }
                break;
            case HOME_UP: {
                int goHomeHeight = (Integer) values.get("GoHomeAltitude");
                vUp = CLIMB_SPEED;
                height = Math.min(goHomeHeight, height + CLIMB_SPEED * dt);
                if (height >= goHomeHeight) {
                    vUp = 0;
                    activity = Activity.HOME_FLY;
                    goHomeStatus = GOHOME_STATUS.CRUISE;
                    goHomeState = GoHomeExecutionState.AUTO_FLY_TO_HOME_POINT;
                }
                break;
            }
            case HOME_FLY: {
                double north = (homeLatitude - latitude) * METERS_PER_DEGREE;
                double east = (homeLongitude - longitude) * METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude));
                double distance = Math.sqrt(north * north + east * east);
                double stepLength = CRUISE_SPEED * dt;
                if (distance <= stepLength) {
                    latitude = homeLatitude;
                    longitude = homeLongitude;
                    vNorth = vEast = 0;
                    startDescent();
                } else {
                    vNorth = north / distance * CRUISE_SPEED;
                    vEast = east / distance * CRUISE_SPEED;
                    moveBy(vNorth * dt, vEast * dt);
                }
                break;
            }
            case LAND:
                vUp = -DESCENT_SPEED;
                double next = height - DESCENT_SPEED * dt;
                if (landingConfirmationRequired && !landingConfirmed && height > CONFIRM_HEIGHT && next <= CONFIRM_HEIGHT) {
                    height = CONFIRM_HEIGHT;
                    vUp = 0;
                    activity = Activity.CONFIRM;
                    flycState = FLYC_STATE.ConfirmLanding;
                } else if (next <= 0) {
                    touchDown();
                } else {
                    height = next;
                }
                break;
            case CONFIRM:
                break;
            default:
                if (flying) {
                    flyBySticks(dt);
                }
                break;
        }
        if (smartRTHState == SmartRTHState.COUNTING_DOWN) {
            // The countdown runs in real seconds, leaving the pilot time to answer.
            smartRTHCountdown -= STEP_MILLIS / 1000.0;
            if (smartRTHCountdown <= 0) {
                smartRTHCountdown = 0;
                smartRTHState = SmartRTHState.EXECUTED;
                goHome(FLIGHT_ACTION.SMART_POWER_GOHOME);
            }
        }
        if (imuResult == IMUState.CalibrationState.CALIBRATING) {
            // Calibration here advances 25 points a step, so it completes after four ticks (about
            // 80 ms of real time) and always ends SUCCESSFUL. On a real aircraft, IMU calibration
            // takes minutes and can fail.
            imuProgress = Math.min(100, imuProgress + 25);
            if (imuProgress == 100) {
                imuResult = IMUState.CalibrationState.SUCCESSFUL;
            }
            reportImu();
        }
        if (gearStatus != gearTarget) {
            // The gear reaches its target on the first tick after a move, so Folding or Stretching
            // lasts one 20 ms step. A real landing gear takes seconds to retract or deploy.
            gearStatus = gearTarget;
            pushDeform();
        }
        if (missionInfoReporting) {
            send(DataFlycGetPushWayPointMissionInfo.getInstance(), "time", System.currentTimeMillis());
        }
        checkSmartReturnToHome();
        pushCommon();
        pushBattery();
    }

    private void flyBySticks(double dt) {
        if (!Double.isNaN(yawTarget)) {
            double delta = wrap(yawTarget - yaw);
            double most = MAX_YAW_SPEED * dt;
            if (Math.abs(delta) <= most) {
                yaw = yawTarget;
                yawTarget = Double.NaN;
            } else {
                yaw = wrap(yaw + Math.signum(delta) * most);
            }
        } else {
            yaw = wrap(yaw + stickYawRate * dt);
        }
        if (!Double.isNaN(heightTarget)) {
            double delta = heightTarget - height;
            double most = MAX_VERTICAL_SPEED * dt;
            vUp = Math.abs(delta) <= most ? delta / dt : Math.signum(delta) * MAX_VERTICAL_SPEED;
            if (Math.abs(delta) <= most) {
                heightTarget = Double.NaN;
            }
        } else {
            vUp = stickUp;
        }
        height = Math.min((Integer) values.get("MaxFlightHeight"), Math.max(0, height + vUp * dt));
        // Velocities follow the sticks at once, with no acceleration, drag or wind. A stick change
        // takes full effect in the next step, whereas a real aircraft speeds up and slows down
        // gradually.
        if (stickBody) {
            double heading = Math.toRadians(yaw);
            vNorth = stickForward * Math.cos(heading) - stickRight * Math.sin(heading);
            vEast = stickForward * Math.sin(heading) + stickRight * Math.cos(heading);
        } else {
            vNorth = stickForward;
            vEast = stickRight;
        }
        moveBy(vNorth * dt, vEast * dt);
    }

    private void touchDown() {
        height = 0;
        vNorth = vEast = vUp = 0;
        flying = false;
        motorsOn = false;
        activity = Activity.NONE;
        landingConfirmed = false;
        flightAction = FLIGHT_ACTION.NONE;
        goHomeStatus = GOHOME_STATUS.STANDBY;
        goHomeState = goingHome ? GoHomeExecutionState.COMPLETED : GoHomeExecutionState.NOT_EXECUTING;
        goingHome = false;
        stopSticks();
        flycState = idleState();
        if (smartRTHState != SmartRTHState.COUNTING_DOWN) {
            smartRTHState = SmartRTHState.IDLE;
        }
    }

    private void checkSmartReturnToHome() {
        if (flying && !goingHome && smartRTHState == SmartRTHState.IDLE && battery <= goHomeBattery()
                && Boolean.TRUE.equals(values.get("SmartReturnToHomeEnabled"))) {
            smartRTHState = SmartRTHState.COUNTING_DOWN;
            smartRTHCountdown = SMART_RTH_COUNTDOWN;
        }
    }

    private FLYC_STATE idleState() {
        if (flying && Boolean.TRUE.equals(values.get("VirtualStickControlModeEnabled"))) {
            return FLYC_STATE.Joystick;
        }
        if (Boolean.TRUE.equals(values.get("Tripod"))) {
            return FLYC_STATE.TRIPOD_GPS;
        }
        return Boolean.TRUE.equals(values.get("NoviceModeEnabled")) ? FLYC_STATE.NOVICE : FLYC_STATE.GPS_Atti;
    }

    private void stopSticks() {
        stickForward = stickRight = stickUp = stickYawRate = 0;
        yawTarget = heightTarget = Double.NaN;
    }

    private void moveBy(double north, double east) {
        latitude += north / METERS_PER_DEGREE;
        longitude += east / (METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude)));
    }

    private void setHome(double homeLatitude, double homeLongitude) {
        this.homeLatitude = homeLatitude;
        this.homeLongitude = homeLongitude;
        homeRecorded = true;
        pushHome();
    }

    private static double clamp(double value, double limit) {
        return Math.max(-limit, Math.min(limit, value));
    }

    private static double wrap(double angle) {
        while (angle >= 180) {
            angle -= 360;
        }
        while (angle < -180) {
            angle += 360;
        }
        return angle;
    }

    // ---- Direct control, for tests and other stand-ins ----

    public synchronized double getLatitude() {
        return latitude;
    }

    public synchronized double getLongitude() {
        return longitude;
    }

    public synchronized double getAltitude() {
        return height;
    }

    public synchronized double getHeading() {
        return yaw;
    }

    public synchronized boolean isFlying() {
        return flying;
    }

    public synchronized boolean isGoingHome() {
        return goingHome;
    }

    public synchronized FLYC_STATE getFlycState() {
        return flycState;
    }

    public synchronized double getHomeLatitude() {
        return homeLatitude;
    }

    public synchronized double getHomeLongitude() {
        return homeLongitude;
    }

    /** The last battery status the mobile device sent (BatteryStatusCommand). */
    public synchronized boolean isBatteryStatusNormal() {
        return batteryStatusNormal;
    }

    /** Puts the aircraft at a position, in degrees. */
    public synchronized void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        pushCommon();
        pushBattery();
    }

    /** Puts the aircraft at a height in metres above the take-off point. */
    public synchronized void setAltitude(double height) {
        this.height = Math.max(0, height);
        pushCommon();
        pushBattery();
    }

    /** Turns the aircraft to a heading in degrees from north. */
    public synchronized void setHeading(double heading) {
        this.yaw = wrap(heading);
        pushCommon();
    }

    /**
     * Puts the aircraft in the air (motors on, flying, hovering) or on the ground (motors off).
     */
    public synchronized void setFlying(boolean flying) {
        if (flying) {
            startMotors();
            this.flying = true;
            activity = Activity.NONE;
            flycState = idleState();
        } else {
            touchDown();
        }
        changed();
    }

    /** Sets the flight state that the common push reports, as a mission flown by the aircraft does. */
    public synchronized void setFlycState(FLYC_STATE state) {
        flycState = state;
        pushCommon();
    }

    /** Moves the aircraft at a steady velocity in metres per second (north, east, up) while it flies. */
    public synchronized void setVelocity(double north, double east, double up) {
        stickForward = north;
        stickRight = east;
        stickUp = up;
        stickBody = false;
        keepTicking();
    }

    /** The battery's charge in percent; low levels raise the warnings and the smart return-to-home. */
    public synchronized void setBatteryPercent(int percent) {
        battery = percent;
        checkSmartReturnToHome();
        changed();
    }

    /** The battery's fault bits, 0 when normal. */
    public synchronized void setBatteryErrorStatus(int errorStatus) {
        batteryErrorStatus = errorStatus;
        pushBattery();
    }

    /** Runs the flight controller's own simulator (on) or real flight (off). */
    public synchronized void setSimulationMode(boolean on) {
        simulating = on;
        pushHome();
    }

    public synchronized void setCompassError(boolean error) {
        compassError = error;
        pushCommon();
    }

    /** Attaches (true) or removes the RTK module. */
    public synchronized void setRtkSupported(boolean supported) {
        report("RtkSupported", supported);
    }

    /** Makes landings stop close above the ground until the landing is confirmed. */
    public synchronized void setLandingConfirmationRequired(boolean required) {
        landingConfirmationRequired = required;
    }

    /** Reports an airplane that AirSense sees. */
    public synchronized void addAirSenseAirplane(String icaoAddress, double latitude, double longitude, int heading, int warningLevel) {
        DataADSBGetPushWarning.FlightItem item = new DataADSBGetPushWarning.FlightItem();
        item.ICAOAddress = icaoAddress;
        item.latitude = latitude;
        item.longitude = longitude;
        item.heading = heading;
        item.warningLevel = warningLevel;
        item.distance = (int) LocationUtils.getDistanceInMeterFromTwoGPSLocations(this.latitude, this.longitude, latitude, longitude);
        airplanes.add(item);
        pushAirplanes();
    }

    public synchronized void clearAirSenseAirplanes() {
        airplanes.clear();
        pushAirplanes();
    }

    /** Sends the waypoint mission progress push every step while on, as during a mission. */
    public synchronized void setWaypointMissionInfoReporting(boolean on) {
        missionInfoReporting = on;
        keepTicking();
    }
}
