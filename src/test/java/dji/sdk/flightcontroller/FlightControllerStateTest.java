/*
 * Checks that the flight controller's reported state follows a simulated aircraft: the state
 * callback and getState, the sub-components each model has, and the AirSense callback for nearby
 * airplanes. Each test connects a platform through connect and sim, borrowed from
 * FlightControllerActionsTest, and then changes the simulator. It then polls with
 * TestAircraft.waitFor until the change is reported, because reports arrive asynchronously.
 * TestAircraft.flush is called where a later step must see an earlier simulator change first.
 * tearDown disconnects after every test, so the next one starts with no aircraft.
 */
package dji.sdk.flightcontroller;

import static dji.sdk.flightcontroller.FlightControllerActionsTest.connect;
import static dji.sdk.flightcontroller.FlightControllerActionsTest.sim;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import dji.common.flightcontroller.FlightControlState;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LandingGearMode;
import dji.common.flightcontroller.LandingGearState;
import dji.common.flightcontroller.adsb.AirSenseAirplaneState;
import dji.common.flightcontroller.adsb.AirSenseDirection;
import dji.common.flightcontroller.adsb.AirSenseSystemInformation;
import dji.common.flightcontroller.adsb.AirSenseWarningLevel;
import dji.sdk.flightcontroller.rtk.RTK;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import simulator.SimulatedFlightController;
import simulator.SimulatedRemoteController;
import simulator.TestAircraft;

@RunWith(RobolectricTestRunner.class)
public class FlightControllerStateTest {

    @After
    public void tearDown() {
        TestAircraft.disconnect();
    }

    @Test
    public void stateCallbackReportsTheAircraft() {
        FlightController fc = connect("P4P");
        SimulatedFlightController sim = sim();
        SimulatedRemoteController rc = TestAircraft.simulator().getPart("RemoteController", 0);
        // Mode 0 is set and flushed before the callback is installed, so the first reported flight
        // mode is P_GPS, the value asserted further down.
        rc.setControls("mode", 0);
        TestAircraft.flush();
        // The callback only stores the latest state, and the AtomicReference makes that write
        // visible to the polling lambdas on the test thread.
        AtomicReference<FlightControllerState> last = new AtomicReference<>();
        fc.setStateCallback(last::set);
        // Waiting for a first report means the callback is live before the simulator is changed.
        TestAircraft.waitFor(() -> last.get() != null);

        sim.setFlying(true);
        sim.setLocation(22.6, 114.1);
        sim.setAltitude(12.3);
        sim.setHeading(-123.5);
        sim.setVelocity(3, 0, 0);
        // Velocity is set last, so the wait on it is meant to cover the updates above. Every
        // assertion below then reads this one snapshot.
        TestAircraft.waitFor(() -> last.get().getVelocityX() == 3f);
        FlightControllerState state = last.get();
        assertEquals(22.6, state.getAircraftLocation().getLatitude(), 0.001);
        assertEquals(114.1, state.getAircraftLocation().getLongitude(), 1e-9);
        assertEquals(12.3f, state.getAircraftLocation().getAltitude(), 0.01f);
        assertEquals(-123.5, state.getAttitude().yaw, 1e-9);
        // A yaw of -123.5 is expected to come back as the whole-number head direction -123.
        assertEquals(-123, state.getAircraftHeadDirection());
        assertTrue(state.isFlying() && state.areMotorsOn());
        // The satellite count, home location and go-home height are not set here, so these checks
        // read the simulator's own state.
        assertEquals(18, state.getSatelliteCount());
        assertTrue(state.isHomeLocationSet());
        assertEquals(sim.getHomeLatitude(), state.getHomeLocation().getLatitude(), 1e-9);
        assertEquals(30, state.getGoHomeHeight());
        // GPS flight without vision positioning, then the same under remote-controller mode 2.
        assertEquals(FlightControlState.P_GPS.name(), state.getFlightModeString());
        // Here getState is polled directly rather than the callback's snapshot.
        rc.setControls("mode", 2);
        TestAircraft.waitFor(() -> FlightControlState.F_GPS.name().equals(fc.getState().getFlightModeString()));
        // Close to the ground the vision sensors position the aircraft.
        rc.setControls("mode", 0);
        // Flushing puts the controls back in mode 0 before the altitude drops, so the next mode
        // reported is P_OPTI and not an F mode.
        TestAircraft.flush();
        sim.setAltitude(3);
        TestAircraft.waitFor(() -> FlightControlState.P_OPTI.name().equals(fc.getState().getFlightModeString()));
        assertTrue(fc.getState().isVisionPositioningSensorBeingUsed());
    }

