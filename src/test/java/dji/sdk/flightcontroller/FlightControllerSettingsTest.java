/*
 * Checks flight controller settings, capabilities, onboard IO, onboard SDK data and gimbal
 * behaviour against the simulator, reusing connect from FlightControllerActionsTest. Setters are
 * called through call and read back through get, so each check is a set followed by a read from
 * the aircraft. Calling connect again inside a test switches to another platform, letting one test
 * compare a P4P with an M210. The last test advances the Robolectric main looper by hand to show a
 * three-second timeout.
 */
package dji.sdk.flightcontroller;

import static dji.sdk.flightcontroller.FlightControllerActionsTest.connect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static simulator.TestAircraft.call;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import dji.common.error.DJIError;
import dji.common.error.DJIFlightControllerError;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.ControlGimbalBehavior;
import dji.common.flightcontroller.ControlMode;
import dji.common.flightcontroller.IOMode;
import dji.common.flightcontroller.IOStateOnBoard;
import dji.common.flightcontroller.RemoteControllerFlightMode;
import dji.common.model.LocationCoordinate2D;
import simulator.TestAircraft;
import simulator.TestAircraft.Result;

@RunWith(RobolectricTestRunner.class)
public class FlightControllerSettingsTest {

    @After
    public void tearDown() {
        TestAircraft.disconnect();
    }

    /**
     * Wraps call for getters: asserts that no error came back, then returns the value, so a failed
     * get stops the test right here.
     */
    private static <T> T get(java.util.function.Consumer<Result<T>> getter) {
        Result<T> result = call(getter);
        assertNull(result.error);
        return result.value;
    }

    @Test
    public void settingsAreKeptByTheAircraft() {
        FlightController fc = connect("P4P");
        assertNull(call(r -> fc.setGoHomeHeightInMeters(60, r)).error);
        assertEquals(Integer.valueOf(60), get(fc::getGoHomeHeightInMeters));
        // 10 m is refused with COMMON_PARAM_INVALID and leaves 60 in place, which the pushed state
        // then shows.
        assertSame(DJIError.COMMON_PARAM_INVALID, call(r -> fc.setGoHomeHeightInMeters(10, r)).error);
        TestAircraft.waitFor(() -> fc.getState().getGoHomeHeight() == 60);

        LocationCoordinate2D home = new LocationCoordinate2D(22.55, 113.95);
        assertNull(call(r -> fc.setHomeLocation(home, r)).error);
        assertEquals(home, get(fc::getHomeLocation));
        TestAircraft.waitFor(() -> fc.getState().isHomeLocationSet() && home.equals(fc.getState().getHomeLocation()));
        // Latitude 91 is out of range and is refused as a bad parameter.
        assertSame(DJIError.COMMON_PARAM_INVALID, call(r -> fc.setHomeLocation(new LocationCoordinate2D(91, 0), r)).error);

        // The serious threshold stays below the low one.
        assertNull(call(r -> fc.setLowBatteryWarningThreshold(40, r)).error);
        assertNull(call(r -> fc.setSeriousLowBatteryWarningThreshold(20, r)).error);
        assertEquals(Integer.valueOf(40), get(fc::getLowBatteryWarningThreshold));
        assertEquals(Integer.valueOf(20), get(fc::getSeriousLowBatteryWarningThreshold));
        // A serious threshold of 40 equals the low threshold of 40, so it is refused.
        assertSame(DJIError.COMMON_PARAM_INVALID, call(r -> fc.setSeriousLowBatteryWarningThreshold(40, r)).error);

        assertNull(call(r -> fc.setNoviceModeEnabled(true, r)).error);
        assertEquals(true, get(fc::getNoviceModeEnabled));
        assertNull(call(r -> fc.setConnectionFailSafeBehavior(ConnectionFailSafeBehavior.HOVER, r)).error);
        assertEquals(ConnectionFailSafeBehavior.HOVER, get(fc::getConnectionFailSafeBehavior));

        assertNotNull(get(fc::getSerialNumber));
        assertNotNull(get(fc::getFirmwareVersion));
        // The P4P maps its switch positions to P, S and A in that order.
        assertArrayEquals(new RemoteControllerFlightMode[]{RemoteControllerFlightMode.P, RemoteControllerFlightMode.S,
                RemoteControllerFlightMode.A}, get(fc::getRCSwitchFlightModeMapping));
        // Control mode is unsupported on the P4P for set and get alike.
        assertSame(DJIError.COMMON_UNSUPPORTED, call(r -> fc.setControlMode(ControlMode.SMART, r)).error);
        assertSame(DJIError.COMMON_UNSUPPORTED, TestAircraft.<ControlMode>call(fc::getControlMode).error);
    }

    @Test
    public void tripodModeIsDisabledOnlyWhileOn() {
        FlightController fc = connect("P4P");
        // Turning tripod mode off while it is off fails with INVALID_PARAMETER, a
        // DJIFlightControllerError rather than a common error.
        assertSame(DJIFlightControllerError.INVALID_PARAMETER, call(r -> fc.setTripodModeEnabled(false, r)).error);
        assertNull(call(r -> fc.setTripodModeEnabled(true, r)).error);
        assertEquals(true, get(fc::getTripodModeEnabled));
        assertNull(call(r -> fc.setTripodModeEnabled(false, r)).error);
        assertEquals(false, get(fc::getTripodModeEnabled));

        // The M210 does not support tripod mode at all, in either direction.
        FlightController m210 = connect("M210");
        assertSame(DJIError.COMMON_UNSUPPORTED, call(r -> m210.setTripodModeEnabled(true, r)).error);
        assertSame(DJIError.COMMON_UNSUPPORTED, call(r -> m210.setTripodModeEnabled(false, r)).error);
    }

