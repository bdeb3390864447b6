/*
 * Checks the remote controller's common behaviour on several simulated platforms. Each connect
 * picks a controller class and button layout by platform. Settings are written and read back
 * through completion callbacks, master/slave calls are refused on hardware that lacks the mode,
 * and pushes from the simulated controller reach the hardware, GPS and charge callbacks. simRc()
 * is shared with the master/slave tests and returns the simulated controller of the aircraft
 * connected last.
 */
package dji.sdk.remotecontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static simulator.TestAircraft.call;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import dji.common.error.DJIError;
import dji.common.remotecontroller.AircraftMapping;
import dji.common.remotecontroller.AircraftMappingStyle;
import dji.common.remotecontroller.ChargeMobileMode;
import dji.common.remotecontroller.ChargeRemaining;
import dji.common.remotecontroller.CustomButtonTags;
import dji.common.remotecontroller.GPSData;
import dji.common.remotecontroller.GimbalAxis;
import dji.common.remotecontroller.HardwareState;
import dji.common.remotecontroller.PairingState;
import dji.common.remotecontroller.RCMode;
import simulator.SimulatedRemoteController;
import simulator.TestAircraft;

@RunWith(RobolectricTestRunner.class)
public class RemoteControllerTest {

    @After
    public void tearDown() {
        TestAircraft.disconnect();
    }

    /**
     * Part index 0 of kind "RemoteController" on the current simulator; it is only meaningful
     * after a connect, since each connect replaces the simulator.
     */
    static SimulatedRemoteController simRc() {
        return TestAircraft.simulator().getPart("RemoteController", 0);
    }

    /**
     * Encodes which controls exist as one character each, in the order of the comment in the
     * layout test. For example, P4's "1111011010" means C1, C2, GoHome and Playback are present,
     * Pause is absent, Record and Shutter are present, 5D is absent, RightWheel is present and
     * there is no transformation switch.
     */
    private static String presence(HardwareState s) {
        HardwareState.Button[] buttons = {s.getC1Button(), s.getC2Button(), s.getGoHomeButton(), s.getPlaybackButton(),
                s.getPauseButton(), s.getRecordButton(), s.getShutterButton(), s.getFiveDButton(), s.getRightWheel()};
        StringBuilder b = new StringBuilder();
        for (HardwareState.Button button : buttons) {
            b.append(button.isPresent() ? '1' : '0');
        }
        return b.append(s.getTransformationSwitch().isPresent() ? '1' : '0').toString();
    }

    @Test
    public void eachRcKindHasItsHardwareLayout() {
        // platform, class, presence of C1 C2 GoHome Playback Pause Record Shutter 5D RightWheel Transformation
        // (the P3/P4 controllers have playback, the later ones pause)
        Object[][] kinds = {
                {"P4", PauseAwareRemoteController.class, "1111011010"},
                {"P4P", PauseAwareRemoteController.class, "1110111010"},
                {"Inspire", StandardButtonRemoteController.class, "1111011011"},
                {"Inspire2", MasterSlaveRemoteController.class, "1111011011"},
                {"M200", NoTransformationMasterSlaveRemoteController.class, "1111011010"},
                {"P3c", MinimalRemoteController.class, "0000000000"},
                {"Spark", FiveDRemoteController.class, "1110111110"},
        };
        for (Object[] kind : kinds) {
            // Each connect drops the aircraft of the previous loop turn, so every platform is
            // checked on a fresh link.
            RemoteController rc = TestAircraft.connect((String) kind[0]).getRemoteController();
            // The platform string is the assertion message, so a failure names the kind that
            // broke.
            assertSame(kind[0].toString(), kind[1], rc.getClass());
            // Reads the hardwareState field directly, so every class listed above must be a
            // CommonRemoteController or the cast throws.
            assertEquals(kind[0].toString(), kind[2], presence(((CommonRemoteController) rc).hardwareState));
            assertTrue(rc.isConnected());
        }
    }

