/*
 * Exercises flight controller commands against the simulated flight controller: take-off, landing
 * with confirmation, go-home, motors, cancels, course lock, IMU calibration, smart return to home,
 * battery faults and virtual stick. Each test connects a platform, sets conditions directly on the
 * SimulatedFlightController from sim(), calls the SDK method through call, which waits for its
 * callback, and then polls FlightControllerState or the DJISDKCache with waitFor until pushes show
 * the change. The helpers are static and package-visible, and FlightControllerSettingsTest reuses
 * connect. tearDown disconnects after each test.
 */
package dji.sdk.flightcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static simulator.TestAircraft.call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.FlightOrientationMode;
import dji.common.flightcontroller.GoHomeExecutionState;
import dji.common.flightcontroller.SmartRTHState;
import dji.common.flightcontroller.imu.IMUState;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import simulator.SimulatedFlightController;
import simulator.TestAircraft;
import simulator.TestAircraft.Result;

@RunWith(RobolectricTestRunner.class)
public class FlightControllerActionsTest {

    @After
    public void tearDown() {
        TestAircraft.disconnect();
    }

    static FlightController connect(String platform) {
        return TestAircraft.connect(platform).getFlightController();
    }

    static SimulatedFlightController sim() {
        return TestAircraft.simulator().getPart("FlightController", 0);
    }

    static Object key(String name) {
        // Reads the SDK cache rather than the state object, so a test can check that a value also
        // reached the key store.
        return DJISDKCache.getInstance().getAvailableValue(KeyHelper.getFlightControllerKey(name)).getData();
    }

    /**
     * The go-home state that the flight controller read from each flight-state push: it handles a
     * push before this later subscriber, on the aircraft's thread.
     */
    public static class GoHomeStates {
        final List<GoHomeExecutionState> seen = new CopyOnWriteArrayList<>();
        private final FlightController fc;

        GoHomeStates(FlightController fc) {
            this.fc = fc;
            // Registering in the constructor records only pushes after construction, and the
            // caller must unregister the object itself.
            EventBus.getDefault().register(this);
        }

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onEvent(DataOsdGetPushCommon push) {
            // One entry per push, repeats included, so the list shows how many pushes each state
            // lasted.
            seen.add(fc.getState().getGoHomeExecutionState());
        }
    }

    @Test
    public void takeOffThenLandWithConfirmation() {
        FlightController fc = connect("P4P");
        FlightControllerState state = fc.getState();
        // Set before take-off so the later landing stops and waits for confirmation.
        sim().setLandingConfirmationRequired(true);

        assertNull(call(fc::startTakeoff).error);
        TestAircraft.waitFor(() -> state.getFlightMode() == FlightMode.GPS_ATTI && state.isFlying());
        // The take-off ends at 1.2 m, checked within 0.01 m.
        assertEquals(1.2f, state.getAircraftLocation().getAltitude(), 0.01f);
        assertEquals(Boolean.TRUE, key("AreMotorsOn"));
        // A second take-off while flying, or a confirmation with no landing waiting, fails with
        // COMMON_EXECUTION_FAILED.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(fc::startTakeoff).error);
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(fc::confirmLanding).error);

