/*
 * Tests the hotpoint operator, taken from the shared MissionControl, on a simulated aircraft. It
 * covers the radius-dependent angular velocity limit and refusal on an unsupported product. It
 * also covers a full orbit that is paused, resumed, changed in radius, speed and heading, read
 * back and stopped. A listener records radii and state transitions and releases latches on start
 * and finish. Because the operator outlives each test, tearDown removes the listener before
 * disconnecting, or later tests would also record into this instance's lists.
 */
package dji.sdk.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static dji.sdk.mission.FollowMeMissionTest.call;
import static dji.sdk.mission.FollowMeMissionTest.location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import dji.common.error.DJIError;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.hotpoint.HotpointHeading;
import dji.common.mission.hotpoint.HotpointMission;
import dji.common.mission.hotpoint.HotpointMissionEvent;
import dji.common.mission.hotpoint.HotpointMissionState;
import dji.common.mission.hotpoint.HotpointStartPoint;
import dji.common.model.LocationCoordinate2D;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.mission.hotpoint.HotpointMissionOperator;
import dji.sdk.mission.hotpoint.HotpointMissionOperatorListener;
import dji.sdk.products.Aircraft;
import simulator.SimulatedFlightController;
import simulator.TestAircraft;

@RunWith(RobolectricTestRunner.class)
public class HotpointMissionTest {

    private final HotpointMissionOperator operator = MissionControl.getInstance().getHotpointMissionOperator();
    private final List<Float> radii = new CopyOnWriteArrayList<>();
    private final List<String> moves = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile DJIError finishError;
    private final HotpointMissionOperatorListener listener = new HotpointMissionOperatorListener() {
        public void onExecutionUpdate(HotpointMissionEvent event) {
            radii.add(event.getRadius());
            moves.add(event.getPreviousState() + ">" + event.getCurrentState());
        }

        public void onExecutionStart() {
            started.countDown();
        }

        public void onExecutionFinish(DJIError error) {
            finishError = error;
            finished.countDown();
        }
    };

    @After
    public void tearDown() {
        operator.removeListener(listener);
        TestAircraft.disconnect();
    }

    private float lastRadius() {
        // Returns 0 before any update, so a wait for a radius near 20 or 30 cannot pass before the
        // first event.
        return radii.isEmpty() ? 0 : radii.get(radii.size() - 1);
    }

    /** A mission about a point 20 m south of the aircraft, starting where the aircraft is. */
    static HotpointMission missionAround(SimulatedFlightController sim, double radius) {
        // Subtracting 20/111320 degrees of latitude puts the hotpoint about 20 m south, so a
        // radius of 20 matches the aircraft's distance and 3 is refused as too close.
        return new HotpointMission(new LocationCoordinate2D(sim.getLatitude() - 20 / 111320.0, sim.getLongitude()),
                10, radius, 10, true, HotpointStartPoint.NEAREST, HotpointHeading.CONTROLLED_BY_REMOTE_CONTROLLER);
    }

    @Test
    public void theAngularVelocityLimitFollowsTheRadius() {
        TestAircraft.connect("P4P");
        // The limit falls as the radius grows: 27.4 at 10 m, 5.7 at 100 m, and 0 at 501 m.
        assertEquals(5.7, HotpointMissionOperator.maxAngularVelocityForRadius(100), 1e-9);
        assertEquals(27.4, HotpointMissionOperator.maxAngularVelocityForRadius(10), 1e-9);
        assertEquals(0, HotpointMissionOperator.maxAngularVelocityForRadius(501), 0);
    }

    @Test
    public void hotpointIsRefusedOnAnOsmo() {
        TestAircraft.connectProduct("OSMO", null, null);
        HotpointMission mission = new HotpointMission(new LocationCoordinate2D(22.5, 113.9), 10, 20, 10, true,
                HotpointStartPoint.NEAREST, HotpointHeading.CONTROLLED_BY_REMOTE_CONTROLLER);
        assertSame(DJIError.COMMON_UNSUPPORTED, call(cb -> operator.startMission(mission, cb)));
    }

