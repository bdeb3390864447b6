/*
 * Connects simulated aircraft of several platforms and exercises CameraImpl setters, getters,
 * actions and support queries against the simulated camera. It borrows helpers from
 * CameraStreamsTest: result returns an operation's error or null, value returns a read's value and
 * fails the test on an error, and key reads the SDK cache without sending a request. Each test
 * checks that accepted values read back, that refused values give a specific DJIError, and that
 * state changes appear in the cache keys.
 */
package dji.internal.camera;

import static dji.internal.camera.CameraStreamsTest.camera;
import static dji.internal.camera.CameraStreamsTest.key;
import static dji.internal.camera.CameraStreamsTest.result;
import static dji.internal.camera.CameraStreamsTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static simulator.TestAircraft.waitFor;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import dji.common.camera.SettingsDefinitions.Aperture;
import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.CustomSettingsProfile;
import dji.common.camera.SettingsDefinitions.ISO;
import dji.common.camera.SettingsDefinitions.ThermalPalette;
import dji.common.camera.SettingsDefinitions.ZoomDirection;
import dji.common.camera.SettingsDefinitions.ZoomSpeed;
import dji.common.camera.ThermalMeasurementMode;
import dji.common.error.DJICameraError;
import dji.common.error.DJIError;
import dji.midware.util.LooperUtil;
import dji.sdk.camera.MediaManager;
import simulator.TestAircraft;