        // The landing stops above the ground until confirmed.
        assertNull(call(fc::startLanding).error);
        // Polls the state object, which updates from pushes; the same flag is then checked through
        // the cache key.
        TestAircraft.waitFor(state::isLandingConfirmationNeeded);
        assertEquals(Boolean.TRUE, key("isLandingConfirmationNeeded"));
        assertTrue(state.isFlying());
        assertNull(call(fc::confirmLanding).error);
        TestAircraft.waitFor(() -> !state.areMotorsOn() && !state.isFlying());
        // After the confirmed landing the altitude is exactly 0.
        assertEquals(0f, state.getAircraftLocation().getAltitude(), 0f);
    }

    @Test
    public void goHomeClimbsFliesHomeAndLands() {
        FlightController fc = connect("P4P");
        SimulatedFlightController sim = sim();
        // Places the aircraft flying at 10 m, 0.001 degrees north of home, and raises the go-home
        // height to 25 m, so the climb phase shows up.
        sim.setFlying(true);
        sim.setAltitude(10);
        sim.setLocation(sim.getHomeLatitude() + 0.001, sim.getHomeLongitude());
        assertNull(call(r -> fc.setGoHomeHeightInMeters(25, r)).error);
        // Created after the setup calls, so only states from the go-home onward are collected.
        GoHomeStates states = new GoHomeStates(fc);
        List<GoHomeExecutionState> seen = states.seen;

        assertNull(call(fc::startGoHome).error);
        // Waits until at least one push came after COMPLETED, so the entry after it can be
        // checked.
        TestAircraft.waitFor(() -> seen.contains(GoHomeExecutionState.COMPLETED)
                && seen.indexOf(GoHomeExecutionState.COMPLETED) + 1 < seen.size());
        // Unregistered before the second run so its list stops growing.
        EventBus.getDefault().unregister(states);
        assertTrue(seen.contains(GoHomeExecutionState.GO_UP_TO_HEIGHT));
        assertTrue(seen.contains(GoHomeExecutionState.AUTO_FLY_TO_HOME_POINT));
        assertTrue(seen.contains(GoHomeExecutionState.GO_DOWN_TO_GROUND));
        assertFalse(fc.getState().areMotorsOn());
        // The landing happens at the home latitude, within 1e-9 degrees.
        assertEquals(sim.getHomeLatitude(), fc.getState().getAircraftLocation().getLatitude(), 1e-9);
        // COMPLETED lasts one push only.
        assertSame(GoHomeExecutionState.NOT_EXECUTING, seen.get(seen.indexOf(GoHomeExecutionState.COMPLETED) + 1));

        // Going home can be cancelled: the aircraft hovers where it is.
        sim.setFlying(true);
        // Placed farther out, 0.01 degrees north at 40 m, leaving the aircraft in GO_HOME long
        // enough to cancel.
        sim.setAltitude(40);
        sim.setLocation(sim.getHomeLatitude() + 0.01, sim.getHomeLongitude());
        assertNull(call(fc::startGoHome).error);
        TestAircraft.waitFor(() -> fc.getState().getFlightMode() == FlightMode.GO_HOME);
        assertTrue(fc.getState().isGoingHome());
        assertNull(call(fc::cancelGoHome).error);
        TestAircraft.waitFor(() -> fc.getState().getFlightMode() == FlightMode.GPS_ATTI);
        assertTrue(fc.getState().isFlying());
        // A second cancel with no go-home running fails.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(fc::cancelGoHome).error);
    }

    @Test
    public void motorsCancelsAndCourseLock() {
        FlightController fc = connect("P4P");
        // Turning motors off while off fails, as does turning them on twice; take-off with motors
        // already spinning fails too.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(fc::turnOffMotors).error);
        assertNull(call(fc::turnOnMotors).error);
        TestAircraft.waitFor(() -> fc.getState().areMotorsOn());
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(fc::turnOnMotors).error);
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(fc::startTakeoff).error);
        assertNull(call(fc::turnOffMotors).error);
        TestAircraft.waitFor(() -> !fc.getState().areMotorsOn());

        // Cancelling with no take-off running fails.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(fc::cancelTakeoff).error);
        // The cancel reaches the aircraft right behind the take-off.
        Result<Void> takeOff = new Result<>();
        Result<Void> cancel = new Result<>();
        // Both calls are issued without waiting between them; both succeed, and the aircraft still
        // ends up flying in GPS_ATTI.
        fc.startTakeoff(takeOff);
        fc.cancelTakeoff(cancel);
        assertNull(takeOff.await().error);
        assertNull(cancel.await().error);
        TestAircraft.waitFor(() -> fc.getState().getFlightMode() == FlightMode.GPS_ATTI);
        assertTrue(fc.getState().isFlying());

        // At 20 m the landing has room to be cancelled; afterwards the aircraft hovers in GPS_ATTI
        // with positive altitude.
        sim().setAltitude(20);
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(fc::cancelLanding).error);
        Result<Void> land = new Result<>();
        // startLanding is not awaited before cancelLanding, so the cancel meets the landing in
        // progress.
        fc.startLanding(land);
        assertNull(call(fc::cancelLanding).error);
        assertNull(land.await().error);
        TestAircraft.waitFor(() -> fc.getState().getFlightMode() == FlightMode.GPS_ATTI);
        assertTrue(fc.getState().getAircraftLocation().getAltitude() > 0);

        assertNull(call(fc::lockCourseUsingCurrentHeading).error);
        assertNull(call(r -> fc.setFlightOrientationMode(FlightOrientationMode.COURSE_LOCK, r)).error);
        // The orientation mode reaches the pushed state only after a wait.
        TestAircraft.waitFor(() -> fc.getState().getOrientationMode() == FlightOrientationMode.COURSE_LOCK);
    }

    @Test
    public void imuCalibrationReportsEachImuThenTheWhole() {
        FlightController fc = connect("P4P");
        List<IMUState> states = new CopyOnWriteArrayList<>();
        // Setting the callback delivers the current state at once: entries 0 and 1 for the two
        // IMUs, then an index -1 entry for the whole.
        fc.setIMUStateCallback(states::add);
        // The current state comes at once: two IMUs, then the whole.
        assertEquals(3, states.size());
        assertEquals(0, states.get(0).getIndex());
        assertEquals(-1, states.get(2).getIndex());

        // Index 2 is past the P4P's two IMUs, giving COMMON_PARAM_INVALID.
        assertSame(DJIError.COMMON_PARAM_INVALID, call(r -> fc.startIMUCalibration(2, r)).error);
        assertNull(call(r -> fc.startIMUCalibration(1, r)).error);
        // Waits until the newest entry is the whole, reporting SUCCESSFUL.
        TestAircraft.waitFor(() -> states.get(states.size() - 1).getIndex() == -1
                && states.get(states.size() - 1).getCalibrationState() == IMUState.CalibrationState.SUCCESSFUL);
        IMUState[] all = states.toArray(new IMUState[0]);
        // The last three entries form the final report: the first stays NONE, the second shows
        // SUCCESSFUL and the whole reports progress 100.
        IMUState[] last = Arrays.copyOfRange(all, all.length - 3, all.length);
        assertEquals(IMUState.CalibrationState.NONE, last[0].getCalibrationState());
        assertEquals(IMUState.CalibrationState.SUCCESSFUL, last[1].getCalibrationState());
        assertEquals(100, last[2].getCalibrationProgress());

        // With the callback cleared, later calibration adds no states, and the counts still match
        // after a flush.
        fc.setIMUStateCallback(null);
        int count = states.size();
        assertNull(call(fc::turnOnMotors).error);
        // Calibration is refused while motors are on.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(fc::startIMUCalibration).error);
        assertNull(call(fc::turnOffMotors).error);
        assertNull(call(fc::startIMUCalibration).error);
        TestAircraft.flush();
        assertEquals(count, states.size());
    }

    @Test
    public void smartReturnToHomeIsConfirmed() {
        FlightController fc = connect("P4P");
        SimulatedFlightController sim = sim();
        // Confirming with no smart RTH request pending fails.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(r -> fc.confirmSmartReturnToHomeRequest(true, r)).error);
        sim.setFlying(true);
        sim.setAltitude(30);
        sim.setLocation(sim.getHomeLatitude() + 0.01, sim.getHomeLongitude());
        // Flying 0.01 degrees from home at 30 m with 8% battery starts a smart RTH countdown and
        // also sets the serious low battery flag.
        sim.setBatteryPercent(8);
        TestAircraft.waitFor(() -> fc.getState().getGoHomeAssessment().getSmartRTHState() == SmartRTHState.COUNTING_DOWN);
        assertTrue(fc.getState().getGoHomeAssessment().getSmartRTHCountdown() > 0);
        assertTrue(fc.getState().isLowerThanSeriousBatteryWarningThreshold());

        // Confirming during the countdown sends the aircraft home and marks the request EXECUTED.
        assertNull(call(r -> fc.confirmSmartReturnToHomeRequest(true, r)).error);
        TestAircraft.waitFor(() -> fc.getState().getFlightMode() == FlightMode.GO_HOME);
        assertEquals(SmartRTHState.EXECUTED, fc.getState().getGoHomeAssessment().getSmartRTHState());
    }

    @Test
    public void abnormalBatteryInTheAirSendsTheAircraftHome() {
        connect("P4P");
        SimulatedFlightController sim = sim();
        // On the ground only the status is sent.
        sim.setBatteryErrorStatus(4);
        // Reads the simulated aircraft's own flags, not the SDK state; on the ground the fault
        // does not start go-home.
        TestAircraft.waitFor(() -> !sim.isBatteryStatusNormal());
        assertFalse(sim.isGoingHome());
        sim.setBatteryErrorStatus(0);
        TestAircraft.waitFor(sim::isBatteryStatusNormal);

        sim.setFlying(true);
        sim.setAltitude(20);
        sim.setLocation(sim.getHomeLatitude() + 0.01, sim.getHomeLongitude());
        // The same status while flying starts go-home.
        sim.setBatteryErrorStatus(4);
        TestAircraft.waitFor(() -> sim.isGoingHome() && !sim.isBatteryStatusNormal());
    }

    @Test
    public void virtualStickMovesTheAircraftWhileEnabled() {
        FlightController fc = connect("P4P");
        SimulatedFlightController sim = sim();
        // Available only while a mission's progress pushes keep coming.
        assertFalse(fc.isVirtualStickControlModeAvailable());
        sim.setWaypointMissionInfoReporting(true);
        TestAircraft.waitFor(fc::isVirtualStickControlModeAvailable);
        // Switching the flight state to GPS_HotPoint makes virtual stick unavailable even while
        // mission pushes continue.
        sim.setFlycState(DataOsdGetPushCommon.FLYC_STATE.GPS_HotPoint);
        TestAircraft.flush();
        assertFalse(fc.isVirtualStickControlModeAvailable());
        sim.setWaypointMissionInfoReporting(false);

        sim.setFlying(true);
        // With yaw in ANGLE mode the third value is a heading, so the aircraft turns to yaw 90 and
        // climbs above 2 m.
        FlightControlData data = new FlightControlData(0, 0, 90, 2);
        fc.setYawControlMode(YawControlMode.ANGLE);
        // Sending data before virtual stick is enabled fails.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(r -> fc.sendVirtualStickFlightControlData(data, r)).error);
        assertNull(call(r -> fc.setVirtualStickModeEnabled(true, r)).error);
        assertEquals(Boolean.TRUE, TestAircraft.<Boolean>call(fc::getVirtualStickModeEnabled).value);
        // Enabling switches the flight mode to JOYSTICK; disabling brings back GPS_ATTI.
        TestAircraft.waitFor(() -> fc.getState().getFlightMode() == FlightMode.JOYSTICK);
        assertNull(call(r -> fc.sendVirtualStickFlightControlData(data, r)).error);
        TestAircraft.waitFor(() -> fc.getState().getAttitude().yaw == 90 && fc.getState().getAircraftLocation().getAltitude() > 2);

        assertNull(call(r -> fc.setVirtualStickModeEnabled(false, r)).error);
        TestAircraft.waitFor(() -> fc.getState().getFlightMode() == FlightMode.GPS_ATTI);
        assertNotNull(fc.getState().getAttitude());
    }
}
