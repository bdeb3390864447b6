/*
 * Turns a stream of flight controller states, remote controller callbacks and connection notices
 * into two analytics events, "FlightStart" and "FlightEnd", sent through DJIAnalyticsEngine.
 * notifyCurrentFlightControllerStateChange drives everything: each sample updates running
 * statistics, and a LANDED to FLYING change calls startFlight while a FLYING to LANDED change
 * calls endFlight. Each event waits on a pair of ready flags: the start event also needs a remote
 * controller battery reading, and the end event needs a go-home outcome. Most statistics live in
 * static fields shared through the single instance from getInstance. init must run before the
 * first state sample, because that path reads lastFlightMode and flightType and appends to the log
 * lists that init creates.
 */
package dji.internal.analytics.helper;

import android.support.annotation.NonNull;

import dji.common.flightcontroller.BatteryThresholdBehavior;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.GoHomeExecutionState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.SmartRTHState;
import dji.common.remotecontroller.ChargeRemaining;
import dji.common.remotecontroller.GPSData;
import dji.common.util.LocationUtils;
import dji.internal.analytics.DJIAnalyticsEngine;
import dji.midware.data.model.P3.DataFlycGetPushSmartBattery;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DJIAnalyticsFlightStatusManager {

    private static final String TAG = DJIAnalyticsFlightStatusManager.class.getSimpleName();

    private static final String DEFAULT_STRING_VALUE = "N/A";

    /**
     * Set by the remote controller charge callback and cleared only by resetFlightStartStats,
     * which runs from init, so once any reading has arrived later takeoffs send their start event
     * without waiting for another.
     */
    private boolean rcBatteryLevelReady;

    /**
     * Raised when the takeoff snapshot is collected and lowered just before sending, so each
     * snapshot produces at most one FlightStart event.
     */
    private boolean flightStartInstantDataReady;

    /**
     * Written both by state updates and by the remote controller callback; keys are overwritten on
     * each flight rather than cleared.
     */
    private final Map<String, Object> flightStartPayLoad = new ConcurrentHashMap<String, Object>();
    private static FLIGHT_STATE currentFlightState;

    private static int numberOfSatellitesFromRC;
    private static int numberOfSatellitesFromAircraft;
    private static FLIGHT_TYPE flightType;
    private static double startingLongitudeFromAircraft;
    private static double startingLattitudeFromAircraft;
    private static double currentLongitudeFromAircraft;
    private static double currentLattitudeFromAircraft;
    private static int productBatteryLevel;
    private static int rcBatteryLevel;
    private static boolean startingPositionSet;

    //VVV Flight End Info VVV
    private static long flightStartTime;
    private static long flightEndTime;

    private static double maxAltitude;
    private static double minAltitude;
    private static double averageAltitude;

    private static double maxHorizontalVelocity;
    private static double averageHorizontalVelocity;
    private static double maxVerticalVelocity;
    private static double minVerticalVelocity;
    /**
     * Number of samples since the last reset, used as n in the running means below.
     */
    private static double stateCount;

    private static int disconnectsCount;
    /**
     * Zero means no disconnect has been recorded since the last reset; markProductConnect checks
     * for it.
     */
    private static long lastDisconnectStartingTime;
    private List<Map<String, Object>> flightDisconnectsLog;

    private static boolean isGoHomeSuccessful;
    private static boolean isShouldGoHomeTriggered;
    private static boolean didLowBatteryTrigger;
    private static boolean didVeryLowBatteryTrigger;

    private static double totalFlightDistance;
    /**
     * Milliseconds of the previous sample, kept as a double; zero marks that no earlier sample
     * exists.
     */
    private static double lastHorizontalVelocityChangeTime;
    private static double lastHorizontalVelocity;

    private boolean isGoHomeSuccessfulReady;
    /**
     * Also gates the go-home-failed branch, so that branch can only fire after a landing has been
     * collected.
     */
    private boolean flightEndInstantDataReady;

    private FlightMode lastFlightMode;
    private List<Map<String, Object>> flightModesLog;

    private final Map<String, Object> flightEndPayLoad = new ConcurrentHashMap<String, Object>();

    private static BaseProduct product;
    private static DJIAnalyticsFlightStatusManager sInstance;

    private enum FLIGHT_STATE{
        LANDED,
        FLYING
    }

    private enum FLIGHT_TYPE{
        UNKNOWN,
        MANUAL,
        AUTO,
        MISSION,
        CRASH;
    }

    /**
     * Method to get an instance of the DJIAnalyticsFlightStatusManager class
     * @return Returns the instance of the DJIAnalyticsFlightStatusManager class
     */
    public static synchronized DJIAnalyticsFlightStatusManager getInstance() {
        // Created lazily under the class lock, so concurrent first calls share one instance.
        if (null == sInstance) {
            sInstance = new DJIAnalyticsFlightStatusManager();
        }
        return sInstance;
    }

    private DJIAnalyticsFlightStatusManager() {
    }

    /**
     * Must run before flight data is useful: updateFlightControllerInfo only records positions
     * once product is an Aircraft, and the remote controller callbacks are registered here only if
     * the controller is connected at this moment.
     */
    public void refreshProductInformation() {
        product = DJISDKManager.getInstance().getProduct();
        updateRemoteControllerInfo();
        updateProductInfo();
    }

    /**
     * Starting LANDED means the first sample with motors on and flying counts as a takeoff.
     */
    public void init() {
        currentFlightState = FLIGHT_STATE.LANDED;
        lastFlightMode = FlightMode.UNKNOWN;
        resetFlightEndStats();
        resetFlightStartStats();
    }

    /**
     * flightModesLog is left null, so init has to run again before another takeoff or mode change
     * can append to it.
     */
    public void destroy() {
        if(flightStartPayLoad != null) {
            flightStartPayLoad.clear();
        }

        if(flightModesLog != null) {
            flightModesLog.clear();
            flightModesLog = null;
        }

        if(flightEndPayLoad != null) {
            flightEndPayLoad.clear();
        }
    }

    public void notifyCurrentFlightControllerStateChange(FlightControllerState state) {
        if (state != null) {
            final double velocityX = state.getVelocityX();
            final double velocityY = state.getVelocityY();
            // Horizontal speed is the length of the X and Y velocity vector, for example X 3 and Y
            // 4 gives 5.
            final double horizontalVelocity = Math.sqrt((velocityX * velocityX) + (velocityY * velocityY));
            maxHorizontalVelocity = Math.max(maxHorizontalVelocity, horizontalVelocity);
            // Incremental mean: with an average of 10 over 1 sample, a new 20 gives 10 × 1/2 +
            // 20/2 = 15.
            averageHorizontalVelocity = averageHorizontalVelocity * (stateCount / (stateCount + 1)) +
                    (horizontalVelocity/(stateCount + 1));

            final double velocityZ = state.getVelocityZ();
            // Upward and downward extremes are tracked separately; a vertical velocity of exactly
            // zero goes to the min branch.
            if(velocityZ > 0){
               maxVerticalVelocity = Math.max(maxVerticalVelocity,velocityZ);
            }else{
                minVerticalVelocity = Math.min(minVerticalVelocity,velocityZ);
            }

            // Distance is the previous speed times the time since the previous sample, for example
            // 5 m/s and 200 ms later adds 1.0 m. resetFlightEndStats does not clear the timestamp,
            // so only the very first sample ever seen adds nothing.
            final double curTimeMillis = System.currentTimeMillis();
            if(lastHorizontalVelocityChangeTime != 0 ) {
                double elapsedTime = (curTimeMillis - lastHorizontalVelocityChangeTime)/1000.0;
                final double distanceTraveled =  Math.abs(lastHorizontalVelocity * elapsedTime);
                totalFlightDistance += distanceTraveled;
            }
            lastHorizontalVelocity = horizontalVelocity;
            lastHorizontalVelocityChangeTime = curTimeMillis;

            final double altitude = state.getAircraftLocation().getAltitude();
            maxAltitude = Math.max(altitude, maxAltitude);
            minAltitude = Math.min(altitude, minAltitude);
            averageAltitude = averageAltitude * (stateCount / (stateCount + 1)) +
                    (altitude / (stateCount + 1));

            // Statistics are updated before the transition check, so the sample that triggers
            // takeoff is wiped by the reset in startFlight, while the sample that triggers landing
            // is included in the end payload.
            stateCount += 1;

            // States where motors and the flying flag disagree match neither case and leave
            // currentFlightState unchanged.
            boolean isFlying  = state.areMotorsOn() && state.isFlying();
            boolean isLanded =  !state.areMotorsOn() && !state.isFlying();

            if(isLanded && currentFlightState == FLIGHT_STATE.FLYING) {
                currentFlightState = FLIGHT_STATE.LANDED;
                endFlight();
            } else if (isFlying && currentFlightState == FLIGHT_STATE.LANDED) {
                currentFlightState = FLIGHT_STATE.FLYING;
                startFlight();
            }

            // A completed go-home during flight marks the result ready early, so endFlight can
            // send the end event as soon as it lands.
            if(state.getGoHomeExecutionState().equals(GoHomeExecutionState.COMPLETED)) {
                isGoHomeSuccessful = true;
                flightEndPayLoad.put("didAircraftCompleteGoHome",isGoHomeSuccessful);
                isGoHomeSuccessfulReady = true;
                checkAndSendFlightEndEvent(true);
            }
            else if(flightEndInstantDataReady && !state.getGoHomeExecutionState().equals(GoHomeExecutionState.GO_DOWN_TO_GROUND)){
                isGoHomeSuccessful = false;
                flightEndPayLoad.put("didAircraftCompleteGoHome",isGoHomeSuccessful);
                isGoHomeSuccessfulReady = true;
                checkAndSendFlightEndEvent(false);
            }

            // The low battery flag is set only when smart return-to-home was executed or cancelled
            // while the threshold behaviour is GO_HOME; both flags stay set until
            // resetFlightEndStats.
            if(state.getGoHomeAssessment().getSmartRTHState() == SmartRTHState.EXECUTED ||
                    state.getGoHomeAssessment().getSmartRTHState() == SmartRTHState.CANCELLED) {
                if(state.getBatteryThresholdBehavior() == BatteryThresholdBehavior.GO_HOME) {
                    didLowBatteryTrigger = true;
                }
            }

            if(state.getBatteryThresholdBehavior() == BatteryThresholdBehavior.LAND_IMMEDIATELY) {
                didVeryLowBatteryTrigger = true;
            }

            // Runs after startFlight, whose reset cleared startingPositionSet, so the takeoff
            // sample's location becomes the starting position.
            updateFlightControllerInfo(state);

            final FlightMode flightMode = state.getFlightMode();
            // Only a change of mode reaches notifyFlightModeChange, which is what moves
            // lastFlightMode forward.
            if(!lastFlightMode.equals(flightMode)){
                notifyFlightModeChange(flightMode);
            }
        }
    }

    private void updateFlightControllerInfo(FlightControllerState state) {
        if (product instanceof Aircraft && ((Aircraft) product).getFlightController() != null) {
            numberOfSatellitesFromAircraft = state.getSatelliteCount();
            final LocationCoordinate3D aircraftLocation = state.getAircraftLocation();
            if(aircraftLocation != null) {
                currentLongitudeFromAircraft = aircraftLocation.getLongitude();
                currentLattitudeFromAircraft = aircraftLocation.getLatitude();
                // The first location after either reset becomes the origin for the
                // aircraftDisplacement value.
                if(!startingPositionSet) {
                    startingLongitudeFromAircraft = currentLongitudeFromAircraft;
                    startingLattitudeFromAircraft = currentLattitudeFromAircraft;
                    startingPositionSet = true;
                }
            }
        }
    }

    private void updateRemoteControllerInfo() {
        if (product instanceof Aircraft) {
            // Callbacks are registered only for a controller connected at refresh time; otherwise
            // the satellite count and battery level keep their reset values of zero.
            if (null != ((Aircraft) product).getRemoteController() && ((Aircraft) product).getRemoteController().isConnected()) {

                final RemoteController remoteController = ((Aircraft) product).getRemoteController();

                remoteController.setGPSDataCallback(new GPSData.Callback() {
                    @Override
                    public void onUpdate(@NonNull GPSData gpsData) {
                        if(gpsData != null) {
                            numberOfSatellitesFromRC = gpsData.getSatelliteCount();
                        }
                    }
                });

                // Every battery update refreshes the value and retries the start event, so a
                // takeoff waiting only on this reading is sent on the next update.
                remoteController.setChargeRemainingCallback(new ChargeRemaining.Callback() {
                    @Override
                    public void onUpdate(@NonNull ChargeRemaining chargeRemaining) {
                        rcBatteryLevel = chargeRemaining.getRemainingChargeInPercent();
                        flightStartPayLoad.put("remoteControllerBatteryLevel",rcBatteryLevel);
                        rcBatteryLevelReady = true;
                        checkAndSendFlightStartEvent(true);
                    }
                });
            }
        }
    }

    private void updateProductInfo() {
        // The aircraft's battery level, as its flight controller last reported it.
        if (product instanceof Aircraft) {
            productBatteryLevel = DataFlycGetPushSmartBattery.getInstance().getBattery();
        }
    }

    private void printFlightStartStats() {

    }

    /**
     * Order matters: the reset sets flightStartTime and empties the logs before the snapshot is
     * taken and before the first mode entry is timed against it.
     */
    private void startFlight() {
        resetFlightEndStats();
        collectFlightStartInstantData();
        checkAndSendFlightStartEvent(true);
        logFlightModeUsage(lastFlightMode);
    }

    private void collectFlightStartInstantData() {
        flightStartPayLoad.put("aircraftNumberOfGPSSatellites", numberOfSatellitesFromAircraft);
        flightStartPayLoad.put("remoteControllerNumberOfGPSSatellites", numberOfSatellitesFromRC);
        // Holds the category last set by notifyFlightModeChange, so it reflects the mode before
        // the takeoff sample, not the one in it.
        flightStartPayLoad.put("flightMode", flightType.ordinal());
        flightStartPayLoad.put("aircraftBatteryLevel", productBatteryLevel);
        flightStartInstantDataReady = true;
    }

    private void checkAndSendFlightStartEvent(boolean checkRCBatteryLevel) {
            // With true, both the RC reading and the snapshot are required; endFlight passes false
            // so a pending start event is still sent before the end event.
            if(checkRCBatteryLevel) {
                if (rcBatteryLevelReady && flightStartInstantDataReady) {
                    flightStartInstantDataReady = false;
                    DJIAnalyticsEngine.getInstance().track("FlightStart", "Flight",flightStartPayLoad);
                }
            }else if(flightStartInstantDataReady){
                flightStartInstantDataReady = false;
                DJIAnalyticsEngine.getInstance().track("FlightStart", "Flight",flightStartPayLoad);
            }
    }

    private FLIGHT_TYPE mapFlightControllerFlightModeToFlightStats(FlightMode flightControllerFlightMode) {
        if(flightControllerFlightMode == null) {
            return FLIGHT_TYPE.UNKNOWN;
        }

        // Only these modes map to AUTO or MISSION, every other non-null mode counts as MANUAL, and
        // CRASH is never returned here.
        switch(flightControllerFlightMode) {
            case AUTO_TAKEOFF :
            case GO_HOME:
            case AUTO_LANDING : return  FLIGHT_TYPE.AUTO;

            case GPS_FOLLOW_ME :
            case GPS_HOT_POINT :
            case GPS_WAYPOINT :
            case TAP_FLY :
            case ACTIVE_TRACK : return FLIGHT_TYPE.MISSION;

            default : return FLIGHT_TYPE.MANUAL;
        }
    }

    private void resetFlightStartStats() {

        rcBatteryLevelReady = false;
        numberOfSatellitesFromRC = 0;
        numberOfSatellitesFromAircraft = 0;

        flightType = FLIGHT_TYPE.UNKNOWN;
        startingLongitudeFromAircraft = 0;
        startingLattitudeFromAircraft = 0;
        currentLattitudeFromAircraft = 0;
        currentLongitudeFromAircraft = 0;
        productBatteryLevel = 0;
        rcBatteryLevel = 0;
        startingPositionSet = false;
    }

    /**
     * The timestamp is taken before collecting so totalFlightTime uses it; the end event is then
     * sent only if a go-home result is already ready.
     */
    private void endFlight() {
        checkAndSendFlightStartEvent(false);
        flightEndTime = System.currentTimeMillis();
        collectFlightEndInstantData();
        checkAndSendFlightEndEvent(true);
    }

    private void collectFlightEndInstantData() {
        // Whole seconds by integer division, for example 90500 ms gives 90.
        final long totalFlightTime = ((flightEndTime - flightStartTime)/ 1000);
        flightEndPayLoad.put("totalFlightTime",totalFlightTime);
        flightEndPayLoad.put("flightModes",flightModesLog);
        flightEndPayLoad.put("maximumAltitude",maxAltitude);
        flightEndPayLoad.put("minimumAltitude",minAltitude);
        flightEndPayLoad.put("averageAltitude",averageAltitude);
        flightEndPayLoad.put("maximumHorizontalPlanarVelocity", maxHorizontalVelocity);
        flightEndPayLoad.put("averageHorizontalPlanarVelocity",averageHorizontalVelocity);
        flightEndPayLoad.put("maximumVerticalVelocity",maxVerticalVelocity);
        flightEndPayLoad.put("disconnectsCount",disconnectsCount);
        flightEndPayLoad.put("disconnectDurations", flightDisconnectsLog);
        flightEndPayLoad.put("totalFlightDistance",totalFlightDistance);
        flightEndPayLoad.put("didLowBatteryWarningLevelsTrigger",didLowBatteryTrigger);
        flightEndPayLoad.put("didVeryLowBatteryWarningTrigger",didVeryLowBatteryTrigger);
        flightEndPayLoad.put("flightEndingType",flightType.ordinal());
        flightEndPayLoad.put("aircraftBatteryLevel", productBatteryLevel);
        flightEndPayLoad.put("remoteControllerBatteryLevel", rcBatteryLevel);
        // Straight-line distance between the first and latest aircraft fixes, unlike
        // totalFlightDistance, which sums speed over time along the path.
        flightEndPayLoad.put("aircraftDisplacement", LocationUtils.getDistanceInMeterFromTwoGPSLocations(startingLattitudeFromAircraft,startingLongitudeFromAircraft,currentLattitudeFromAircraft,currentLongitudeFromAircraft));
        flightEndInstantDataReady = true;
    }

    public void markProductDisconnect() {
        disconnectsCount++;
        lastDisconnectStartingTime = System.currentTimeMillis();
    }

    public void markProductConnect() {
        final long disconnectStartStatsTime;
        // Durations and offsets are whole seconds: with a flight start at 10000 ms, a disconnect
        // at 70000 ms and a reconnect at 82500 ms, the entry holds duration 12 and start time 60.
        // The start timestamp is not cleared here, so a second connect without a new disconnect
        // adds another entry from the same start.
        if(lastDisconnectStartingTime != 0) {
            final long disconnectDuration = ((System.currentTimeMillis() - lastDisconnectStartingTime) / 1000);
            disconnectStartStatsTime = ((lastDisconnectStartingTime - flightStartTime) / 1000);

            Map<String,Object> disconnectEvent = new HashMap<>();
            disconnectEvent.put("disconnectDuration",disconnectDuration);
            disconnectEvent.put("disconnectStartTime",disconnectStartStatsTime);
            flightDisconnectsLog.add(disconnectEvent);
        }
    }

    /**
     * The false path is used once a go-home failure is known, so the end event goes out without a
     * completed go-home.
     */
    private void checkAndSendFlightEndEvent(boolean requireGoHomeResult) {
        if(requireGoHomeResult) {
            if(flightEndInstantDataReady && isGoHomeSuccessfulReady){
                flightEndInstantDataReady = false;
                DJIAnalyticsEngine.getInstance().track("FlightEnd", "Flight",flightEndPayLoad);
            }
        }else if (flightEndInstantDataReady){
            flightEndInstantDataReady = false;
            DJIAnalyticsEngine.getInstance().track("FlightEnd", "Flight",flightEndPayLoad);
        }

    }

    private void printFlightEndStats() {

        final long totalFlightTime = ((flightEndTime - flightStartTime)/ 1000);
    }

    private void resetFlightEndStats() {
        stateCount = 0;
        // Extremes start at opposite limits so the first sample replaces them; Double.MIN_VALUE is
        // the smallest positive double, which any positive speed exceeds.
        maxAltitude = -Double.MAX_VALUE;
        minAltitude = Double.MAX_VALUE;
        maxHorizontalVelocity = Double.MIN_VALUE;
        maxVerticalVelocity = Double.MIN_VALUE;
        minVerticalVelocity = Double.MAX_VALUE;
        averageHorizontalVelocity = 0;
        averageAltitude = 0;
        disconnectsCount = 0;
        lastDisconnectStartingTime = 0;
        isGoHomeSuccessful = false;
        isShouldGoHomeTriggered = false;
        didLowBatteryTrigger = false;
        didVeryLowBatteryTrigger = false;
        isGoHomeSuccessfulReady = false;
        flightEndInstantDataReady = false;
        totalFlightDistance = 0;
        flightStartTime = System.currentTimeMillis();

        // Existing lists are cleared in place rather than replaced.
        if(flightModesLog == null) {
            flightModesLog = new ArrayList<>();
        }else {
            flightModesLog.clear();
        }

        if(flightDisconnectsLog == null) {
            flightDisconnectsLog = new ArrayList<>();
        }else {
            flightDisconnectsLog.clear();
        }
        startingPositionSet = false;
        totalFlightDistance = 0;
    }

    private void notifyFlightModeChange(FlightMode flightControllerFlightMode) {
        lastFlightMode = flightControllerFlightMode;
        final FLIGHT_TYPE mappedFlightType = mapFlightControllerFlightModeToFlightStats(flightControllerFlightMode);
        // Log entries are written per category change, not per mode: a switch from GPS_WAYPOINT to
        // GPS_HOT_POINT stays MISSION and adds nothing, though lastFlightMode still moves on.
        if(flightType != mappedFlightType) {
            flightType = mappedFlightType;
            logFlightModeUsage(flightControllerFlightMode);
        }
    }

    private void logFlightModeUsage(FlightMode flightControllerFlightMode) {
        Map<String,Object> flightModeEntry = new HashMap<>();
        flightModeEntry.put("flightModeType",flightControllerFlightMode.ordinal());
        // Seconds since flightStartTime as a fraction, for example 2500 ms after takeoff gives
        // 2.5.
        flightModeEntry.put("flightModeTimeActivated",(double)(System.currentTimeMillis() - flightStartTime)/1000);
        flightModesLog.add(flightModeEntry);
    }
}
