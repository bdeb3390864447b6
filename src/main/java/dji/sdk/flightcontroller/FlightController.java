/*
 * Abstract base of every flight controller. It keeps, in protected fields, the last state given to
 * setState, the sub-components, one slot per listener and the virtual-stick modes. It also
 * declares the capability queries and aircraft commands that each subclass implements. The
 * concrete methods only store or return a field: none of them checks a value, talks to the
 * aircraft or calls a stored listener, so any effect of a stored value comes from subclass code.
 * The fields have no volatile or lock here.
 */
package dji.sdk.flightcontroller;

import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.ControlGimbalBehavior;
import dji.common.flightcontroller.ControlMode;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightOrientationMode;
import dji.common.flightcontroller.IOStateOnBoard;
import dji.common.flightcontroller.PowerStateOnBoard;
import dji.common.flightcontroller.RemoteControllerFlightMode;
import dji.common.flightcontroller.adsb.AirSenseSystemInformation;
import dji.common.flightcontroller.imu.IMUState;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdk.flightcontroller.rtk.RTK;

/**
 * The aircraft's flight controller: its state, its sub-components, and the callbacks and
 * virtual-stick modes that its implementations use.
 */
public abstract class FlightController extends BaseComponent {

    /**
     * Receives the data that the onboard SDK device sends.
     */
    public interface OnboardSDKDeviceDataCallback {
        /**
         * Gets the bytes the device sent; this class only holds the callback in
         * onboardSDKDeviceDataCallback and never invokes it.
         */
        void onReceive(byte[] data);
    }

    /**
     * Null until setState first runs; getState returns the stored reference itself, so callers
     * share one object with whoever set it.
     */
    protected FlightControllerState currentState;
    /**
     * The sub-components stay null until a subclass assigns them, and their getters pass that null
     * straight through, so callers must check the result.
     */
    protected Compass compass;
    protected RTK rtk;
    protected FlightAssistant flightAssistant;
    protected LandingGear landingGear;
    /**
     * Each listener slot holds at most one callback: a later call to its setter replaces the
     * earlier one, and null empties it. Unlike the others, imuStateCallback is filled by the
     * abstract setIMUStateCallback, so how it is stored is up to the subclass.
     */
    protected IMUState.Callback imuStateCallback;
    protected FlightControllerState.Callback stateCallback;
    protected AirSenseSystemInformation.Callback adsbInfoCallback;
    protected OnboardSDKDeviceDataCallback onboardSDKDeviceDataCallback;
    /**
     * These defaults hold until a setter runs: vertical by velocity, roll and pitch by angle, yaw
     * by angle, and roll and pitch in the GROUND frame. This class only stores and returns them;
     * it never applies them to a FlightControlData.
     */
    protected VerticalControlMode verticalControlMode = VerticalControlMode.VELOCITY;
    protected RollPitchControlMode rollPitchControlMode = RollPitchControlMode.ANGLE;
    protected YawControlMode yawControlMode = YawControlMode.ANGLE;
    protected FlightCoordinateSystem rollPitchCoordinateSystem = FlightCoordinateSystem.GROUND;
    /**
     * False until set; like the modes above, it is only stored and returned.
     */
    protected boolean virtualStickAdvancedModeEnabled;

    /**
     * Replaces the reference without calling stateCallback, so a listener hears of this state only
     * if a subclass passes it on.
     */
    public void setState(FlightControllerState state) {
        this.currentState = state;
    }

    public FlightControllerState getState() {
        return currentState;
    }

    public void setStateCallback(FlightControllerState.Callback callback) {
        this.stateCallback = callback;
    }

    public void setASBInformationCallback(AirSenseSystemInformation.Callback callback) {
        this.adsbInfoCallback = callback;
    }

    public void setOnboardSDKDeviceDataCallback(OnboardSDKDeviceDataCallback callback) {
        this.onboardSDKDeviceDataCallback = callback;
    }

    public Compass getCompass() {
        return compass;
    }

    public RTK getRTK() {
        return rtk;
    }

    public FlightAssistant getFlightAssistant() {
        return flightAssistant;
    }

    public LandingGear getLandingGear() {
        return landingGear;
    }

