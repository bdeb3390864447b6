/*
 * Drives a FollowMeMissionOperator on a simulated aircraft. Invalid missions and a grounded
 * aircraft must be refused. An airborne start must fly to the target, then to an updated target at
 * the mission's altitude, and stopping must return the operator to ready. A listener records each
 * update's distance and state transition, counts starts and releases latches on start and finish.
 * tearDown destroys the operator and disconnects, so each test starts without a product. The
 * static helpers call, takeOff and location are reused by the hotpoint and timeline tests.
 */
package dji.sdk.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import dji.common.error.DJIError;
import dji.common.error.DJIMissionError;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.followme.FollowMeMission;
import dji.common.mission.followme.FollowMeMissionEvent;
import dji.common.mission.followme.FollowMeMissionState;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.mission.followme.FollowMeMissionOperator;
import dji.sdk.mission.followme.FollowMeMissionOperatorListener;
import dji.sdk.products.Aircraft;
import simulator.SimulatedFlightController;
import simulator.TestAircraft;

import static dji.common.mission.followme.FollowMeHeading.TOWARD_FOLLOW_POSITION;

@RunWith(RobolectricTestRunner.class)
public class FollowMeMissionTest {

    /**
     * Converts metres north into degrees of latitude: 20 m becomes about 0.00018 degrees.
     */
    static final double DEGREES_PER_METER = 1 / 111320.0;

    private final FollowMeMissionOperator operator = new FollowMeMissionOperator();
    /**
     * The listener's records are copy-on-write, atomic or volatile because listener calls write
     * them while the test thread polls them.
     */
    private final List<Float> distances = new CopyOnWriteArrayList<>();
    private final List<String> moves = new CopyOnWriteArrayList<>();
    private final AtomicInteger starts = new AtomicInteger();
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch finished = new CountDownLatch(1);
    private volatile DJIError finishError;
    private final FollowMeMissionOperatorListener listener = new FollowMeMissionOperatorListener() {
        public void onExecutionUpdate(FollowMeMissionEvent event) {
            distances.add(event.getDistanceToTarget());
            moves.add(event.getPreviousState() + ">" + event.getCurrentState());
        }

        public void onExecutionStart() {
            starts.incrementAndGet();
            started.countDown();
        }

        public void onExecutionFinish(DJIError error) {
            finishError = error;
            finished.countDown();
        }
    };

    @After
    public void tearDown() {
        operator.destroy();
        TestAircraft.disconnect();
    }

    private Aircraft connect(String platform) {
        Aircraft aircraft = TestAircraft.connect(platform);
        // The listener is registered on this test's own operator, which tearDown destroys.
        operator.addListener(listener);
        return aircraft;
    }

    static DJIError call(Consumer<CommonCallbacks.CompletionCallback> operation) {
        // Adapts a completion-callback operation to TestAircraft.call and keeps only the error, so
        // null means success.
        return TestAircraft.call(operation::accept).error;
    }

    /** Takes off and waits until the aircraft hovers at its take-off height. */
    static void takeOff(Aircraft aircraft) {
        assertNull(call(aircraft.getFlightController()::startTakeoff));
        // Judges take-off by the reported altitude rather than by the callback, so callers
        // continue only once the aircraft has climbed to at least 1.19 m.
        TestAircraft.waitFor(() -> location().getAltitude() >= 1.19);
    }

    static LocationCoordinate3D location() {
        // Reads the latest aircraft location through KeyManager rather than from the simulator.
        return (LocationCoordinate3D) KeyManager.getInstance().getValue(FlightControllerKey.create("AircraftLocation"));
    }

    private float lastDistance() {
        // NaN before any update makes every comparison false, so a wait on the last distance
        // cannot pass before the first event.
        return distances.isEmpty() ? Float.NaN : distances.get(distances.size() - 1);
    }