    @Test
    public void capabilitiesFollowTheAircraft() {
        FlightController p4p = connect("P4P");
        assertTrue(p4p.isConnected());
        assertFalse(p4p.isOnboardSDKDeviceAvailable());
        assertFalse(p4p.isLandingGearMovable());
        assertFalse(p4p.isRTKSupported());
        assertTrue(p4p.isFlightAssistantSupported());
        assertEquals(2, p4p.getIMUCount());

        // M210RTK, unlike the P4P, has an onboard SDK device and RTK; neither has movable landing
        // gear.
        FlightController m210 = connect("M210RTK");
        assertTrue(m210.isOnboardSDKDeviceAvailable());
        assertTrue(m210.isRTKSupported());
        assertFalse(m210.isLandingGearMovable());
    }

    @Test
    public void onboardIoIsCheckedThenKept() {
        FlightController fc = connect("M210");
        IOStateOnBoard pwm = new IOStateOnBoard(IOMode.PWM, 500);
        // Port 5, a null state, a PWM duty of 1001 and port -1 are all rejected as bad parameters,
        // while duty 500 is accepted later.
        assertSame(DJIFlightControllerError.INVALID_PARAMETER, call(r -> fc.initOnBoardIO(5, pwm, r)).error);
        assertSame(DJIFlightControllerError.INVALID_PARAMETER, call(r -> fc.initOnBoardIO(1, null, r)).error);
        assertSame(DJIFlightControllerError.INVALID_PARAMETER,
                call(r -> fc.setOnBoardIO(1, new IOStateOnBoard(IOMode.PWM, 1001), r)).error);
        assertSame(DJIFlightControllerError.INVALID_PARAMETER, TestAircraft.<IOStateOnBoard>call(r -> fc.getOnBoardIO(-1, r)).error);
        // A port is set only once initialised; a GPIO port takes any duty value.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(r -> fc.setOnBoardIO(3, pwm, r)).error);
        // Initialising port 3 with PWM allows the set, which switches the port to GPIO output, as
        // read back.
        assertNull(call(r -> fc.initOnBoardIO(3, pwm, r)).error);
        assertNull(call(r -> fc.setOnBoardIO(3, new IOStateOnBoard(IOMode.GPIO_OUTPUT, 5000), r)).error);
        assertEquals(IOMode.GPIO_OUTPUT, FlightControllerSettingsTest.<IOStateOnBoard>get(r -> fc.getOnBoardIO(3, r)).getIoMode());
    }

    @Test
    public void onboardDeviceAnswersTheDataSent() {
        FlightController fc = connect("M210");
        AtomicReference<byte[]> received = new AtomicReference<>();
        // The callback receives the bytes that come back from the onboard device, equal to those
        // sent.
        fc.setOnboardSDKDeviceDataCallback(received::set);
        assertNull(call(r -> fc.sendDataToOnboardSDKDevice(new byte[]{1, 2, 3}, r)).error);
        TestAircraft.waitFor(() -> received.get() != null);
        assertArrayEquals(new byte[]{1, 2, 3}, received.get());

        FlightController p4p = connect("P4P");
        // The P4P has no onboard SDK device, so sending is unsupported.
        assertSame(DJIError.COMMON_UNSUPPORTED, call(r -> p4p.sendDataToOnboardSDKDevice(new byte[]{1}, r)).error);
    }

    @Test
    public void gimbalBehaviourWaitsForTheAircraftsConfirmation() {
        FlightController fc = connect("M210");
        assertSame(DJIFlightControllerError.INVALID_PARAMETER, call(r -> fc.setControlGimbalBehavior(ControlGimbalBehavior.UNKNOWN, r)).error);
        assertNull(call(r -> fc.setControlGimbalBehavior(ControlGimbalBehavior.ONLY_RIGHT_MOVE, r)).error);
        AtomicReference<ControlGimbalBehavior> behavior = new AtomicReference<>();
        // An anonymous Result that keeps the value from onSuccess; it is read at once without
        // await, so the getter has already answered.
        fc.getControlGimbalBehavior(new Result<ControlGimbalBehavior>() {
            @Override
            public void onSuccess(ControlGimbalBehavior value) {
                behavior.set(value);
            }
        });
        assertEquals(ControlGimbalBehavior.ONLY_RIGHT_MOVE, behavior.get());

        // An aircraft with one gimbal never confirms: the call times out after 3 s.
        FlightController p4p = connect("P4P");
        // The get on the P4P fails at once with COMMON_UNDEFINED.
        assertSame(DJIError.COMMON_UNDEFINED, TestAircraft.<ControlGimbalBehavior>call(p4p::getControlGimbalBehavior).error);
        Result<Void> result = new Result<>();
        p4p.setControlGimbalBehavior(ControlGimbalBehavior.BOTH_MOVE, result);
        TestAircraft.flush();
        // After 2900 ms of looper time the set has still not answered; 100 ms more reaches the 3 s
        // limit and brings COMMON_TIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        TestAircraft.flush();
        // calls counts callback invocations and is still zero here.
        assertEquals(0, result.calls);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(DJIError.COMMON_TIMEOUT, result.await().error);
    }
}