    public VerticalControlMode getVerticalControlMode() {
        return verticalControlMode;
    }

    /**
     * The mode setters store any value, null included, without checking it; after a null, the
     * matching getter returns null rather than its default.
     */
    public void setVerticalControlMode(VerticalControlMode verticalControlMode) {
        this.verticalControlMode = verticalControlMode;
    }

    public RollPitchControlMode getRollPitchControlMode() {
        return rollPitchControlMode;
    }

    public void setRollPitchControlMode(RollPitchControlMode rollPitchControlMode) {
        this.rollPitchControlMode = rollPitchControlMode;
    }

    public YawControlMode getYawControlMode() {
        return yawControlMode;
    }

    public void setYawControlMode(YawControlMode yawControlMode) {
        this.yawControlMode = yawControlMode;
    }

    public FlightCoordinateSystem getRollPitchCoordinateSystem() {
        return rollPitchCoordinateSystem;
    }

    public void setRollPitchCoordinateSystem(FlightCoordinateSystem rollPitchCoordinateSystem) {
        this.rollPitchCoordinateSystem = rollPitchCoordinateSystem;
    }

    public boolean isVirtualStickAdvancedModeEnabled() {
        return virtualStickAdvancedModeEnabled;
    }

    public void setVirtualStickAdvancedModeEnabled(boolean enabled) {
        this.virtualStickAdvancedModeEnabled = enabled;
    }