    @Test
    public void subComponentsFollowTheAircraft() {
        FlightController p4p = connect("P4P");
        // The P4P has a flight assistant but neither landing gear nor RTK, so those two getters
        // return null.
        assertNotNull(p4p.getFlightAssistant());
        assertNull(p4p.getLandingGear());
        assertNull(p4p.getRTK());
        sim().setHeading(45);
        sim().setCompassError(true);
        // Both compass values come from the simulator, so the wait needs the error flag and the
        // heading of 45 together.
        TestAircraft.waitFor(() -> p4p.getCompass().hasError() && p4p.getCompass().getHeading() == 45f);

        // Connecting another platform replaces the P4P, and sim() then returns the Inspire 2's
        // flight controller.
        FlightController inspire = connect("Inspire2");
        LandingGear gear = inspire.getLandingGear();
        TestAircraft.waitFor(() -> gear.getState() == LandingGearState.DEPLOYED);
        // On the ground the gear is protected, which reads as AUTO.
        assertEquals(LandingGearMode.AUTO, gear.getMode());
        sim().setFlying(true);
        // The retract is sent through the SDK cache as a flight-controller action with no
        // callback. The aircraft is set flying before it is sent.
        DJISDKCache.getInstance().performAction(KeyHelper.getFlightControllerKey("RetractLandingGear"), null);
        TestAircraft.waitFor(() -> gear.getState() == LandingGearState.RETRACTED);
        assertEquals(LandingGearMode.NORMAL, gear.getMode());
        sim().setFlying(false);
        // Setting the aircraft back on the ground is expected to bring the mode back to AUTO.
        TestAircraft.waitFor(() -> gear.getMode() == LandingGearMode.AUTO);

        FlightController m210 = connect("M210RTK");
        RTK rtk = m210.getRTK();
        assertNotNull(rtk);
        // Turning RTK support off makes getRTK return null. When support returns, getRTK gives a
        // new object, which assertNotSame checks against the one held before.
        sim().setRtkSupported(false);
        TestAircraft.waitFor(() -> m210.getRTK() == null);
        sim().setRtkSupported(true);
        TestAircraft.waitFor(() -> m210.getRTK() != null);
        assertNotSame(rtk, m210.getRTK());
    }

    @Test
    public void airSenseWarningsCarryTheDirection() {
        FlightController fc = connect("P4P");
        SimulatedFlightController sim = sim();
        AtomicReference<AirSenseSystemInformation> info = new AtomicReference<>();
        // Like the state callback, the AirSense callback only stores the latest report.
        fc.setASBInformationCallback(info::set);
        TestAircraft.waitFor(() -> info.get() != null);
        // With no airplanes added, the first report holds an empty array, not null.
        assertEquals(0, info.get().getAirplaneStates().length);

        // The aircraft sits 0.001 degree of latitude north of the airplane added next. That is
        // about 111 m, the distance asserted below.
        sim.setLocation(10.001, 20);
        sim.addAirSenseAirplane("ABC123", 10, 20, 90, 2);
        TestAircraft.waitFor(() -> info.get().getAirplaneStates().length == 1);
        AirSenseAirplaneState plane = info.get().getAirplaneStates()[0];
        assertEquals("ABC123", plane.getCode());
        assertEquals(AirSenseWarningLevel.LEVEL_2, info.get().getWarningLevel());
        // The offset, aircraft minus airplane, is +0.001 degree of latitude, and that is expected
        // to read as NORTH.
        assertEquals(AirSenseDirection.NORTH, plane.getRelativeDirection());
        assertEquals(111, plane.getDistance());

        // The longitude offset, aircraft minus airplane, points the other way.
        sim.clearAirSenseAirplanes();
        // Here aircraft minus airplane is -0.001 degree of longitude, expected as WEST.
        sim.addAirSenseAirplane("DEF456", 10.001, 20.001, 0, 1);
        TestAircraft.waitFor(() -> info.get().getAirplaneStates().length == 1
                && info.get().getAirplaneStates()[0].getRelativeDirection() == AirSenseDirection.WEST);
        // With no position fix, no direction.
        sim.setLocation(0, 0);
        sim.clearAirSenseAirplanes();
        sim.addAirSenseAirplane("GHI789", 10, 20, 0, 1);
        TestAircraft.waitFor(() -> info.get().getAirplaneStates().length == 1
                && "GHI789".equals(info.get().getAirplaneStates()[0].getCode()));
        assertEquals(AirSenseDirection.UNKNOWN, info.get().getAirplaneStates()[0].getRelativeDirection());
        // The direction is UNKNOWN, yet a distance is still reported.
        assertFalse(info.get().getAirplaneStates()[0].getDistance() == 0);
    }
}