    @Test
    public void aHotpointMissionOrbitsPausesResumesChangesAndStops() {
        Aircraft aircraft = TestAircraft.connect("P4P");
        operator.addListener(listener);
        SimulatedFlightController sim = TestAircraft.simulator().getPart("FlightController", 0);
        // Reuses the follow-me helper so that the aircraft is airborne before the mission starts.
        FollowMeMissionTest.takeOff(aircraft);
        final HotpointMission mission = missionAround(sim, 20);
        HotpointMission tooClose = missionAround(sim, 3);
        assertSame(DJIError.COMMON_PARAM_INVALID, call(cb -> operator.startMission(tooClose, cb)));

        assertNull(call(cb -> operator.startMission(mission, cb)));
        TestAircraft.await(started);
        // The start event alone is not enough: the reported radius must be within 0.1 of 20 and
        // the aircraft above 9.99 m.
        TestAircraft.waitFor(() -> Math.abs(lastRadius() - 20) < 0.1 && location().getAltitude() > 9.99);
        assertSame(HotpointMissionState.EXECUTING, operator.getCurrentState());

        assertNull(call(operator::pause));
        TestAircraft.waitFor(() -> operator.getCurrentState() == HotpointMissionState.EXECUTION_PAUSED);
        // The first recorded transition is the start, even though the pause has since happened.
        assertEquals(HotpointMissionState.READY_TO_EXECUTE + ">" + HotpointMissionState.EXECUTING, moves.get(0));
        TestAircraft.waitFor(() -> moves.contains(HotpointMissionState.EXECUTING + ">" + HotpointMissionState.EXECUTION_PAUSED));
        LocationCoordinate3D paused = location();
        TestAircraft.flush();
        // An unchanged location after flushing pending work shows that the paused aircraft holds
        // still.
        assertEquals(paused, location());
        assertNull(call(operator::resume));
        TestAircraft.waitFor(() -> operator.getCurrentState() == HotpointMissionState.EXECUTING);
        TestAircraft.waitFor(() -> !paused.equals(location()));

        // 600 m is refused; 30 m is accepted, and later events report the new radius.
        assertSame(DJIError.COMMON_PARAM_INVALID, call(cb -> operator.setRadius(600, cb)));
        assertNull(call(cb -> operator.setRadius(30, cb)));
        TestAircraft.waitFor(() -> Math.abs(lastRadius() - 30) < 0.1);
        // One above the limit for the new 30 m radius, so the speed check uses the current radius,
        // not the starting one.
        float tooFast = (float) HotpointMissionOperator.maxAngularVelocityForRadius(30) + 1;
        assertSame(DJIError.COMMON_PARAM_INVALID, call(cb -> operator.setAngularVelocity(tooFast, cb)));
        assertNull(call(cb -> operator.setAngularVelocity(5, cb)));

        // The pilot turns the aircraft; resetting the heading turns it back.
        final float heading = (Float) KeyManager.getInstance().getValue(FlightControllerKey.create("CompassHeading"));
        // Turns the simulated aircraft 90 degrees, as a pilot would, and the next line checks that
        // the compass heading moved by more than 1 degree.
        sim.setHeading(heading + 90);
        assertNotEquals(heading, (Float) KeyManager.getInstance().getValue(FlightControllerKey.create("CompassHeading")), 1);
        assertNull(call(operator::resetHeading));
        // resetHeading must bring the compass heading back to within 0.01 of its value before the
        // turn.
        TestAircraft.waitFor(() -> Math.abs(heading - (Float) KeyManager.getInstance().getValue(FlightControllerKey.create("CompassHeading"))) < 0.01);

        HotpointMission executing = new HotpointMission();
        // Fills the given empty mission; it must carry the changed radius of 30 and speed of 5 but
        // the original hotpoint.
        assertNull(call(cb -> operator.getExecutingMission(executing, cb)));
        assertEquals(30, executing.getRadius(), 1e-6);
        assertEquals(5, executing.getAngularVelocity(), 1e-6);
        assertEquals(mission.getHotpoint(), executing.getHotpoint());

        assertNull(call(operator::stop));
        TestAircraft.await(finished);
        assertNull(finishError);
        // The operator returns to ready only after the finish callback, so the state is polled.
        TestAircraft.waitFor(() -> operator.getCurrentState() == HotpointMissionState.READY_TO_EXECUTE);
    }
}
