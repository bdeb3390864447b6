// Part of the aircraft stand-in (see SimulatedAircraft): the gimbal of one index. It stands in for
// the gimbal device: it keeps its attitude, mode, fine-tunes and per-axis settings, moves over
// (shortened) simulated time, and reports each change as the gimbal pushes and as the Gimbal keys.
package simulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dji.common.error.DJIError;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.GimbalMode;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.util.DJIParamCapability;
import dji.common.util.DJIParamMinMaxCapability;
import dji.midware.component.DJIComponentManager.GimbalComponentType;
import dji.midware.data.model.P3.DataGimbalControl;
import dji.midware.data.model.P3.DataGimbalGetPushAutoCalibrationStatus;
import dji.midware.data.model.P3.DataGimbalGetPushParams;
import dji.midware.data.model.P3.DataGimbalGetPushUserParams;
import dji.midware.util.SenderIdUtil;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIActionCallback;
import dji.sdksharedlib.listener.DJISetCallback;

/**
 * A simulated gimbal. Its kind follows the gimbal type and platform: a pitch-only gimbal (Phantom,
 * Spark, folding drone), a three-axis gimbal with the controller settings (the other aircraft), or
 * a handheld/Ronin gimbal with every per-axis setting. The pitch range reaches up to 30 degrees only
 * with the pitch range extension on. Movements take the rotation's time, capped at
 * {@value #MAX_MOVE_MILLIS} ms, in steps of {@value #STEP_MILLIS} ms.
 */
public class SimulatedGimbal extends SimulatedPart {

    /**
     * A fixed string, reported at construction by every gimbal of every aircraft, whereas a real
     * gimbal reports the firmware it actually has installed.
     */
    public static final String FIRMWARE_VERSION = "01.02.0300";
    static final long MAX_MOVE_MILLIS = 200;
    static final long STEP_MILLIS = 20;
    private static final int PITCH = 0, ROLL = 1, YAW = 2;
    private static final String[] AXIS_KEYS = {"Pitch", "Yaw"};
    /** The per-axis settings: key name (after the axis), capability name (after the axis), range, factory value. */
    private static final Object[][] SETTINGS = {
            {"SmoothTrackSpeed", "SMOOTH_TRACK_SPEED", 0, 100, 50},
            {"SmoothTrackDeadband", "SMOOTH_TRACK_DEADBAND", 0, 90, 10},
            {"SmoothTrackAcceleration", "SMOOTH_TRACK_ACCELERATION", 0, 30, 15},
            {"ControllerSmoothingFactor", "CONTROLLER_SMOOTHING_FACTOR", 0, 30, 15},
            {"ControllerSpeedCoefficient", "CONTROLLER_SPEED_COEFFICIENT", 0, 100, 50},
    };

    private enum Kind {PITCH_ONLY, THREE_AXIS, HANDHELD}

    private final Kind kind;
    private final float[] min = new float[3];
    private final float[] max = new float[3];
    private final boolean[] adjustable = new boolean[3];
    /** The settings key names, with their capabilities and settings rows. */
    private final Map<String, CapabilityKey> settingCapabilities = new LinkedHashMap<>();
    private final Map<String, Object[]> settingRows = new HashMap<>();
    private final float[] angle = new float[3];
    private GimbalMode mode = GimbalMode.YAW_FOLLOW;
    /** Fine-tunes in tenths of a degree. */
    private int rollAdjust;
    private int pitchAdjust;
    private boolean pitchRangeExtension;
    private boolean calibrating;
    private int calibrationProgress;
    /** Counts the movements; a step of an older movement stops. */
    private int motion;

    public SimulatedGimbal(SimulatedAircraft aircraft, int index) {
        super(aircraft, "Gimbal", index);
        kind = kindOf(aircraft);
        adjustable[PITCH] = true;
        min[PITCH] = -90;
        if (kind != Kind.PITCH_ONLY) {
            adjustable[ROLL] = adjustable[YAW] = true;
            min[ROLL] = -20;
            max[ROLL] = 20;
            min[YAW] = -320;
            max[YAW] = 320;
        }
        for (String axis : AXIS_KEYS) {
            for (Object[] row : SETTINGS) {
                settingCapabilities.put(axis + row[0], CapabilityKey.valueOf(axis.toUpperCase() + "_" + row[1]));
                settingRows.put(axis + row[0], row);
            }
        }
        report("FirmwareVersion", FIRMWARE_VERSION);
        restoreFactorySettings();
        reportState();
    }