    @Test
    public void settingsAreSetThenRead() {
        final RemoteController rc = TestAircraft.connect("P4P").getRemoteController();
        assertNull(call(r -> rc.setName("MyRC", r)).error);
        assertEquals("MyRC", TestAircraft.<String>call(rc::getName).value);
        assertNull(call(r -> rc.setPassword("4321", r)).error);
        assertEquals("4321", TestAircraft.<String>call(rc::getPassword).value);
        assertNull(call(r -> rc.setAircraftMappingStyle(AircraftMappingStyle.STYLE_1, r)).error);
        assertEquals(AircraftMappingStyle.STYLE_1, TestAircraft.<AircraftMappingStyle>call(rc::getAircraftMappingStyle).value);
        AircraftMapping mapping = new AircraftMapping(AircraftMapping.Target.PITCH, AircraftMapping.Target.YAW,
                AircraftMapping.Target.THROTTLE, AircraftMapping.Target.ROLL);
        assertNull(call(r -> rc.setCustomAircraftMapping(mapping, r)).error);
        // assertSame holds only if the getter hands back the very mapping object that was set.
        assertSame(mapping, TestAircraft.<AircraftMapping>call(rc::getCustomAircraftMapping).value);
        assertNull(call(r -> rc.setLeftWheelGimbalControlAxis(GimbalAxis.YAW, r)).error);
        assertEquals(GimbalAxis.YAW, TestAircraft.<GimbalAxis>call(rc::getLeftWheelGimbalControlAxis).value);
        CustomButtonTags tags = new CustomButtonTags((short) 3, (short) 7);
        assertNull(call(r -> rc.setCustomButtonTags(tags, r)).error);
        // CustomButtonTags takes the C1 then the C2 tag, so the C2 tag read back is the 7 given
        // second.
        assertEquals(7, TestAircraft.<CustomButtonTags>call(rc::getCustomButtonTags).value.getC2ButtonTag());
        assertNull(call(r -> rc.setChargeMobileMode(ChargeMobileMode.INTELLIGENT, r)).error);
        assertEquals(ChargeMobileMode.INTELLIGENT, TestAircraft.<ChargeMobileMode>call(rc::getChargeMobileMode).value);

        // Pairing runs until the aircraft answers.
        assertNull(call(r -> rc.startPairing(r)).error);
        assertEquals(PairingState.PAIRING, TestAircraft.<PairingState>call(rc::getPairingState).value);
        // Each poll issues a new getPairingState call until the simulated aircraft reports PAIRED.
        TestAircraft.waitFor(() -> call(rc::getPairingState).value == PairingState.PAIRED);
    }

    @Test
    public void masterSlaveOperationsAreRefusedWithoutMasterSlaveHardware() {
        final RemoteController rc = TestAircraft.connect("P4P").getRemoteController();
        // P4P has no master/slave hardware, so the calls below fail with COMMON_UNSUPPORTED,
        // unlike the execution failure a supported controller gives in the wrong mode.
        assertFalse(rc.isMasterSlaveModeSupported());
        assertSame(DJIError.COMMON_UNSUPPORTED, call(r -> rc.setMode(RCMode.MASTER, r)).error);
        assertSame(DJIError.COMMON_UNSUPPORTED, call(r -> rc.setMasterAuthorizationCode("123456", r)).error);
        assertSame(DJIError.COMMON_UNSUPPORTED, TestAircraft.<String[]>call(rc::getMasters).error);
    }

    @Test
    public void pushesFeedTheCallbacks() {
        RemoteController rc = TestAircraft.connect("P4P").getRemoteController();
        AtomicReference<HardwareState> hardware = new AtomicReference<>();
        AtomicReference<GPSData> gps = new AtomicReference<>();
        AtomicReference<ChargeRemaining> charge = new AtomicReference<>();
        rc.setHardwareStateCallback(hardware::set);
        rc.setGPSDataCallback(gps::set);
        rc.setChargeRemainingCallback(charge::set);
        // In the assertions below, each asserted position equals its raw value less 1024: 924
        // gives -100 for the left stick's horizontal, 1324 gives 300 for its vertical, and 724
        // gives -300 for the right stick's vertical.
        simRc().moveSticks(924, 1324, 1024, 724);
        // Arguments come in name/value pairs; the assertions below show mode 2 read as flight mode
        // switch THREE and footStool 1 as DEPLOY.
        simRc().setControls("playback", true, "goHome", true, "mode", 2, "footStool", 1);
        simRc().moveTo(40.5, -3.7, 9);
        simRc().setCharge(2400, 40);
        // The wait requires goHome to be clicked, because a hardware push sent before setControls
        // could otherwise satisfy it with the old button state.
        TestAircraft.waitFor(() -> hardware.get() != null && hardware.get().getGoHomeButton().isClicked()
                && gps.get() != null && charge.get() != null);
        HardwareState state = hardware.get();
        assertEquals(-100, state.getLeftStick().getHorizontalPosition());
        assertEquals(300, state.getLeftStick().getVerticalPosition());
        assertEquals(-300, state.getRightStick().getVerticalPosition());
        assertEquals(HardwareState.FlightModeSwitch.THREE, state.getFlightModeSwitch());
        assertEquals(HardwareState.TransformationSwitchState.DEPLOY, state.getTransformationSwitch().getState());
        // The P4P controller has a pause button where older ones have playback.
        assertTrue(state.getPauseButton().isClicked());
        assertFalse(state.getPlaybackButton().isClicked());
        assertEquals(40.5, gps.get().getLatitude(), 1e-9);
        assertEquals(9, gps.get().getSatelliteCount());
        assertEquals(40, charge.get().getRemainingChargeInPercent());

        // Connecting P4 drops the P4P aircraft, so the earlier rc is no longer used.
        rc = TestAircraft.connect("P4").getRemoteController();
        rc.setHardwareStateCallback(hardware::set);
        // Cleared after the callback is set, so the wait below needs a push made after this point
        // rather than a value left over from before.
        hardware.set(null);
        simRc().setControls("playback", true);
        TestAircraft.waitFor(() -> hardware.get() != null);
        assertTrue(hardware.get().getPlaybackButton().isClicked());
        assertFalse(hardware.get().getPauseButton().isClicked());
    }
}
