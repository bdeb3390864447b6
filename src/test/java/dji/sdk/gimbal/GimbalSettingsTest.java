package dji.sdk.gimbal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static simulator.TestAircraft.waitFor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

import dji.common.error.DJIError;
import dji.common.gimbal.Axis;
import simulator.SimulatedGimbal;
import simulator.TestAircraft;
import simulator.TestAircraft.Result;

/**
 * Fine-tunes on the right gimbal of two, the per-axis settings where the gimbal has them, the
 * firmware version and the factory settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GimbalSettingsTest {

    /** Runs an operation and waits for its answer. */
    static <T> Result<T> run(Consumer<Result<T>> operation) {
        Result<T> result = new Result<>();
        operation.accept(result);
        return result.await();
    }

    @Test
    public void fineTunesGoToTheGimbalOfTheirIndex() {
        List<Gimbal> gimbals = TestAircraft.connect("M210").getGimbals();
        AircraftGimbal first = (AircraftGimbal) gimbals.get(0);
        AircraftGimbal second = (AircraftGimbal) gimbals.get(1);
        assertEquals(1, second.getIndex());
        assertNull(run(r -> first.fineTuneRollInDegrees(0.5f, r)).error);
        assertNull(run(r -> second.fineTunePitchInDegrees(1.0f, r)).error);
        assertNull(run(r -> second.fineTunePitchInDegrees(0.5f, r)).error);
        waitFor(() -> second.getState() != null && second.getState().getPitchFineTuneInDegrees() == 1.5f);
        waitFor(() -> first.getState() != null && first.getState().getRollFineTuneInDegrees() == 0.5f);
        assertEquals(0f, first.getState().getPitchFineTuneInDegrees(), 0f);
        assertEquals(0f, second.getState().getRollFineTuneInDegrees(), 0f);
        // More than 2 degrees at once.
        assertSame(DJIError.COMMON_PARAM_INVALID, run(r -> second.fineTunePitchInDegrees(2.5f, r)).error);
    }

    @Test
    public void perAxisSettingsWhereSupportedFirmwareAndFactorySettings() {
        AircraftGimbal gimbal = (AircraftGimbal) TestAircraft.connect("Inspire2").getGimbal();
        assertNull(run(r -> gimbal.setControllerSmoothingFactor(Axis.PITCH, 20, r)).error);
        assertNull(run(r -> gimbal.setControllerSpeedCoefficient(Axis.YAW, 70, r)).error);
        assertEquals(20, (int) GimbalSettingsTest.<Integer>run(r -> gimbal.getControllerSmoothingFactor(Axis.PITCH, r)).value);
        assertEquals(70, (int) GimbalSettingsTest.<Integer>run(r -> gimbal.getControllerSpeedCoefficient(Axis.YAW, r)).value);
        // Out of the range that the gimbal gives.
        assertSame(DJIError.COMMON_PARAM_INVALID, run(r -> gimbal.setControllerSmoothingFactor(Axis.YAW, 31, r)).error);
        // Smooth tracking is not among this gimbal's settings, and roll has none.
        assertSame(DJIError.COMMON_UNSUPPORTED, run(r -> gimbal.setSmoothTrackSpeed(Axis.PITCH, 30, r)).error);
        assertSame(DJIError.COMMON_UNSUPPORTED, GimbalSettingsTest.<Integer>run(r -> gimbal.getSmoothTrackDeadband(Axis.YAW, r)).error);
        assertSame(DJIError.COMMON_UNSUPPORTED, GimbalSettingsTest.<Integer>run(r -> gimbal.getControllerSmoothingFactor(Axis.ROLL, r)).error);
        assertSame(DJIError.COMMON_UNSUPPORTED, run(r -> gimbal.setSmoothTrackEnabled(Axis.PITCH, true, r)).error);

        assertNull(run(r -> gimbal.setPitchRangeExtensionEnabled(true, r)).error);
        assertEquals(true, GimbalSettingsTest.<Boolean>run(gimbal::getPitchRangeExtensionEnabled).value);
        assertEquals(SimulatedGimbal.FIRMWARE_VERSION, GimbalSettingsTest.<String>run(gimbal::getFirmwareVersion).value);

        assertNull(run(r -> gimbal.restoreFactorySettings(r)).error);
        assertEquals(15, (int) GimbalSettingsTest.<Integer>run(r -> gimbal.getControllerSmoothingFactor(Axis.PITCH, r)).value);
        assertEquals(false, GimbalSettingsTest.<Boolean>run(gimbal::getPitchRangeExtensionEnabled).value);
    }
}