    private static Kind kindOf(SimulatedAircraft aircraft) {
        if (aircraft.getGimbalType() == GimbalComponentType.Ronin) {
            return Kind.HANDHELD;
        }
        switch (aircraft.getPlatformType()) {
            case OSMO:
            case OSMOMobile:
                return Kind.HANDHELD;
            case P3s:
            case P3x:
            case P3c:
            case P3w:
            case P4:
            case P4P:
            case P4A:
            case Spark:
            case FoldingDrone:
                return Kind.PITCH_ONLY;
            default:
                return Kind.THREE_AXIS;
        }
    }

    private boolean isSettingSupported(String key) {
        String name = (String) settingRows.get(key)[0];
        return kind == Kind.HANDHELD || kind == Kind.THREE_AXIS && name.startsWith("Controller");
    }

    /** Factory state: default settings, no fine-tune, no pitch range extension. */
    private void restoreFactorySettings() {
        rollAdjust = 0;
        pitchAdjust = 0;
        pitchRangeExtension = false;
        report("PitchRangeExtensionEnabled", false);
        for (String key : settingRows.keySet()) {
            if (isSettingSupported(key)) {
                report(key, settingRows.get(key)[4]);
            }
        }
        updateCapabilities();
    }

    private void updateCapabilities() {
        max[PITCH] = pitchRangeExtension ? 30 : 0;
        Map<CapabilityKey, DJIParamCapability> capabilities = new HashMap<>();
        capabilities.put(CapabilityKey.ADJUST_PITCH, new DJIParamMinMaxCapability(adjustable[PITCH], min[PITCH], max[PITCH]));
        capabilities.put(CapabilityKey.ADJUST_ROLL, new DJIParamMinMaxCapability(adjustable[ROLL], min[ROLL], max[ROLL]));
        capabilities.put(CapabilityKey.ADJUST_YAW, new DJIParamMinMaxCapability(adjustable[YAW], min[YAW], max[YAW]));
        for (Map.Entry<String, CapabilityKey> entry : settingCapabilities.entrySet()) {
            Object[] row = settingRows.get(entry.getKey());
            capabilities.put(entry.getValue(), new DJIParamMinMaxCapability(isSettingSupported(entry.getKey()), (Integer) row[2], (Integer) row[3]));
        }
        report("Capabilities", capabilities);
        if (angle[PITCH] > max[PITCH]) {
            angle[PITCH] = max[PITCH];
            motion++;
        }
    }

    @Override
    public void setValue(DJISDKCacheKey key, Object value, DJISetCallback callback) {
        String name = key.getParamKey();
        if ("Mode".equals(name)) {
            // FREE needs a yaw axis of its own.
            if (!(value instanceof GimbalMode) || value == GimbalMode.UNKNOWN || value == GimbalMode.FREE && !adjustable[YAW]) {
                callback.onFails(DJIError.COMMON_PARAM_INVALID);
                return;
            }
            final GimbalMode newMode = (GimbalMode) value;
            callback.onSuccess();
            // The switch takes one step.
            aircraft.schedule(new Runnable() {
                @Override
                public void run() {
                    mode = newMode;
                    reportState();
                }
            }, STEP_MILLIS);
        } else if ("PitchRangeExtensionEnabled".equals(name)) {
            if (!(value instanceof Boolean)) {
                callback.onFails(DJIError.COMMON_PARAM_INVALID);
                return;
            }
            pitchRangeExtension = (Boolean) value;
            report(name, value);
            updateCapabilities();
            callback.onSuccess();
            reportState();
        } else if (settingRows.containsKey(name)) {
            Object[] row = settingRows.get(name);
            if (!isSettingSupported(name)) {
                callback.onFails(DJIError.COMMON_UNSUPPORTED);
            } else if (!(value instanceof Integer) || (Integer) value < (Integer) row[2] || (Integer) value > (Integer) row[3]) {
                callback.onFails(DJIError.COMMON_PARAM_INVALID);
            } else {
                report(name, value);
                callback.onSuccess();
                pushUserParams();
            }
        } else {
            // The rest are the gimbal's own state.
            callback.onFails(DJIError.COMMON_UNSUPPORTED);
        }
    }

