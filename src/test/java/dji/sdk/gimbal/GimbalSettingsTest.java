/*
 * Checks gimbal settings calls against simulated aircraft. On a two-gimbal platform, fine-tune
 * offsets must reach the gimbal whose index they were sent to, and repeated offsets must add up.
 * Per-axis controller settings must read back, or be refused where the axis or the setting is
 * absent. Factory restore must return changed values. Each operation runs through
 * TestAircraft.call, whose result carries an error that is null on success and, for getters, a
 * value.
 */
package dji.sdk.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static simulator.TestAircraft.call;
import static simulator.TestAircraft.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import dji.common.error.DJIError;
import dji.common.gimbal.Axis;
import simulator.SimulatedGimbal;
import simulator.TestAircraft;

/**
 * Fine-tunes on the right gimbal of two, the per-axis settings where the gimbal has them, the
 * firmware version and the factory settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GimbalSettingsTest {

    @Test
    public void fineTunesGoToTheGimbalOfTheirIndex() {
        List<Gimbal> gimbals = TestAircraft.connect("M210").getGimbals();
        AircraftGimbal first = (AircraftGimbal) gimbals.get(0);
        AircraftGimbal second = (AircraftGimbal) gimbals.get(1);
        // The second element of getGimbals carries index 1, so the second gimbal's fine-tunes
        // below address gimbal 1, not gimbal 0.
        assertEquals(1, second.getIndex());
        assertNull(call(r -> first.fineTuneRollInDegrees(0.5f, r)).error);
        assertNull(call(r -> second.fineTunePitchInDegrees(1.0f, r)).error);
        // Fine-tunes accumulate: the pitch offsets of 1.0 and 0.5 sum to the 1.5 that the next
        // wait expects on the second gimbal.
        assertNull(call(r -> second.fineTunePitchInDegrees(0.5f, r)).error);
        // Offsets show up only in later pushed states, so the test polls rather than reading right
        // after the call; getState is null until a first state arrives.
        waitFor(() -> second.getState() != null && second.getState().getPitchFineTuneInDegrees() == 1.5f);
        waitFor(() -> first.getState() != null && first.getState().getRollFineTuneInDegrees() == 0.5f);
        // Each gimbal changed only its own axis, so pitch on the first and roll on the second stay
        // at exactly zero.
        assertEquals(0f, first.getState().getPitchFineTuneInDegrees(), 0f);
        assertEquals(0f, second.getState().getRollFineTuneInDegrees(), 0f);
        // More than 2 degrees at once.
        assertSame(DJIError.COMMON_PARAM_INVALID, call(r -> second.fineTunePitchInDegrees(2.5f, r)).error);
    }

    @Test
    public void perAxisSettingsWhereSupportedFirmwareAndFactorySettings() {
        AircraftGimbal gimbal = (AircraftGimbal) TestAircraft.connect("Inspire2").getGimbal();
        assertNull(call(r -> gimbal.setControllerSmoothingFactor(Axis.PITCH, 20, r)).error);
        assertNull(call(r -> gimbal.setControllerSpeedCoefficient(Axis.YAW, 70, r)).error);
        // The explicit type argument lets the result's value unbox to int for the comparison.
        assertEquals(20, (int) TestAircraft.<Integer>call(r -> gimbal.getControllerSmoothingFactor(Axis.PITCH, r)).value);
        assertEquals(70, (int) TestAircraft.<Integer>call(r -> gimbal.getControllerSpeedCoefficient(Axis.YAW, r)).value);
        // Out of the range that the gimbal gives.
        assertSame(DJIError.COMMON_PARAM_INVALID, call(r -> gimbal.setControllerSmoothingFactor(Axis.YAW, 31, r)).error);
        // Smooth tracking is not among this gimbal's settings, and roll has none.
        assertSame(DJIError.COMMON_UNSUPPORTED, call(r -> gimbal.setSmoothTrackSpeed(Axis.PITCH, 30, r)).error);
        // Getters of an unsupported setting fail the same way setters do, with COMMON_UNSUPPORTED
        // and no value.
        assertSame(DJIError.COMMON_UNSUPPORTED, TestAircraft.<Integer>call(r -> gimbal.getSmoothTrackDeadband(Axis.YAW, r)).error);
        assertSame(DJIError.COMMON_UNSUPPORTED, TestAircraft.<Integer>call(r -> gimbal.getControllerSmoothingFactor(Axis.ROLL, r)).error);
        assertSame(DJIError.COMMON_UNSUPPORTED, call(r -> gimbal.setSmoothTrackEnabled(Axis.PITCH, true, r)).error);

        assertNull(call(r -> gimbal.setPitchRangeExtensionEnabled(true, r)).error);
        assertEquals(true, TestAircraft.<Boolean>call(gimbal::getPitchRangeExtensionEnabled).value);
        // The reported firmware version must equal the constant that SimulatedGimbal exposes.
        assertEquals(SimulatedGimbal.FIRMWARE_VERSION, TestAircraft.<String>call(gimbal::getFirmwareVersion).value);

        assertNull(call(r -> gimbal.restoreFactorySettings(r)).error);
        // After the restore, the pitch smoothing factor that was set to 20 reads 15, and pitch
        // range extension is off again.
        assertEquals(15, (int) TestAircraft.<Integer>call(r -> gimbal.getControllerSmoothingFactor(Axis.PITCH, r)).value);
        assertEquals(false, TestAircraft.<Boolean>call(gimbal::getPitchRangeExtensionEnabled).value);
    }
}
