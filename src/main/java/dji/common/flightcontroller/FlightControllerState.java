/*
 * Keeps the latest known state of the aircraft as a mutable object with one volatile field per
 * value, a plain setter to write it and a getter to read it. Writers set fields one at a time, and
 * listeners receive a state object through Callback. Volatile makes each single write visible to
 * other threads, but nothing groups related setters, so a reader can see some fields updated and
 * others not yet. Several fields start with a marker such as NaN or a NONE/UNKNOWN constant until
 * first set. isLandingConfirmationNeeded is the only value derived from another field rather than
 * stored.
 */
package dji.common.flightcontroller;

import dji.common.model.LocationCoordinate2D;

/**
 * The aircraft's state as the flight controller last reported it.
 */
public class FlightControllerState {

    /**
     * FlightControllerState has setters, so a listener that keeps the passed object may see its
     * values change later if the sender keeps updating it; copy any values that must stay fixed.
     */
    public interface Callback {
        void onUpdate(FlightControllerState state);
    }

    /**
     * Starts as an object built by a builder with nothing set, so the getter never returns null
     * unless null is set explicitly.
     */
    private volatile GoHomeAssessment goHomeAssessment = new GoHomeAssessment.Builder().build();
    private volatile boolean failsafeEnabled;
    private volatile boolean imuPreheating;
    private volatile boolean visionPositioningSensorBeingUsed;
    private volatile boolean doesUltrasonicHaveError;
    private volatile int flightTimeInSeconds;
    /**
     * Starts at NOT_EXECUTING; it is set separately from goingHome, so the two can disagree until
     * both have been updated.
     */
    private volatile GoHomeExecutionState goHomeExecutionState = GoHomeExecutionState.NOT_EXECUTING;
    private volatile int satelliteCount;
    /**
     * The first two coordinates start as NaN; any == comparison with NaN is false, so test for an
     * unset location with Double.isNaN, not by equality.
     */
    private volatile LocationCoordinate3D aircraftLocation = new LocationCoordinate3D(Double.NaN, Double.NaN, 0f);
    private volatile boolean goingHome;
    private volatile boolean motorsOn;
    private volatile float velocityX;
    private volatile float velocityY;
    private volatile float velocityZ;
    /**
     * Starts at NONE, so before any report the GPS reads as having no signal.
     */
    private volatile GPSSignalLevel gpsSignalLevel = GPSSignalLevel.NONE;
    /**
     * Starts at FLY_NORMALLY rather than UNKNOWN, so before any report the getter already reads as
     * normal.
     */
    private volatile BatteryThresholdBehavior batteryThresholdBehavior = BatteryThresholdBehavior.FLY_NORMALLY;
    private volatile boolean lowerThanBatteryWarningThreshold;
    private volatile boolean lowerThanSeriousBatteryWarningThreshold;
    private volatile boolean flying;
    /**
     * Replaced as a whole Attitude object; Attitude's fields are final, so a reader always gets
     * pitch, roll and yaw from the same update.
     */
    private volatile Attitude attitude = new Attitude(0, 0, 0);
    private volatile int aircraftHeadDirection;
    /**
     * Starts at UNKNOWN; isLandingConfirmationNeeded reads this field, so it returns false until a
     * mode is set.
     */
    private volatile FlightMode flightMode = FlightMode.UNKNOWN;
    private volatile boolean ultrasonicBeingUsed;
    private volatile float ultrasonicHeightInMeters;
    /**
     * Starts as the name of FlightControlState.UNKNOWN, the string "UNKNOWN"; it is not linked to
     * flightMode, so setting one leaves the other as it was.
     */
    private volatile String flightModeString = FlightControlState.UNKNOWN.name();
    private volatile int goHomeHeight;
    /**
     * Both coordinates start as NaN; homeLocationSet is a separate flag that setHomeLocation does
     * not touch, so a location can be present while the flag still says false.
     */
    private volatile LocationCoordinate2D homeLocation = new LocationCoordinate2D(Double.NaN, Double.NaN);
    private volatile boolean homeLocationSet;
    /**
     * NaN until set; check it with Float.isNaN, since NaN compares unequal to itself.
     */
    private volatile float homePointAltitude = Float.NaN;
    private volatile FlightOrientationMode orientationMode = FlightOrientationMode.AIRCRAFT_HEADING;
    private volatile boolean multipModeOpen;
    private volatile boolean hasReachedMaxFlightRadius;
    private volatile boolean hasReachedMaxFlightHeight;

