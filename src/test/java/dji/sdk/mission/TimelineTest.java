/*
 * Runs timeline actions through the shared MissionControl on a simulated aircraft. Each test
 * checks the aircraft's resulting state and the ordered events the timeline reports. setUp makes
 * RxJava's computation delays ten times shorter, connects, and records each event as the element's
 * simple class name, or Timeline, then the event and any error description. tearDown undoes this
 * in reverse and stops any running timeline. start clears the events and the schedule before
 * scheduling, and run returns once a Timeline FINISHED event appears.
 */
package dji.sdk.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static simulator.TestAircraft.waitFor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import dji.common.error.DJICameraError;
import dji.common.error.DJIMissionError;
import dji.common.error.DJISDKError;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.mission.hotpoint.HotpointMission;
import dji.keysdk.CameraKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.GimbalKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;
import dji.midware.data.model.P3.DataOsdGetPushCommon.FLYC_STATE;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.mission.error.AircraftYawActionError;
import dji.sdk.mission.error.GimbalAttitudeActionError;
import dji.sdk.mission.timeline.TimelineElement;
import dji.sdk.mission.timeline.actions.AircraftYawAction;
import dji.sdk.mission.timeline.actions.GimbalAttitudeAction;
import dji.sdk.mission.timeline.actions.GoHomeAction;
import dji.sdk.mission.timeline.actions.HotpointAction;
import dji.sdk.mission.timeline.actions.RecordVideoAction;
import dji.sdk.mission.timeline.actions.ShootPhotoAction;
import dji.sdk.mission.timeline.actions.TakeOffAction;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.plugins.RxJavaHooks;
import simulator.SimulatedCamera;
import simulator.SimulatedFlightController;
import simulator.TestAircraft;