/**
 * The camera's settings, actions, managers and support queries, answered by the stand-in camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    @Test
    public void managersFollowTheSupportKeys() {
        CameraImpl camera = camera("P4P", null);
        MediaManager manager = camera.getMediaManager();
        assertNotNull(manager);
        // Getting the same instance a second time shows the media manager is created once and then
        // kept.
        assertSame(manager, camera.getMediaManager());
        assertNotNull(camera.getPlaybackManager());
        CameraImpl spark = camera("Spark", null);
        assertNotNull(spark.getMediaManager());
        // Spark gets a media manager but a null playback manager, so the two managers are enabled
        // separately.
        assertNull(spark.getPlaybackManager());
    }

    @Test
    public void settingsAreSetThenReadAndBadValuesRefused() {
        CameraImpl camera = camera("P4P", null);
        assertNull(result(cb -> camera.setISO(ISO.ISO_800, cb)));
        // The read returns the value just set, so the setter and the getter use the same
        // underlying setting.
        assertSame(ISO.ISO_800, value(camera::getISO));
        assertNull(result(cb -> camera.setAudioGain(70, cb)));
        assertEquals(Integer.valueOf(70), value(camera::getAudioGain));

        // Sharpness 9 is refused as invalid, and the read below still gives the untouched 0.
        assertSame(DJIError.COMMON_PARAM_INVALID, result(cb -> camera.setSharpness(9, cb)));
        // ISO UNKNOWN is refused with the same COMMON_PARAM_INVALID as an out-of-range value.
        assertSame(DJIError.COMMON_PARAM_INVALID, result(cb -> camera.setISO(ISO.UNKNOWN, cb)));
        assertEquals(Integer.valueOf(0), value(camera::getSharpness));
        // A setting this camera lacks: refused, and the cache-only read finds nothing.
        assertSame(DJIError.COMMON_UNSUPPORTED, result(cb -> camera.setSSDVideoRecordingEnabled(true, cb)));
        // The Result is built by hand because the error is what is being checked here, and value()
        // would fail the test on it.
        TestAircraft.Result<Boolean> ssd = new TestAircraft.Result<>();
        camera.getSSDVideoRecordingEnabled(ssd);
        assertSame(DJICameraError.PARAMETERS_GET_FAILED, ssd.await().error);
        CameraImpl p3 = camera("P3x", null);
        // On P3x, aperture control is refused as unsupported rather than as invalid.
        assertSame(DJIError.COMMON_UNSUPPORTED, result(cb -> p3.setAperture(Aperture.F_4, cb)));
        assertFalse(p3.isAdjustableApertureSupported() || p3.isAudioRecordingSupported() || p3.isPhotoQuickViewSupported());
    }

    @Test
    public void thermalSettingsKeepTheirGates() {
        // The second argument selects the mounted thermal camera, TAU336 in this case.
        CameraImpl tau336 = camera("M100", "TAU336");
        assertTrue(tau336.isThermalCamera());
        // The thermal profile reports a resolution width of 336 for this camera.
        assertEquals(336, value(tau336::getThermalProfile).getResolutionWidth());
        assertNull(result(cb -> tau336.setThermalPalette(ThermalPalette.IRONBOW, cb)));
        assertSame(ThermalPalette.IRONBOW, value(tau336::getThermalPalette));
        // triggerThermalFFC takes only a callback, so its method reference fits result directly.
        assertNull(result(tau336::triggerThermalFFC));
        assertNull(result(cb -> tau336.setThermalMeasurementMode(ThermalMeasurementMode.SPOT_METERING, cb)));
        // No overall meter: area metering, the metering area and the scene are refused here.
        assertSame(DJIError.COMMON_UNSUPPORTED, result(cb -> tau336.setThermalMeasurementMode(ThermalMeasurementMode.AREA_METERING, cb)));
        assertSame(DJIError.COMMON_UNSUPPORTED, result(cb -> tau336.setThermalMeteringArea(new RectF(0, 0, 1, 1), cb)));
        // UNKNOWN is rejected as COMMON_PARAM_ILLEGAL, a different code from the
        // COMMON_UNSUPPORTED given to area metering above.
        assertSame(DJIError.COMMON_PARAM_ILLEGAL, result(cb -> tau336.setThermalMeasurementMode(ThermalMeasurementMode.UNKNOWN, cb)));

        CameraImpl tau640 = camera("M100", "TAU640");
        // TAU640 does accept a metering area, and its right edge reads back exactly as 0.5.
        assertNull(result(cb -> tau640.setThermalMeteringArea(new RectF(0.1f, 0.1f, 0.5f, 0.5f), cb)));
        assertEquals(0.5f, value(tau640::getThermalMeteringArea).right, 0f);

        // A camera without thermal support refuses every thermal setter and action with
        // COMMON_UNSUPPORTED.
        CameraImpl x5s = camera("Inspire2", null);
        assertSame(DJIError.COMMON_UNSUPPORTED, result(cb -> x5s.setThermalPalette(ThermalPalette.IRONBOW, cb)));
        assertSame(DJIError.COMMON_UNSUPPORTED, result(x5s::triggerThermalFFC));
        assertSame(DJIError.COMMON_UNSUPPORTED, result(cb -> x5s.setThermalSceneEmissivity(0.9f, cb)));
    }

    @Test
    public void recordingFormattingAndShootingChangeTheCamerasState() {
        CameraImpl camera = camera("P4P", null);
        // Starting a recording in the default mode fails with COMMON_EXECUTION_FAILED; the camera
        // has to be in RECORD_VIDEO first.
        assertSame(DJIError.COMMON_EXECUTION_FAILED, result(camera::startRecordVideo));
        assertNull(result(cb -> camera.setMode(CameraMode.RECORD_VIDEO, cb)));
        // key reads the cache directly, so this checks that the mode change reached the cache and
        // was not only acknowledged.
        assertSame(CameraMode.RECORD_VIDEO, key(0, "Mode"));
        assertNull(result(camera::startRecordVideo));
        assertEquals(Boolean.TRUE, key(0, "IsRecording"));
        // Waits for the recording timer to reach 1 s, which shows the camera is counting while it
        // records.
        waitFor(() -> Integer.valueOf(1).equals(key(0, "CurrentVideoRecordingTimeInSeconds")));
        // Changing mode while recording is refused with COMMON_SYSTEM_BUSY.
        assertSame(DJIError.COMMON_SYSTEM_BUSY, result(cb -> camera.setMode(CameraMode.SHOOT_PHOTO, cb)));
        assertNull(result(camera::stopRecordVideo));
        assertEquals(Boolean.FALSE, key(0, "IsRecording"));
        // Stopping the recording resets the timer to 0.
        assertEquals(0, key(0, "CurrentVideoRecordingTimeInSeconds"));
        // The recorded video has used some of the 2000 captures the card started with.
        assertTrue((Long) key(0, "SDCardAvailableCaptureCount") < 2000);

        // Formatting returns the capture count to 2000, and then one photo lowers it to 1999.
        assertNull(result(camera::formatSDCard));
        waitFor(() -> Long.valueOf(2000).equals(key(0, "SDCardAvailableCaptureCount")));
        assertNull(result(cb -> camera.setMode(CameraMode.SHOOT_PHOTO, cb)));
        assertNull(result(camera::startShootPhoto));
        waitFor(() -> Long.valueOf(1999).equals(key(0, "SDCardAvailableCaptureCount")));

        // Removes the card in the simulated camera. The wait makes sure the cache has seen the
        // removal before a shot is tried.
        TestAircraft.simulator().<simulator.SimulatedCamera>getPart("Camera", 0).setSDCardInserted(false);
        waitFor(() -> Boolean.FALSE.equals(key(0, "SDCardIsInserted")));
        assertSame(DJICameraError.SD_CARD_NOT_INSERTED, result(camera::startShootPhoto));
    }

    @Test
    public void zoomAndProfiles() throws InterruptedException {
        // This camera supports optical and digital zoom and is not thermal.
        CameraImpl camera = camera("M200", null);
        assertTrue(camera.isOpticalZoomSupported() && camera.isDigitalZoomSupported() && !camera.isThermalCamera());
        assertEquals(43, value(camera::getOpticalZoomSpec).getMinFocalLength());
        assertNull(result(cb -> camera.startContinuousOpticalZoom(ZoomDirection.ZOOM_IN, ZoomSpeed.FAST, cb)));
        // Zooms in continuously until the focal length passes 200, then stops the zoom.
        waitFor(() -> (Integer) key(0, "OpticalZoomFocalLength") > 200);
        assertNull(result(camera::stopContinuousOpticalZoom));
        Object stopped = key(0, "OpticalZoomFocalLength");
        // The zoom factor matches the focal length divided by the 43 minimum: above 200 gives more
        // than 4.6, and 430 below gives exactly 10.
        assertTrue(value(camera::getOpticalZoomFactor) > 4f);
        // Waiting 150 ms with no change in focal length shows the continuous zoom really stopped.
        Thread.sleep(150);
        assertEquals(stopped, key(0, "OpticalZoomFocalLength"));
        assertNull(result(cb -> camera.setOpticalZoomFocalLength(430, cb)));
        assertEquals(10f, value(camera::getOpticalZoomFactor), 0.01f);

        assertNull(result(cb -> camera.setISO(ISO.ISO_1600, cb)));
        // ISO 1600 is saved to USER1 and ISO is changed to 100; loading USER1 must then bring 1600
        // back.
        assertNull(result(cb -> camera.saveSettingsToProfile(CustomSettingsProfile.USER1, cb)));
        assertNull(result(cb -> camera.setISO(ISO.ISO_100, cb)));
        assertNull(result(cb -> camera.loadSettingsFromProfile(CustomSettingsProfile.USER1, cb)));
        assertSame(ISO.ISO_1600, value(camera::getISO));
        // USER2 was never saved in this test, so loading it is refused with COMMON_PARAM_INVALID.
        assertSame(DJIError.COMMON_PARAM_INVALID, result(cb -> camera.loadSettingsFromProfile(CustomSettingsProfile.USER2, cb)));
        // Restoring factory settings puts ISO back to AUTO.
        assertNull(result(camera::restoreFactorySettings));
        assertSame(ISO.AUTO, value(camera::getISO));
    }

    @Test
    public void visionStabilizationIsConfirmedByThePush() {
        CameraImpl camera = camera("P4P", null);
        // The set completes once the camera confirms the new value, and the get then agrees with
        // it.
        assertNull(result(cb -> camera.setVisionStabilizationEnabled(true, cb)));
        assertEquals(Boolean.TRUE, value(camera::getVisionStabilizationEnabled));
        // Already on: confirmed at once.
        assertNull(result(cb -> camera.setVisionStabilizationEnabled(true, cb)));
        assertNull(result(cb -> camera.setVisionStabilizationEnabled(false, cb)));

        // This camera has no vision stabilization: no push comes, and the wait times out after 3 s.
        CameraImpl x5s = camera("Inspire2", null);
        TestAircraft.Result<Object> timeout = new TestAircraft.Result<>();
        x5s.setVisionStabilizationEnabled(true, timeout);
        // After flush, the background looper's clock is advanced by hand.
        TestAircraft.flush();
        // Idling 2900 ms leaves the callback uncalled, and the next 100 ms reach 3000 ms and
        // deliver COMMON_TIMEOUT, which pins the limit between the two.
        shadowOf(LooperUtil.getBackgroundLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, timeout.calls);
        shadowOf(LooperUtil.getBackgroundLooper()).idleFor(Duration.ofMillis(100));
        assertSame(DJIError.COMMON_TIMEOUT, timeout.await().error);
    }
}