    @Test
    public void followMeStartsAtItsHeightFollowsTheTargetAndStops() {
        Aircraft aircraft = connect("P4P");
        // Added again, it still hears each event once.
        operator.addListener(listener);
        SimulatedFlightController sim = TestAircraft.simulator().getPart("FlightController", 0);
        double latitude = sim.getLatitude();
        double longitude = sim.getLongitude();
        // Both missions are refused as invalid: one has a null heading, the other a latitude of
        // 91, beyond the ±90 range.
        assertSame(DJIError.COMMON_PARAM_INVALID, call(cb -> operator.startMission(new FollowMeMission(null, latitude, longitude, 10), cb)));
        assertSame(DJIError.COMMON_PARAM_INVALID, call(cb -> operator.startMission(new FollowMeMission(TOWARD_FOLLOW_POSITION, 91, longitude, 10), cb)));
        // Navigation mode goes on, but the aircraft on the ground refuses.
        assertSame(DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR,
                call(cb -> operator.startMission(new FollowMeMission(TOWARD_FOLLOW_POSITION, latitude, longitude, 10), cb)));
        // The grounded refusal leaves the operator ready, not NOT_READY, so a later start can go
        // through.
        assertSame(FollowMeMissionState.READY_TO_EXECUTE, operator.getCurrentState());

        takeOff(aircraft);
        // The target is 20 m north, so the first update reports a distance within 1 m of 20.
        FollowMeMission mission = new FollowMeMission(TOWARD_FOLLOW_POSITION, latitude + 20 * DEGREES_PER_METER, longitude, 10);
        assertNull(call(cb -> operator.startMission(mission, cb)));
        TestAircraft.await(started);
        assertSame(FollowMeMissionState.EXECUTING, operator.getCurrentState());
        TestAircraft.waitFor(() -> !distances.isEmpty());
        assertEquals(20, distances.get(0), 1);
        assertEquals(FollowMeMissionState.READY_TO_EXECUTE + ">" + FollowMeMissionState.EXECUTING, moves.get(0));
        // A distance below 0.01 means the aircraft has reached the target.
        TestAircraft.waitFor(() -> lastDistance() < 0.01);

        double target = latitude + 60 * DEGREES_PER_METER;
        // Only updates after this index are searched below, so the old distances near 20 cannot
        // satisfy the next wait.
        int before = distances.size();
        assertNull(call(cb -> operator.updateFollowingTarget(new LocationCoordinate2D(target, longitude), cb)));
        assertEquals(target, operator.getFollowingTarget().getLatitude(), 0);
        // The new target lies 40 m beyond the reached point, so fresh distances above 35 show that
        // the update took effect.
        TestAircraft.waitFor(() -> distances.stream().skip(before).anyMatch(d -> d > 35));
        TestAircraft.waitFor(() -> lastDistance() < 0.01);
        // A latitude tolerance of 1e-7 degrees is about 1 cm; the altitude must also match the
        // mission's 10 m.
        assertEquals(target, location().getLatitude(), 1e-7);
        assertEquals(10, location().getAltitude(), 0.01);

        assertNull(call(operator::stopMission));
        TestAircraft.await(finished);
        assertNull(finishError);
        // Exactly one start, despite addListener having been called twice with the same listener.
        assertEquals(1, starts.get());
        TestAircraft.waitFor(() -> operator.getCurrentState() == FollowMeMissionState.READY_TO_EXECUTE);
        // A second stop, after the mission has ended, is refused with COMMON_PARAM_ILLEGAL.
        assertSame(DJIError.COMMON_PARAM_ILLEGAL, call(operator::stopMission));
    }

    @Test
    public void followMeIsRefusedOnASparkAndAnOsmo() {
        connect("Spark");
        assertSame(DJIError.COMMON_UNSUPPORTED, call(cb -> operator.startMission(new FollowMeMission(TOWARD_FOLLOW_POSITION, 22.5, 113.9, 10), cb)));
        // An unsupported product leaves the state NOT_READY, unlike the grounded refusal above.
        assertSame(FollowMeMissionState.NOT_READY, operator.getCurrentState());
        // A different product is connected with no disconnect in between, and it is refused the
        // same way.
        TestAircraft.connectProduct("OSMO", null, null);
        assertSame(DJIError.COMMON_UNSUPPORTED, call(cb -> operator.startMission(new FollowMeMission(TOWARD_FOLLOW_POSITION, 22.5, 113.9, 10), cb)));
    }
}