/**
 * The timeline actions, each run through MissionControl on the simulated aircraft. The actions'
 * own delays (1 to 5 s) run ten times faster.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    private final MissionControl control = MissionControl.getInstance();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * A null element marks timeline-wide events; a failure appends the error description, as in
     * "GoHomeAction FINISHED" followed by it, so tests match with contains or startsWith.
     */
    private final MissionControl.Listener recorder = (element, event, error) ->
            events.add((element == null ? "Timeline" : element.getClass().getSimpleName()) + " " + event
                    + (error == null ? "" : " " + error.getDescription()));
    private SimulatedFlightController sim;

    @Before
    public void setUp() {
        // Hooks every computation scheduler obtained from here on; RxJavaHooks.reset in tearDown
        // removes the hook so other tests keep real delays.
        RxJavaHooks.setOnComputationScheduler(TimelineTest::faster);
        TestAircraft.connect("P4P");
        sim = TestAircraft.simulator().getPart("FlightController", 0);
        control.addListener(recorder);
    }

    @After
    public void tearDown() {
        control.removeListener(recorder);
        // Stops any timeline still running so that its elements cannot act on the aircraft the
        // next test connects.
        control.stopTimeline();
        TestAircraft.disconnect();
        RxJavaHooks.reset();
    }

    /** The computation scheduler with its delays ten times shorter. */
    private static Scheduler faster(final Scheduler scheduler) {
        // Wraps each worker; only delayed schedules are changed, and unsubscribing passes straight
        // through.
        return new Scheduler() {
            @Override
            public Worker createWorker() {
                final Worker worker = scheduler.createWorker();
                return new Worker() {
                    public Subscription schedule(Action0 action) {
                        return worker.schedule(action);
                    }

                    public Subscription schedule(Action0 action, long delay, TimeUnit unit) {
                        // Converts the delay to milliseconds, then divides by 10 with integer
                        // division: 5 s becomes 500 ms, and anything under 10 ms becomes 0.
                        return worker.schedule(action, unit.toMillis(delay) / 10, TimeUnit.MILLISECONDS);
                    }

                    public void unsubscribe() {
                        worker.unsubscribe();
                    }

                    public boolean isUnsubscribed() {
                        return worker.isUnsubscribed();
                    }
                };
            }
        };
    }

    private void start(TimelineElement... elements) {
        // Clearing first gives each run a list that begins with its own Timeline STARTED;
        // unscheduling drops the elements of an earlier run.
        events.clear();
        control.unscheduleEverything();
        for (TimelineElement element : elements) {
            control.scheduleElement(element);
        }
        control.startTimeline();
    }

    /** Runs the elements and returns the timeline's events once it has finished. */
    private List<String> run(TimelineElement... elements) {
        start(elements);
        // startsWith also accepts a Timeline FINISHED that carries an appended error description.
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith("Timeline FINISHED")));
        // Returns the live list, which later events can still extend.
        return events;
    }

    private static Object camera(String key) {
        return KeyManager.getInstance().getValue(CameraKey.create(key));
    }

    private void takeOff() {
        // The exact list shows that take-off finished with no error appended.
        assertEquals(Arrays.asList("Timeline STARTED", "TakeOffAction STARTED", "TakeOffAction FINISHED", "Timeline FINISHED"),
                run(new TakeOffAction()));
        assertTrue(sim.isFlying());
    }

    @Test
    public void takeOffAlsoWhenAlreadyFlying() {
        takeOff();
        // Waits for the climb, so the second take-off starts while flying and must still finish
        // without error.
        waitFor(() -> sim.getAltitude() > 1);
        takeOff();
    }

    @Test
    public void goHomeFliesHomeAndLands() {
        // Index 2 is the action's finish, after Timeline STARTED and GoHomeAction STARTED; on the
        // ground it carries AIRCRAFT_NOT_IN_THE_AIR.
        assertEquals("GoHomeAction FINISHED " + DJIMissionError.AIRCRAFT_NOT_IN_THE_AIR.getDescription(),
                run(new GoHomeAction()).get(2));
        takeOff();
        // 0.001 degrees north of home, about 111 m, gives the return flight a distance to cover
        // before landing at home's latitude.
        sim.setLocation(sim.getHomeLatitude() + 0.001, sim.getHomeLongitude());
        assertEquals(Arrays.asList("Timeline STARTED", "GoHomeAction STARTED", "GoHomeAction FINISHED", "Timeline FINISHED"),
                run(new GoHomeAction()));
        assertFalse(sim.isFlying());
        assertEquals(sim.getHomeLatitude(), sim.getLatitude(), 1e-9);
    }

    @Test
    public void goHomeLeavesTheLandingToThePilotWhenAutoConfirmIsOff() throws InterruptedException {
        takeOff();
        // With confirmation required and auto-confirm off, the action waits in ConfirmLanding; the
        // 300 ms sleep shows the aircraft does not land by itself.
        sim.setLandingConfirmationRequired(true);
        GoHomeAction goHome = new GoHomeAction();
        goHome.setAutoConfirmLandingEnabled(false);
        start(goHome);
        waitFor(() -> sim.getFlycState() == FLYC_STATE.ConfirmLanding);
        TimeUnit.MILLISECONDS.sleep(300);
        assertTrue(sim.isFlying());
        // Only the pilot's confirmLanding lets the landing complete and the timeline finish.
        assertNull(TestAircraft.<Void>call(((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController()::confirmLanding).error);
        waitFor(() -> events.contains("Timeline FINISHED"));
        assertFalse(sim.isFlying());
    }

    @Test
    public void takeOffYawAndGoHomeRunToTheEnd() {
        assertEquals(Arrays.asList("Timeline STARTED", "TakeOffAction STARTED", "TakeOffAction FINISHED",
                "AircraftYawAction STARTED", "AircraftYawAction FINISHED", "GoHomeAction STARTED", "GoHomeAction FINISHED",
                "Timeline FINISHED"), run(new TakeOffAction(), new AircraftYawAction(90, 30), new GoHomeAction()));
        assertFalse(sim.isFlying());
    }

    @Test
    public void goHomeWithNoProductIsRefusedAndTheNextTimelineRuns() {
        TestAircraft.disconnect();
        // With no product the action fails at start with DEVICE_NOT_FOUND, yet the timeline still
        // reaches FINISHED; after reconnecting, sim must be fetched again before a new timeline
        // runs.
        assertTrue(run(new GoHomeAction()).contains("GoHomeAction START_ERROR " + DJISDKError.DEVICE_NOT_FOUND.getDescription()));
        TestAircraft.connect("P4P");
        sim = TestAircraft.simulator().getPart("FlightController", 0);
        takeOff();
    }

    @Test
    public void yawTurnsTheAircraftByTheAngle() {
        // A rotation speed of 150 is refused at start with INVALID_ROTATION_SPEED, even before
        // take-off.
        assertTrue(run(new AircraftYawAction(90, 150)).contains(
                "AircraftYawAction START_ERROR " + AircraftYawActionError.INVALID_ROTATION_SPEED.getDescription()));
        takeOff();
        double heading = sim.getHeading();
        assertTrue(run(new AircraftYawAction(90, 30)).contains("AircraftYawAction FINISHED"));
        // The heading must end within 0.2 degrees of the start plus 90.
        assertEquals(heading + 90, sim.getHeading(), 0.2);
        // Past a half turn: 270 is the heading of -90.
        assertTrue(run(new AircraftYawAction(270, 30)).contains("AircraftYawAction FINISHED"));
        // After turning 90 and then the equivalent of -90, the aircraft is back at its starting
        // heading.
        assertEquals(heading, sim.getHeading(), 0.2);
    }

    @Test
    public void aStoppedYawLeavesVirtualStickAndRestoresTheControlModes() {
        takeOff();
        FlightController fc = ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController();
        YawControlMode mode = fc.getYawControlMode();
        double heading = sim.getHeading();
        // A slow speed of 5 leaves time to stop partway, once the heading has moved more than 5
        // degrees.
        start(new AircraftYawAction(170, 5));
        waitFor(() -> Math.abs(sim.getHeading() - heading) > 5);
        control.stopTimeline();
        // Even a stopped yaw ends with FINISHED, after which virtual stick is off and the yaw
        // control mode is the one saved before the action.
        waitFor(() -> events.contains("AircraftYawAction FINISHED"));
        assertEquals(false, KeyManager.getInstance().getValue(FlightControllerKey.create("VirtualStickControlModeEnabled")));
        assertSame(mode, fc.getYawControlMode());
    }

    @Test
    public void gimbalMovesToTheAttitudeWithinItsRange() {
        float disable = GimbalAttitudeAction.DISABLE;
        // A pitch of -120 is outside the gimbal's capabilities and refused at start; DISABLE
        // leaves roll and yaw out of the attitude.
        assertTrue(run(new GimbalAttitudeAction(new Attitude(-120, disable, disable))).contains(
                "GimbalAttitudeAction START_ERROR " + GimbalAttitudeActionError.PITCH_OUTSIDE_MAX_CAPABILITIES.getDescription()));
        // From a pitch off the gimbal's stops (at its stop an axis counts as arrived).
        Rotation down = new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).pitch(-20).roll(disable).yaw(disable).time(0.1).build();
        TestAircraft.Result<Void> rotated = new TestAircraft.Result<>();
        DJISDKManager.getInstance().getProduct().getGimbal().rotate(down, rotated);
        rotated.await();
        // Waits until the cache reads exactly FALSE, so a state showing pitch off its stop has
        // been pushed before the action runs.
        waitFor(() -> Boolean.FALSE.equals(KeyManager.getInstance().getValue(GimbalKey.create("IsPitchAtStop"))));
        assertTrue(run(new GimbalAttitudeAction(new Attitude(-45, disable, disable))).contains("GimbalAttitudeAction FINISHED"));
        Attitude attitude = (Attitude) KeyManager.getInstance().getValue(GimbalKey.create("AttitudeInDegrees"));
        // The gimbal's cached pitch must be within 1 degree of -45.
        assertEquals(-45, attitude.getPitch(), 1);
    }

    @Test
    public void photosAreShotOneOrAtIntervalsOnlyWithACard() {
        // Remaining captures on the card; every photo shot lowers it by one.
        long count = (Long) camera("SDCardAvailableCaptureCount");
        assertTrue(run(new ShootPhotoAction()).contains("ShootPhotoAction FINISHED"));
        waitFor(() -> (Long) camera("SDCardAvailableCaptureCount") == count - 1);

        assertTrue(run(new ShootPhotoAction(3, 2)).contains("ShootPhotoAction FINISHED"));
        // One single photo plus three from the interval action leave the count lower by 4.
        waitFor(() -> (Long) camera("SDCardAvailableCaptureCount") == count - 4);

        ((SimulatedCamera) TestAircraft.simulator().getPart("Camera", 0)).setSDCardInserted(false);
        // The removal is awaited in the cache before running; the action then reports FINISHED
        // with SD_CARD_NOT_INSERTED rather than START_ERROR.
        waitFor(() -> Boolean.FALSE.equals(camera("SDCardIsInserted")));
        assertTrue(run(new ShootPhotoAction()).contains(
                "ShootPhotoAction FINISHED " + DJICameraError.SD_CARD_NOT_INSERTED.getDescription()));
    }

    @Test
    public void videoIsRecordedForADurationOrStartedAndStopped() {
        List<Object> recording = new CopyOnWriteArrayList<>();
        // Records every change of IsRecording, so a one-second recording must produce exactly
        // true, then false.
        KeyListener listener = (oldValue, newValue) -> recording.add(newValue);
        KeyManager.getInstance().addListener(CameraKey.create("IsRecording"), listener);
        assertTrue(run(new RecordVideoAction(1)).contains("RecordVideoAction FINISHED"));
        assertEquals(Arrays.asList(true, false), recording);
        KeyManager.getInstance().removeListener(listener);

        // The boolean form only starts or only stops recording, and the camera state stays as set
        // after the action finishes.
        assertTrue(run(new RecordVideoAction(true)).contains("RecordVideoAction FINISHED"));
        assertEquals(true, camera("IsRecording"));
        assertTrue(run(new RecordVideoAction(false)).contains("RecordVideoAction FINISHED"));
        assertEquals(false, camera("IsRecording"));
    }

    /** Bearing of the aircraft seen from the mission's hotpoint, in degrees from north. */
    private double bearing(HotpointMission mission) {
        // The north and east offsets are in degrees, with east scaled by cos(latitude) so that
        // both measure the same ground distance per degree.
        double north = sim.getLatitude() - mission.getHotpoint().getLatitude();
        double east = (sim.getLongitude() - mission.getHotpoint().getLongitude()) * Math.cos(Math.toRadians(sim.getLatitude()));
        // atan2(east, north) gives 0 due north and 90 due east of the hotpoint.
        return Math.toDegrees(Math.atan2(east, north));
    }

    @Test
    public void hotpointActionOrbitsByItsAnglePausedAndResumedAndAgain() {
        takeOff();
        HotpointMission mission = HotpointMissionTest.missionAround(sim, 20);
        // A speed of 5 keeps the 90-degree orbit running long enough to pause it partway.
        mission.setAngularVelocity(5);
        // The start point lies about 20 m north of the hotpoint, so the bearing starts near 0.
        LocationCoordinate3D north = FollowMeMissionTest.location();
        HotpointAction action = new HotpointAction(mission, 90);
        start(action);
        waitFor(() -> events.contains("HotpointAction PROGRESSED"));
        control.pauseTimeline();
        waitFor(() -> events.contains("HotpointAction PAUSED"));
        TestAircraft.flush();
        double paused = bearing(mission);
        TestAircraft.flush();
        // Between two flushes the bearing does not change, to within 1e-9, so the paused aircraft
        // stays still.
        assertEquals(paused, bearing(mission), 1e-9);
        control.resumeTimeline();
        waitFor(() -> events.contains("Timeline FINISHED"));
        assertTrue(events.contains("HotpointAction RESUMED"));
        // A 90-degree orbit from north ends within 10 degrees of due east.
        assertEquals(90, bearing(mission), 10);

        // The pilot flies back; a rerun counts its orbit from where it starts.
        sim.setLocation(north.getLatitude(), north.getLongitude());
        assertTrue(run(action).contains("HotpointAction FINISHED"));
        // Ending near 90 again, not 180, shows the orbit counts afresh instead of continuing from
        // the previous run.
        assertEquals(90, bearing(mission), 10);
    }

    @Test
    public void aTimelineRunsItsElementsInOrderUntilStopped() {
        RecordVideoAction video = new RecordVideoAction(60);
        start(new TakeOffAction(), new ShootPhotoAction(), video);
        // Waits until the 60 s recording has started and counted time, so the stop below
        // interrupts it.
        waitFor(() -> Boolean.TRUE.equals(camera("IsRecording")) && (Integer) camera("CurrentVideoRecordingTimeInSeconds") > 0);
        // Run again while it runs, it neither starts again nor forgets its recording.
        video.run();
        control.stopTimeline();
        // The recording's end and the camera's answer to the stop come in either order.
        waitFor(() -> events.containsAll(Arrays.asList("RecordVideoAction STOPPED", "RecordVideoAction FINISHED")));
        // The first seven events are fixed; the recording's STOPPED and FINISHED follow them in
        // either order.
        assertEquals(Arrays.asList("Timeline STARTED", "TakeOffAction STARTED", "TakeOffAction FINISHED",
                "ShootPhotoAction STARTED", "ShootPhotoAction FINISHED", "RecordVideoAction STARTED", "Timeline STOPPED"),
                Arrays.asList(events.toArray()).subList(0, 7));
        // Nine events in all: the rerun of the video action added no second STARTED.
        assertEquals(9, events.size());
        // Recording ends in the camera only after the stop reaches it, so this state is polled.
        waitFor(() -> Boolean.FALSE.equals(camera("IsRecording")));
    }
}