    public void setGoHomeAssessment(GoHomeAssessment goHomeAssessment) {
        this.goHomeAssessment = goHomeAssessment;
    }

    public GoHomeAssessment getGoHomeAssessment() {
        return goHomeAssessment;
    }

    public void setFailsafeEnabled(boolean failsafeEnabled) {
        this.failsafeEnabled = failsafeEnabled;
    }

    public boolean isFailsafeEnabled() {
        return failsafeEnabled;
    }

    public void setIMUPreheating(boolean imuPreheating) {
        this.imuPreheating = imuPreheating;
    }

    public boolean isIMUPreheating() {
        return imuPreheating;
    }

    public void setVisionPositioningSensorBeingUsed(boolean visionPositioningSensorBeingUsed) {
        this.visionPositioningSensorBeingUsed = visionPositioningSensorBeingUsed;
    }

    public boolean isVisionPositioningSensorBeingUsed() {
        return visionPositioningSensorBeingUsed;
    }

    public void setDoesUltrasonicHaveError(boolean doesUltrasonicHaveError) {
        this.doesUltrasonicHaveError = doesUltrasonicHaveError;
    }

    public boolean doesUltrasonicHaveError() {
        return doesUltrasonicHaveError;
    }

    public void setFlightTimeInSeconds(int flightTimeInSeconds) {
        this.flightTimeInSeconds = flightTimeInSeconds;
    }

    public int getFlightTimeInSeconds() {
        return flightTimeInSeconds;
    }

    public void setGoHomeExecutionState(GoHomeExecutionState goHomeExecutionState) {
        this.goHomeExecutionState = goHomeExecutionState;
    }