    @Override
    public void performAction(DJISDKCacheKey key, DJIActionCallback callback, Object... args) {
        Object arg = args != null && args.length > 0 ? args[0] : null;
        switch (key.getParamKey()) {
            case "Rotate":
                rotate(arg, callback);
                break;
            case "ResetGimbal":
                if (calibrating) {
                    callback.onFails(DJIError.COMMON_SYSTEM_BUSY);
                    return;
                }
                callback.onSuccess();
                move(new float[3], 0);
                break;
            case "StartCalibration":
                startCalibration(callback);
                break;
            case "FineTuneRollInDegrees":
            case "FineTunePitchInDegrees":
                if (!(arg instanceof Float) || Math.abs((Float) arg) > 2) {
                    callback.onFails(DJIError.COMMON_PARAM_INVALID);
                    return;
                }
                int tenths = Math.round((Float) arg * 10);
                if (key.getParamKey().startsWith("FineTuneRoll")) {
                    rollAdjust = Math.max(-100, Math.min(100, rollAdjust + tenths));
                } else {
                    pitchAdjust = Math.max(-100, Math.min(100, pitchAdjust + tenths));
                }
                callback.onSuccess();
                reportState();
                break;
            case "RestoreFactorySettings":
                restoreFactorySettings();
                callback.onSuccess();
                pushUserParams();
                reportState();
                break;
            default:
                super.performAction(key, callback, args);
        }
    }

    private void rotate(Object arg, DJIActionCallback callback) {
        if (!(arg instanceof Rotation) || ((Rotation) arg).getMode() == null) {
            callback.onFails(DJIError.COMMON_PARAM_INVALID);
            return;
        }
        if (calibrating) {
            callback.onFails(DJIError.COMMON_SYSTEM_BUSY);
            return;
        }
        Rotation rotation = (Rotation) arg;
        float[] asked = {rotation.getPitch(), rotation.getRoll(), rotation.getYaw()};
        float[] target = angle.clone();
        for (int axis = PITCH; axis <= YAW; axis++) {
            // Float.MAX_VALUE leaves an axis where it is.
            if (adjustable[axis] && asked[axis] != Float.MAX_VALUE) {
                float value = rotation.getMode() == RotationMode.RELATIVE_ANGLE ? angle[axis] + asked[axis] : asked[axis];
                target[axis] = Math.max(min[axis], Math.min(max[axis], value));
            }
        }
        callback.onSuccess();
        move(target, rotation.getTime());
    }

    /** Moves to the target in equal steps, reporting each. */
    private void move(final float[] target, double seconds) {
        final int id = ++motion;
        final float[] from = angle.clone();
        // A rotation's time is cut to at most 200 ms, whereas a real gimbal takes the full time
        // asked. The step count comes from integer division, with at least one step. For example,
        // 2 s gives 2000 ms, capped to 200 ms, so 10 steps of 20 ms. A time of 0.05 s gives 50 ms,
        // so 2 steps. A time of 0 gives 0 steps, raised to 1, so the gimbal jumps there after one
        // step.
        final int steps = (int) Math.max(1, Math.min(MAX_MOVE_MILLIS, (long) (seconds * 1000)) / STEP_MILLIS);
        for (int i = 1; i <= steps; i++) {
            final int step = i;
            aircraft.schedule(new Runnable() {
                @Override
                public void run() {
                    if (motion != id) {
                        return;
                    }
                    for (int axis = PITCH; axis <= YAW; axis++) {
                        angle[axis] = from[axis] + (target[axis] - from[axis]) * step / steps;
                    }
                    reportState();
                }
            }, STEP_MILLIS * i);
        }
    }

