/*
 * Checks what CameraImpl reports about itself and what its state callbacks deliver as the
 * simulated camera pushes updates. Static helpers, also used by CameraSettingsTest, do four
 * things: connect an aircraft and return its camera, run an operation or a read through
 * TestAircraft.call, read a camera key from the SDK cache, and take a list's last element. Most
 * tests register a callback that adds to a copy-on-write list, drive the camera, then poll with
 * waitFor until the expected update has arrived.
 */
package dji.internal.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static simulator.TestAircraft.waitFor;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import dji.common.camera.ExposureSettings;
import dji.common.camera.FocusState;
import dji.common.camera.PhotoTimeLapseSettings;
import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SDCardState;
import dji.common.camera.SSDOperationState;
import dji.common.camera.SSDState;
import dji.common.camera.SettingsDefinitions.Aperture;
import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.ExposureCompensation;
import dji.common.camera.SettingsDefinitions.ExposureMode;
import dji.common.camera.SettingsDefinitions.FocusMode;
import dji.common.camera.SettingsDefinitions.FocusStatus;
import dji.common.camera.SettingsDefinitions.ISO;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.camera.SettingsDefinitions.ShutterSpeed;
import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;
import dji.common.camera.SystemState;
import dji.common.camera.ThermalAreaTemperatureAggregations;
import dji.common.camera.ThermalExternalSceneSettings;
import dji.common.camera.ThermalMeasurementMode;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks.CompletionCallback;
import dji.common.util.CommonCallbacks.CompletionCallbackWith;
import dji.midware.util.LooperUtil;
import dji.sdk.camera.Camera;
import dji.sdk.camera.MediaFile;
import dji.sdk.products.Aircraft;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import simulator.TestAircraft;