    /**
     * The capability queries answer at once through their return value, unlike the commands below,
     * and each subclass fixes their answers.
     */
    public abstract boolean isFlightAssistantSupported();
    public abstract boolean isLandingGearMovable();
    public abstract boolean isOnboardSDKDeviceAvailable();
    public abstract boolean isRTKSupported();
    public abstract boolean isVirtualStickControlModeAvailable();
    public abstract int getIMUCount();
    /**
     * From here on, no command returns anything at once. Its outcome arrives later through the
     * callback argument. That is a CompletionCallback where only success or error is reported, and
     * a CompletionCallbackWith<T> where a value of type T comes back, such as a String for the
     * serial number.
     */
    public abstract void cancelGoHome(CommonCallbacks.CompletionCallback callback);
    public abstract void cancelLanding(CommonCallbacks.CompletionCallback callback);
    public abstract void cancelTakeoff(CommonCallbacks.CompletionCallback callback);
    public abstract void confirmLanding(CommonCallbacks.CompletionCallback callback);
    public abstract void confirmSmartReturnToHomeRequest(boolean confirmed, CommonCallbacks.CompletionCallback callback);
    public abstract void getConnectionFailSafeBehavior(CommonCallbacks.CompletionCallbackWith<ConnectionFailSafeBehavior> callback);
    public abstract void getControlGimbalBehavior(CommonCallbacks.CompletionCallbackWith<ControlGimbalBehavior> callback);
    public abstract void getControlMode(CommonCallbacks.CompletionCallbackWith<ControlMode> callback);
    public abstract void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback);
    public abstract void getGoHomeHeightInMeters(CommonCallbacks.CompletionCallbackWith<Integer> callback);
    public abstract void getHomeLocation(CommonCallbacks.CompletionCallbackWith<LocationCoordinate2D> callback);
    public abstract void getLEDsEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback);
    public abstract void getLowBatteryWarningThreshold(CommonCallbacks.CompletionCallbackWith<Integer> callback);
    public abstract void getMultipleFlightModeEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback);
    public abstract void getNoviceModeEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback);
    /**
     * ioIndex is a boxed Integer, so null can be passed; this class leaves that case, and any
     * range check, to the subclass, as it also does for initOnBoardIO and setOnBoardIO.
     */
    public abstract void getOnBoardIO(Integer ioIndex, CommonCallbacks.CompletionCallbackWith<IOStateOnBoard> callback);
    public abstract void getOnBoardPowerState(CommonCallbacks.CompletionCallbackWith<PowerStateOnBoard> callback);
    public abstract void getQuickSpinEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback);
    /**
     * The result arrives as an array; the subclass sets its length and order.
     */
    public abstract void getRCSwitchFlightModeMapping(CommonCallbacks.CompletionCallbackWith<RemoteControllerFlightMode[]> callback);
    public abstract void getSerialNumber(CommonCallbacks.CompletionCallbackWith<String> callback);
    public abstract void getSeriousLowBatteryWarningThreshold(CommonCallbacks.CompletionCallbackWith<Integer> callback);
    public abstract void getSmartReturnToHomeEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback);
    public abstract void getTerrainFollowModeEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback);
    public abstract void getTripodModeEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback);
    public abstract void getVirtualStickModeEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback);
    public abstract void initOnBoardIO(Integer ioIndex, IOStateOnBoard ioStateOnBoard, CommonCallbacks.CompletionCallback callback);
    public abstract void lockCourseUsingCurrentHeading(CommonCallbacks.CompletionCallback callback);
    /**
     * The callback reports only completion or error; it carries no reply bytes back.
     */
    public abstract void sendDataToOnboardSDKDevice(byte[] data, CommonCallbacks.CompletionCallback callback);
    public abstract void sendVirtualStickFlightControlData(FlightControlData flightControlData, CommonCallbacks.CompletionCallback callback);
    public abstract void setAutoQuickSpinEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);
    public abstract void setConnectionFailSafeBehavior(ConnectionFailSafeBehavior connectionFailSafeBehavior, CommonCallbacks.CompletionCallback callback);
    public abstract void setControlGimbalBehavior(ControlGimbalBehavior controlGimbalBehavior, CommonCallbacks.CompletionCallback callback);
    public abstract void setControlMode(ControlMode controlMode, CommonCallbacks.CompletionCallback callback);
    public abstract void setFlightOrientationMode(FlightOrientationMode flightOrientationMode, CommonCallbacks.CompletionCallback callback);
    /**
     * The height is a whole number of meters, and no range is enforced in this class.
     */
    public abstract void setGoHomeHeightInMeters(int height, CommonCallbacks.CompletionCallback callback);
    public abstract void setHomeLocation(LocationCoordinate2D locationCoordinate2D, CommonCallbacks.CompletionCallback callback);
    public abstract void setHomeLocationUsingAircraftCurrentLocation(CommonCallbacks.CompletionCallback callback);
    /**
     * Abstract, unlike the other listener setters, which store their argument directly in a field
     * of this class.
     */
    public abstract void setIMUStateCallback(IMUState.Callback callback);
    public abstract void setLEDsEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);
    /**
     * Both battery thresholds take a whole percent, with no range check in this class.
     */
    public abstract void setLowBatteryWarningThreshold(int percent, CommonCallbacks.CompletionCallback callback);
    public abstract void setMultipleFlightModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);
    public abstract void setNoviceModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);
    public abstract void setOnBoardIO(Integer ioIndex, IOStateOnBoard ioStateOnBoard, CommonCallbacks.CompletionCallback callback);
    public abstract void setOnBoardPowerState(PowerStateOnBoard powerStateOnBoard, CommonCallbacks.CompletionCallback callback);
    public abstract void setSeriousLowBatteryWarningThreshold(int percent, CommonCallbacks.CompletionCallback callback);
    public abstract void setSmartReturnToHomeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);
    /**
     * Takes a boxed Boolean, unlike the other enable setters, so a null can reach the subclass.
     */
    public abstract void setTerrainFollowModeEnabled(Boolean enabled, CommonCallbacks.CompletionCallback callback);
    public abstract void setTripodModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);
    public abstract void setVirtualStickModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback);
    public abstract void startGoHome(CommonCallbacks.CompletionCallback callback);
    public abstract void startIMUCalibration(CommonCallbacks.CompletionCallback callback);
    /**
     * This overload names one IMU by index; the version without an index leaves the choice of IMU
     * to the subclass.
     */
    public abstract void startIMUCalibration(int imuIndex, CommonCallbacks.CompletionCallback callback);
    public abstract void startLanding(CommonCallbacks.CompletionCallback callback);
    public abstract void startTakeoff(CommonCallbacks.CompletionCallback callback);
    public abstract void turnOffMotors(CommonCallbacks.CompletionCallback callback);
    public abstract void turnOnMotors(CommonCallbacks.CompletionCallback callback);
}