    public GoHomeExecutionState getGoHomeExecutionState() {
        return goHomeExecutionState;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    /**
     * Stores the reference as given, null included; getAircraftLocation then returns null, not the
     * NaN default.
     */
    public void setAircraftLocation(LocationCoordinate3D aircraftLocation) {
        this.aircraftLocation = aircraftLocation;
    }

    public LocationCoordinate3D getAircraftLocation() {
        return aircraftLocation;
    }

    public void setGoingHome(boolean goingHome) {
        this.goingHome = goingHome;
    }

    public boolean isGoingHome() {
        return goingHome;
    }

    public void setMotorsOn(boolean motorsOn) {
        this.motorsOn = motorsOn;
    }

    public boolean areMotorsOn() {
        return motorsOn;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public void setVelocityZ(float velocityZ) {
        this.velocityZ = velocityZ;
    }

    public float getVelocityZ() {
        return velocityZ;
    }

    public void setGPSSignalLevel(GPSSignalLevel gpsSignalLevel) {
        this.gpsSignalLevel = gpsSignalLevel;
    }

    public GPSSignalLevel getGPSSignalLevel() {
        return gpsSignalLevel;
    }

    public void setBatteryThresholdBehavior(BatteryThresholdBehavior batteryThresholdBehavior) {
        this.batteryThresholdBehavior = batteryThresholdBehavior;
    }

    public BatteryThresholdBehavior getBatteryThresholdBehavior() {
        return batteryThresholdBehavior;
    }

    /**
     * Set independently of the serious-threshold flag; nothing here makes the serious flag imply
     * this one, so read both as stored.
     */
    public void setLowerThanBatteryWarningThreshold(boolean lowerThanBatteryWarningThreshold) {
        this.lowerThanBatteryWarningThreshold = lowerThanBatteryWarningThreshold;
    }

    public boolean isLowerThanBatteryWarningThreshold() {
        return lowerThanBatteryWarningThreshold;
    }

    public void setLowerThanSeriousBatteryWarningThreshold(boolean lowerThanSeriousBatteryWarningThreshold) {
        this.lowerThanSeriousBatteryWarningThreshold = lowerThanSeriousBatteryWarningThreshold;
    }

    public boolean isLowerThanSeriousBatteryWarningThreshold() {
        return lowerThanSeriousBatteryWarningThreshold;
    }

    /**
     * Set separately from motorsOn, so nothing here prevents flying from being true while the
     * motors read as off.
     */
    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public boolean isFlying() {
        return flying;
    }

    /**
     * Null is stored as is, so getAttitude can return null after this call even though the field
     * starts non-null.
     */
    public void setAttitude(Attitude attitude) {
        this.attitude = attitude;
    }

    public Attitude getAttitude() {
        return attitude;
    }

    public void setAircraftHeadDirection(int aircraftHeadDirection) {
        this.aircraftHeadDirection = aircraftHeadDirection;
    }

    public int getAircraftHeadDirection() {
        return aircraftHeadDirection;
    }

    public void setFlightMode(FlightMode flightMode) {
        this.flightMode = flightMode;
    }

    public FlightMode getFlightMode() {
        return flightMode;
    }

    public void setUltrasonicBeingUsed(boolean ultrasonicBeingUsed) {
        this.ultrasonicBeingUsed = ultrasonicBeingUsed;
    }

    public boolean isUltrasonicBeingUsed() {
        return ultrasonicBeingUsed;
    }

    public void setUltrasonicHeightInMeters(float ultrasonicHeightInMeters) {
        this.ultrasonicHeightInMeters = ultrasonicHeightInMeters;
    }

    public float getUltrasonicHeightInMeters() {
        return ultrasonicHeightInMeters;
    }

    /**
     * Nothing checks the string against the FlightControlState names; any text, null included, is
     * kept.
     */
    public void setFlightModeString(String flightModeString) {
        this.flightModeString = flightModeString;
    }

    public String getFlightModeString() {
        return flightModeString;
    }

    public void setGoHomeHeight(int goHomeHeight) {
        this.goHomeHeight = goHomeHeight;
    }

    public int getGoHomeHeight() {
        return goHomeHeight;
    }

    public void setHomeLocation(LocationCoordinate2D homeLocation) {
        this.homeLocation = homeLocation;
    }

    public LocationCoordinate2D getHomeLocation() {
        return homeLocation;
    }

    /**
     * Changes only the flag; homeLocation keeps whatever coordinates it holds, which are NaN if
     * they were never set.
     */
    public void setHomeLocationSet(boolean homeLocationSet) {
        this.homeLocationSet = homeLocationSet;
    }

    public boolean isHomeLocationSet() {
        return homeLocationSet;
    }

    public void setHomePointAltitude(float homePointAltitude) {
        this.homePointAltitude = homePointAltitude;
    }

    public float getHomePointAltitude() {
        return homePointAltitude;
    }

    public void setOrientationMode(FlightOrientationMode orientationMode) {
        this.orientationMode = orientationMode;
    }

    public FlightOrientationMode getOrientationMode() {
        return orientationMode;
    }

    public void setMultipModeOpen(boolean multipModeOpen) {
        this.multipModeOpen = multipModeOpen;
    }

    public boolean isMultipModeOpen() {
        return multipModeOpen;
    }

    public void setHasReachedMaxFlightRadius(boolean hasReachedMaxFlightRadius) {
        this.hasReachedMaxFlightRadius = hasReachedMaxFlightRadius;
    }

    public boolean hasReachedMaxFlightRadius() {
        return hasReachedMaxFlightRadius;
    }

    public void setHasReachedMaxFlightHeight(boolean hasReachedMaxFlightHeight) {
        this.hasReachedMaxFlightHeight = hasReachedMaxFlightHeight;
    }

    public boolean hasReachedMaxFlightHeight() {
        return hasReachedMaxFlightHeight;
    }

    /**
     * True while the aircraft waits, close above the ground, for the landing to be confirmed.
     */
    public boolean isLandingConfirmationNeeded() {
        // Derived from flightMode on each call rather than stored, so it changes exactly when
        // setFlightMode moves to or away from CONFIRM_LANDING, and it needs no setter of its own.
        return flightMode == FlightMode.CONFIRM_LANDING;
    }
}
