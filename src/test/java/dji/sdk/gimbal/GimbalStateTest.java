/*
 * Tests how AircraftGimbal turns pushed gimbal states into callbacks, attitude queries and cache
 * entries. It also tests how operations that finish only once a push shows their effect (reset,
 * calibration, mode change) report success, or time out when no such push comes. Helpers build a
 * rotation with a fixed time of 0.1, send it through TestAircraft.call and read a value from the
 * shared DJISDKCache. State lists are CopyOnWriteArrayList because callbacks add to them while the
 * test thread reads them inside waitFor.
 */
package dji.sdk.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static simulator.TestAircraft.waitFor;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.common.gimbal.Attitude;
import dji.common.gimbal.GimbalMode;
import dji.common.gimbal.GimbalState;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import simulator.TestAircraft;
import simulator.TestAircraft.Result;

/**
 * The gimbal's state stream, rotation, and the operations that its pushes confirm (reset,
 * calibration, mode change), on the connected aircraft stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GimbalStateTest {

    static AircraftGimbal gimbal(String platform) {
        return (AircraftGimbal) TestAircraft.connect(platform).getGimbal();
    }

    static Rotation rotation(RotationMode mode, float pitch, float yaw) {
        // Roll is left unset, so only pitch and yaw are part of the requested rotation.
        return new Rotation.Builder().mode(mode).pitch(pitch).yaw(yaw).time(0.1).build();
    }

    static DJIError rotate(AircraftGimbal gimbal, RotationMode mode, float pitch, float yaw) {
        return TestAircraft.call(r -> gimbal.rotate(rotation(mode, pitch, yaw), r)).error;
    }

    static Object cached(String key) {
        // The key is always built for gimbal index 0, so this reads only the first gimbal's cached
        // value.
        return DJISDKCache.getInstance().getAvailableValue(KeyHelper.getGimbalKey(0, key)).getData();
    }

    @Test
    public void statesStreamWhileTheGimbalRotatesAndReplayToANewCallback() {
        AircraftGimbal gimbal = gimbal("P4P");
        List<GimbalState> states = new CopyOnWriteArrayList<>();
        gimbal.setStateCallback(states::add);
        assertNull(rotate(gimbal, RotationMode.ABSOLUTE_ANGLE, -30, Float.MAX_VALUE));
        // Waits on the most recent state rather than on any state, so the rotation has settled at
        // -30 before the checks below.
        waitFor(() -> !states.isEmpty() && states.get(states.size() - 1).getAttitudeInDegrees().getPitch() == -30f);
        // It moved in steps.
        assertTrue(states.stream().anyMatch(s -> s.getAttitudeInDegrees().getPitch() > -30f && s.getAttitudeInDegrees().getPitch() < 0));
        GimbalState last = states.get(states.size() - 1);
        assertEquals(GimbalMode.YAW_FOLLOW, last.getMode());
        assertEquals(new Attitude(-30f, 0f, 0f), gimbal.getAttitude());
        assertTrue(!last.isPitchAtStop() && !last.isRollAtStop() && !last.isYawAtStop());
        // The last argument is a tolerance: a pitch of -30.5 is within 1 degree of the actual -30,
        // while -10 is 20 degrees off.
        assertTrue(gimbal.isAttitudeReached(-30.5f, 0, 0, 1) && !gimbal.isAttitudeReached(-10, 0, 0, 1));

        // Relative, beyond the stop: it ends at the end of its range and says so.
        assertNull(rotate(gimbal, RotationMode.RELATIVE_ANGLE, -100, Float.MAX_VALUE));
        waitFor(() -> gimbal.getState().isPitchAtStop());
        assertEquals(-90f, gimbal.getState().getAttitudeInDegrees().getPitch(), 0.01f);
        assertEquals(true, cached("IsPitchAtStop"));
        // At the stop, a request of -120 counts as reached even though it is 30 degrees away and
        // the tolerance is 1.
        assertTrue(gimbal.isAttitudeReached(-120, 0, 0, 1));

        // A new callback is given the last state at once.
        List<GimbalState> replayed = new CopyOnWriteArrayList<>();
        // Setting a new callback replays the latest state, so this list fills without any further
        // rotation.
        gimbal.setStateCallback(replayed::add);
        waitFor(() -> !replayed.isEmpty());
        assertTrue(replayed.get(0).isPitchAtStop());
        assertEquals(-90f, replayed.get(0).getAttitudeInDegrees().getPitch(), 0.01f);
    }

    @Test
    public void resetAndCalibrationCompleteWhenThePushesShowThem() {
        AircraftGimbal gimbal = gimbal("Inspire");
        List<GimbalState> states = new CopyOnWriteArrayList<>();
        gimbal.setStateCallback(states::add);
        assertNull(rotate(gimbal, RotationMode.ABSOLUTE_ANGLE, -45, 90));
        // Yaw 90 gives the reset below something measurable to undo.
        waitFor(() -> gimbal.getState() != null && gimbal.getState().getAttitudeInDegrees().getYaw() == 90f);

        Result<Void> reset = new Result<>();
        gimbal.reset(reset);
        // The reset result completes only once pushed states show the gimbal facing forward again,
        // hence the check that pitch and yaw are within 1 degree of zero.
        assertNull(reset.await().error);
        Attitude attitude = gimbal.getState().getAttitudeInDegrees();
        assertTrue(Math.abs(attitude.getPitch()) < 1 && Math.abs(attitude.getYaw()) < 1);

        Result<Void> calibration = new Result<>();
        gimbal.startCalibration(calibration);
        assertNull(calibration.await().error);
        // The calibration result can arrive while states still report calibrating, so the end of
        // calibration is awaited separately.
        waitFor(() -> !gimbal.getState().isCalibrating());
        assertTrue(states.stream().anyMatch(s -> s.isCalibrating() && s.getCalibrationProgress() > 0));
    }

    @Test
    public void calibrationShowsWhereTheGimbalClassTakesItFromItsPush() {
        // Both platform strings go through identical steps, and the platform is the assertion
        // message so that a failure names it.
        for (String platform : new String[]{"P4", "Inspire2"}) {
            AircraftGimbal gimbal = gimbal(platform);
            List<GimbalState> states = new CopyOnWriteArrayList<>();
            gimbal.setStateCallback(states::add);
            Result<Void> calibration = new Result<>();
            gimbal.startCalibration(calibration);
            // With two loop iterations in one test, each iteration connects again and sets its own
            // callback and result.
            assertNull(platform, calibration.await().error);
            waitFor(() -> !gimbal.getState().isCalibrating() && gimbal.getState().isCalibrationSuccessful());
            assertTrue(platform, states.stream().anyMatch(s -> s.isCalibrating() && s.getCalibrationProgress() > 0));
        }
    }

    @Test
    public void eachGimbalOfATwoGimbalAircraftReplaysItsOwnState() {
        List<Gimbal> gimbals = TestAircraft.connect("M210").getGimbals();
        AircraftGimbal first = (AircraftGimbal) gimbals.get(0);
        AircraftGimbal second = (AircraftGimbal) gimbals.get(1);
        // The second gimbal is moved first and its callback set first, so any mix-up of state by
        // order or by index would put -30 and -60 in the wrong lists.
        assertNull(rotate(second, RotationMode.ABSOLUTE_ANGLE, -30, Float.MAX_VALUE));
        waitFor(() -> second.getAttitude() != null && second.getAttitude().getPitch() == -30f);
        assertNull(rotate(first, RotationMode.ABSOLUTE_ANGLE, -60, Float.MAX_VALUE));
        waitFor(() -> first.getAttitude() != null && first.getAttitude().getPitch() == -60f);
        List<GimbalState> firstStates = new CopyOnWriteArrayList<>();
        List<GimbalState> secondStates = new CopyOnWriteArrayList<>();
        second.setStateCallback(secondStates::add);
        first.setStateCallback(firstStates::add);
        waitFor(() -> !firstStates.isEmpty() && !secondStates.isEmpty());
        assertEquals(-60f, firstStates.get(0).getAttitudeInDegrees().getPitch(), 0.01f);
        assertEquals(-30f, secondStates.get(0).getAttitudeInDegrees().getPitch(), 0.01f);
    }

    @Test
    public void aModeChangeIsConfirmedByThePushedMode() {
        AircraftGimbal gimbal = gimbal("P4P");
        Result<Void> result = new Result<>();
        gimbal.setMode(GimbalMode.FPV, result);
        assertNull(result.await().error);
        // The result completed only after a push showed FPV, so the state and the cache already
        // hold the mode.
        assertSame(GimbalMode.FPV, gimbal.getState().getMode());
        assertSame(GimbalMode.FPV, cached("Mode"));
        // Already in that mode: confirmed at once.
        Result<Void> again = new Result<>();
        gimbal.setMode(GimbalMode.FPV, again);
        assertNull(again.await().error);
    }

    @Test
    public void withoutAConfirmingPushTheWaitTimesOut() throws Exception {
        AircraftGimbal gimbal = gimbal("P4P");
        assertNull(rotate(gimbal, RotationMode.ABSOLUTE_ANGLE, -20, Float.MAX_VALUE));
        waitFor(() -> gimbal.getAttitude() != null && gimbal.getAttitude().getPitch() == -20f);
        // A pitch-only gimbal has no free mode: it refuses, and no push shows that mode.
        Result<Void> mode = new Result<>();
        gimbal.setMode(GimbalMode.FREE, mode);
        // Sleeping gives real time for any completion to fire; the sum of calls staying 0 shows
        // that neither wait ended early.
        Thread.sleep(100);
        // Reset while the aircraft is gone: nothing shows the gimbal facing forward.
        TestAircraft.disconnect();
        Result<Void> reset = new Result<>();
        gimbal.reset(reset);
        Thread.sleep(100);
        assertEquals(0, mode.calls + reset.calls);
        // The waits end after 3 s of the (simulated) clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertSame(DJIError.COMMON_TIMEOUT, mode.await().error);
        assertSame(DJIError.COMMON_TIMEOUT, reset.await().error);
    }
}