    /** Calibrates in five steps, reporting the progress, and ends facing forward. */
    private void startCalibration(DJIActionCallback callback) {
        if (calibrating) {
            callback.onFails(DJIError.COMMON_SYSTEM_BUSY);
            return;
        }
        motion++;
        calibrating = true;
        calibrationProgress = 0;
        callback.onSuccess();
        reportState();
        // The whole calibration runs in five 20 ms steps, 100 ms in all, whereas a real gimbal
        // calibration takes far longer. The progress goes 20, 40, 60, 80 and then 100, when
        // calibrating ends and every angle is set to 0. The motion counter was raised before this,
        // so any movement still scheduled stops at its next step.
        for (int i = 1; i <= 5; i++) {
            final int step = i;
            aircraft.schedule(new Runnable() {
                @Override
                public void run() {
                    calibrationProgress = step * 20;
                    if (step == 5) {
                        calibrating = false;
                        angle[PITCH] = angle[ROLL] = angle[YAW] = 0;
                    }
                    reportState();
                }
            }, STEP_MILLIS * i);
        }
    }

    @Override
    public void reportAll() {
        super.reportAll();
        pushUserParams();
        reportState();
    }

    private static int tenths(float degrees) {
        return Math.round(degrees * 10);
    }

    private static float degrees(int tenths) {
        return (float) (tenths * 0.1);
    }

    private static int modeCode(GimbalMode mode) {
        switch (mode) {
            case FREE:
                return DataGimbalControl.MODE.YawNoFollow.value();
            case FPV:
                return DataGimbalControl.MODE.FPV.value();
            case YAW_FOLLOW:
                return DataGimbalControl.MODE.YawFollow.value();
            default:
                return DataGimbalControl.MODE.OTHER.value();
        }
    }

    private boolean atStop(int axis) {
        return adjustable[axis] && (angle[axis] <= min[axis] || angle[axis] >= max[axis]);
    }

    /** Reports the state as the Gimbal keys and as the gimbal's pushes. */
    private void reportState() {
        int pitch = tenths(angle[PITCH]);
        int roll = tenths(angle[ROLL]);
        int yaw = tenths(angle[YAW]);
        // The stops first, so that a reader of the attitude sees the stops that go with it.
        report("IsPitchAtStop", atStop(PITCH));
        report("IsRollAtStop", atStop(ROLL));
        report("IsYawAtStop", atStop(YAW));
        report("AttitudeInDegrees", new Attitude(degrees(pitch), degrees(roll), degrees(yaw)));
        report("Mode", mode);
        // The aircraft keeps its heading, so the yaw from it is the gimbal's yaw.
        report("YawAngleWithAircraftInDegree", degrees(yaw));
        if (!aircraft.isConnected()) {
            return;
        }
        int sender = SenderIdUtil.getSenderId(index);
        if (calibrating || calibrationProgress == 100) {
            DataGimbalGetPushAutoCalibrationStatus.getInstance().push(sender, "progress", calibrationProgress);
        }
        DataGimbalGetPushParams.getInstance().push(sender, "pitch", pitch, "roll", roll, "yaw", yaw, "yawAngle", yaw,
                "rollAdjust", rollAdjust, "pitchAdjust", pitchAdjust, "mode", modeCode(mode),
                "pitchInLimit", atStop(PITCH), "rollInLimit", atStop(ROLL), "yawInLimit", atStop(YAW),
                "topPosition", false, "autoCalibration", calibrating);
    }

    /** Pushes the per-axis settings that this gimbal has. */
    private void pushUserParams() {
        if (!aircraft.isConnected()) {
            return;
        }
        List<Object> params = new ArrayList<>();
        for (String key : settingRows.keySet()) {
            if (values.containsKey(key)) {
                params.add(key);
                params.add(values.get(key));
            }
        }
        DataGimbalGetPushUserParams.getInstance().push(SenderIdUtil.getSenderId(index), params.toArray());
    }
}