/**
 * The camera's identity and its state streams, fed by the stand-in camera's pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStreamsTest {

    /**
     * The second argument names the cameras to mount; null leaves that to the platform. The camera
     * is cast to CameraImpl so the tests can reach its internal methods.
     */
    static CameraImpl camera(String platform, String cameras) {
        return (CameraImpl) TestAircraft.connect(platform, cameras, null).getCamera();
    }

    /** Runs an operation and returns its error, null on success. */
    static DJIError result(Consumer<CompletionCallback> operation) {
        // Callers compare the returned error with assertSame, because DJIError values are shared
        // constants.
        return TestAircraft.call(operation::accept).error;
    }

    /** Runs a read and returns its value; fails on an error. */
    static <T> T value(Consumer<CompletionCallbackWith<T>> read) {
        TestAircraft.Result<T> result = TestAircraft.call(read::accept);
        // A failed read fails the test here, so callers that expect an error build a
        // TestAircraft.Result themselves.
        assertNull(result.error);
        return result.value;
    }

    static Object key(int index, String name) {
        // A key with no cache entry gives null, not an exception, which lets waitFor poll before
        // the first push arrives.
        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(KeyHelper.getCameraKey(index, name));
        return value == null ? null : value.getData();
    }

    static <T> T last(List<T> list) {
        // Returns null for an empty list, so waitFor conditions can test last(...) != null before
        // the first update.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test
    public void identityAndSupportAreEachCamerasOwn() {
        // An M210 with two cameras, whose identities and support flags must stay separate.
        Aircraft aircraft = TestAircraft.connect("M210", null, null);
        CameraImpl first = (CameraImpl) aircraft.getCameras().get(0);
        Camera second = aircraft.getCameras().get(1);
        assertTrue(first.isConnected());
        assertEquals("X5S Camera", first.getDisplayName());
        assertEquals("01.05.0200", value(first::getFirmwareVersion));
        // The serial number is the camera's own key (no gimbal reports one).
        assertEquals("SIMCAMX5S00", value(first::getSerialNumber));
        assertEquals("SIMCAMZ3001", value(second::getSerialNumber));
        assertEquals("15mm F1.7", value(first::getLensInformation));
        assertTrue(first.isSSDSupported() && !second.isSSDSupported());
        assertTrue(second.isOpticalZoomSupported() && second.isTapZoomSupported() && !first.isOpticalZoomSupported());
        TestAircraft.Result<String> lens = new TestAircraft.Result<>();
        second.getLensInformation(lens);
        // The second camera has no lens information and answers COMMON_UNSUPPORTED.
        assertSame(DJIError.COMMON_UNSUPPORTED, lens.await().error);

        // A single camera builds its support keys at index 0 too.
        CameraImpl single = camera("Inspire2", null);
        assertTrue(single.isSSDSupported() && single.isPlaybackSupported() && !single.isThermalCamera());
        // Time-lapse support differs by platform: Inspire2 lacks it and P4P has it.
        assertFalse(single.isTimeLapseSupported());
        assertTrue(camera("P4P", null).isTimeLapseSupported());
    }

    @Test
    public void systemAndCardStatesFollowTheCameraWithTheModeRemap() {
        CameraImpl camera = camera("P4P", null);
        List<SystemState> states = new CopyOnWriteArrayList<>();
        List<SDCardState> cards = new CopyOnWriteArrayList<>();
        camera.setSystemStateCallback(states::add);
        camera.setSDCardStateCallBack(cards::add);
        // Both callbacks start firing from the camera's pushes without any request being made.
        waitFor(() -> !states.isEmpty() && !cards.isEmpty());
        assertSame(CameraMode.SHOOT_PHOTO, last(states).getMode());
        assertTrue(last(cards).isInserted() && last(cards).isFormatted() && !last(cards).isFull());
        // The simulated card starts formatted with 16000 MB in total and room for 2000 captures.
        assertEquals(16000, last(cards).getTotalSpaceInMB());
        assertEquals(2000, last(cards).getAvailableCaptureCount());

        assertNull(result(cb -> camera.startShootPhoto(cb)));
        // One photo lowers the available capture count by one, from 2000 to 1999.
        waitFor(() -> last(cards).getAvailableCaptureCount() == 1999);
        // anyMatch is used rather than last, because the single-photo flag may already be cleared
        // in the latest state.
        assertTrue(states.stream().anyMatch(SystemState::isShootingSinglePhoto));

        // The playback code stays playback; the new download code becomes media download.
        assertNull(result(cb -> camera.setMode(CameraMode.PLAYBACK, cb)));
        waitFor(() -> last(states).getMode() == CameraMode.PLAYBACK);
        assertNull(result(cb -> camera.setMode(CameraMode.MEDIA_DOWNLOAD, cb)));
        waitFor(() -> last(states).getMode() == CameraMode.MEDIA_DOWNLOAD);

        // Where the download mode reports the playback code, that code is media download.
        CameraImpl spark = camera("Spark", null);
        List<SystemState> sparkStates = new CopyOnWriteArrayList<>();
        spark.setSystemStateCallback(sparkStates::add);
        // Spark has no separate playback mode, so asking for PLAYBACK is refused as unsupported.
        assertSame(DJIError.COMMON_UNSUPPORTED, result(cb -> spark.setMode(CameraMode.PLAYBACK, cb)));
        assertNull(result(cb -> spark.setMode(CameraMode.MEDIA_DOWNLOAD, cb)));
        waitFor(() -> last(sparkStates) != null && last(sparkStates).getMode() == CameraMode.MEDIA_DOWNLOAD);
    }

    @Test
    public void exposureSettingsFollowTheSettings() {
        CameraImpl camera = camera("P4P", null);
        List<ExposureSettings> updates = new CopyOnWriteArrayList<>();
        camera.setExposureSettingsCallback(updates::add);
        assertNull(result(cb -> camera.setExposureMode(ExposureMode.MANUAL, cb)));
        assertNull(result(cb -> camera.setISO(ISO.ISO_400, cb)));
        assertNull(result(cb -> camera.setShutterSpeed(ShutterSpeed.SHUTTER_SPEED_1_12_DOT_5, cb)));
        assertNull(result(cb -> camera.setExposureCompensation(ExposureCompensation.N_0_7, cb)));
        assertNull(result(cb -> camera.setAperture(Aperture.F_5_6, cb)));
        // The aperture was set last, so waiting for it means the update also holds the earlier
        // settings checked below.
        waitFor(() -> last(updates) != null && last(updates).getAperture() == Aperture.F_5_6);
        ExposureSettings settings = last(updates);
        assertSame(ISO.ISO_400, settings.getISO());
        assertSame(ShutterSpeed.SHUTTER_SPEED_1_12_DOT_5, settings.getShutterSpeed());
        assertSame(ExposureCompensation.N_0_7, settings.getExposureCompensation());
        // A later change to one setting on its own produces another update.
        assertNull(result(cb -> camera.setShutterSpeed(ShutterSpeed.SHUTTER_SPEED_2_DOT_5, cb)));
        waitFor(() -> last(updates).getShutterSpeed() == ShutterSpeed.SHUTTER_SPEED_2_DOT_5);
    }

    @Test
    public void newFilesAndTimeLapsePreviewsWithoutAskingForTheMediaManager() {
        CameraImpl camera = camera("P4P", null);
        List<MediaFile> files = new CopyOnWriteArrayList<>();
        List<Bitmap> previews = new CopyOnWriteArrayList<>();
        camera.setMediaFileCallback(files::add);
        camera.setTimeLapsePreviewCallback(previews::add);
        assertNull(result(cb -> camera.startShootPhoto(cb)));
        // A single photo gives exactly one new file and no time-lapse preview.
        waitFor(() -> files.size() == 1);
        assertSame(MediaFile.MediaType.JPEG, files.get(0).getMediaType());
        // The creation date follows the pattern yyyy-MM-dd HH:mm:ss.
        assertTrue(files.get(0).getDateCreated().matches("20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(previews.isEmpty());

        // A time-lapse of five frames: each frame gives a preview, not a new file; the video does.
        assertNull(result(cb -> camera.setShootPhotoMode(ShootPhotoMode.TIME_LAPSE, cb)));
        assertNull(result(cb -> camera.setPhotoTimeLapseSettings(new PhotoTimeLapseSettings(2, 1), cb)));
        assertNull(result(cb -> camera.startShootPhoto(cb)));
        // The time-lapse adds one more file, making two, and that second file is a MOV.
        waitFor(() -> files.size() == 2);
        waitFor(() -> previews.size() == 5);
        assertSame(MediaFile.MediaType.MOV, files.get(1).getMediaType());
        // Each preview is a 16 by 12 bitmap.
        assertEquals(16, previews.get(0).getWidth());
        assertEquals(12, previews.get(0).getHeight());
    }

    @Test
    public void aDestroyedCameraDropsTheNewFilesStillQueued() throws Exception {
        CameraImpl camera = camera("P4P", null);
        List<MediaFile> files = new CopyOnWriteArrayList<>();
        camera.setMediaFileCallback(files::add);
        // Hold the dispatch thread while the file's push arrives, then destroy the camera.
        CountDownLatch hold = new CountDownLatch(1);
        // A runnable blocked on the latch stalls the background looper, so the push for the new
        // file queues behind it.
        new Handler(LooperUtil.getBackgroundLooper()).post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        });
        // The callback is null because only the pushed file matters here.
        camera.startShootPhoto(null);
        // A capture count of 1999 shows the shot's push arrived while dispatch was still blocked.
        waitFor(() -> Long.valueOf(1999).equals(key(0, "SDCardAvailableCaptureCount")));
        // The order matters: releasing the looper before destroy would let the queued file reach
        // the callback.
        camera.destroy();
        hold.countDown();
        // flush lets the queued work run, so an empty list means the destroyed camera dropped the
        // file.
        TestAircraft.flush();
        assertTrue(files.isEmpty());
    }

    @Test
    public void ssdStateOnAnSsdCamera() {
        CameraImpl camera = camera("Inspire2", null);
        List<SSDState> states = new CopyOnWriteArrayList<>();
        camera.setSSDStateCallback(states::add);
        // Waits for an IDLE report before checking the initial resolution.
        waitFor(() -> last(states) != null && last(states).getSSDOperationState() == SSDOperationState.IDLE);
        assertTrue(last(states).isConnected());
        assertSame(VideoResolution.RESOLUTION_5280x2160, last(states).getVideoResolution());
        assertNull(result(cb -> camera.setSSDVideoResolutionAndFrameRate(
                new ResolutionAndFrameRate(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.FRAME_RATE_60_FPS), cb)));
        assertNull(result(cb -> camera.setSSDVideoRecordingEnabled(true, cb)));
        assertNull(result(cb -> camera.setMode(CameraMode.RECORD_VIDEO, cb)));
        // Recording with SSD recording enabled moves the SSD to SAVING, and the state carries the
        // 60 fps set just before.
        assertNull(result(cb -> camera.startRecordVideo(cb)));
        waitFor(() -> last(states).getSSDOperationState() == SSDOperationState.SAVING);
        assertSame(VideoFrameRate.FRAME_RATE_60_FPS, last(states).getVideoFrameRate());
        assertNull(result(cb -> camera.stopRecordVideo(cb)));
        assertNull(result(cb -> camera.formatSSD(cb)));
        // anyMatch is used because the FORMATTING state may already be over by the time of the
        // last update.
        waitFor(() -> states.stream().anyMatch(s -> s.getSSDOperationState() == SSDOperationState.FORMATTING));
        waitFor(() -> last(states).getSSDOperationState() == SSDOperationState.IDLE);

        // Without an SSD the callback is not kept.
        CameraImpl p4p = camera("P4P", null);
        List<SSDState> none = new CopyOnWriteArrayList<>();
        p4p.setSSDStateCallback(none::add);
        // flush gives any update a chance to arrive, so an empty list means the callback was not
        // kept.
        TestAircraft.flush();
        assertTrue(none.isEmpty());
    }

    @Test
    public void focusStateOnAnInterchangeableLensCamera() {
        CameraImpl camera = camera("M600", null);
        List<FocusState> states = new CopyOnWriteArrayList<>();
        camera.setFocusStateCallback(states::add);
        // The first usable report shows AUTO focus with a lens mounted and the AF switch on.
        waitFor(() -> last(states) != null && last(states).getFocusMode() == FocusMode.AUTO);
        assertTrue(last(states).isLensMounted() && last(states).isAFSwitchOn());
        // The lens's switch follows manual focus on this camera; the ring runs the MF assistant.
        assertNull(result(cb -> camera.setFocusMode(FocusMode.MANUAL, cb)));
        assertNull(result(cb -> camera.setFocusRingValue(40, cb)));
        // Setting the ring starts the assistant: some update shows it working while FOCUSING, and
        // the last one shows SUCCESSFUL.
        waitFor(() -> last(states).getFocusStatus() == FocusStatus.SUCCESSFUL);
        assertTrue(states.stream().anyMatch(s -> s.isFocusAssistantWorking() && s.getFocusStatus() == FocusStatus.FOCUSING));
        assertSame(FocusMode.MANUAL, last(states).getFocusMode());
        assertFalse(last(states).isAFSwitchOn());
        // In manual focus, the assistant is enabled for MF and off for AF.
        assertTrue(last(states).isFocusAssistantEnabledForMF() && !last(states).isFocusAssistantEnabledForAF());
    }

    @Test
    public void thermalSpotAreaAndSceneStreams() {
        CameraImpl camera = camera("M100", "TAU640");
        List<Float> spots = new CopyOnWriteArrayList<>();
        List<ThermalAreaTemperatureAggregations> areas = new CopyOnWriteArrayList<>();
        List<ThermalExternalSceneSettings> scenes = new CopyOnWriteArrayList<>();
        camera.setThermalTemperatureCallback(spots::add);
        camera.setThermalAreaTemperatureAggregationsCallback(areas::add);
        camera.setThermalExternalSceneSettingsCallback(scenes::add);
        assertNull(result(cb -> camera.setThermalMeasurementMode(ThermalMeasurementMode.SPOT_METERING, cb)));
        // The spot temperature stream is expected to rise above 59.9 once the target point is set.
        assertNull(result(cb -> camera.setThermalSpotMeteringTargetPoint(new PointF(0.6f, 0.4f), cb)));
        waitFor(() -> last(spots) != null && last(spots) > 59.9f);
        // No area aggregation arrives while spot metering is on.
        assertTrue(areas.isEmpty());

        // Switching to area metering starts the area stream.
        assertNull(result(cb -> camera.setThermalMeasurementMode(ThermalMeasurementMode.AREA_METERING, cb)));
        waitFor(() -> !areas.isEmpty());
        ThermalAreaTemperatureAggregations area = last(areas);
        // The hottest point is expected within 4 pixels of (384, 204).
        assertEquals(384, area.getMaxTemperaturePoint().x, 4);
        assertEquals(204, area.getMaxTemperaturePoint().y, 4);
        // Minimum below average below maximum shows the area holds a spread of temperatures.
        assertTrue(area.getMinAreaTemperature() < area.getAverageAreaTemperature()
                && area.getAverageAreaTemperature() < area.getMaxAreaTemperature());

        assertNull(result(cb -> camera.setThermalAtmosphericTemperature(23.5f, cb)));
        // Exact float equality works here because 23.5 is exactly representable in binary.
        waitFor(() -> last(scenes) != null && last(scenes).getAtmosphericTemperature() == 23.5f);
        // Emissivity is not set in this test and reads 0.95.
        assertEquals(0.95f, last(scenes).getSceneEmissivity(), 0.001f);
    }
}
