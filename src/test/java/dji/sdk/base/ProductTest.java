/*
 * Drives whole simulated products and checks product-level behaviour: the reported model and
 * firmware, the name round trip, diagnostics updates, and that a disconnected product's components
 * and callbacks stay silent after another product connects. TestAircraft connects a platform,
 * parts of the simulator are changed to produce pushes, and waitFor and flush wait for the SDK to
 * react. tearDown disconnects and clears the firmware system property so a version set in one test
 * does not reach the next connect.
 */
package dji.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import dji.common.error.DJIError;
import dji.common.camera.SystemState;
import dji.common.product.Model;
import dji.common.remotecontroller.HardwareState;
import dji.internal.diagnostics.CompassDiagnosticsHandler;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.mobilerc.MobileRemoteController;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;
import simulator.SimulatedFlightController;
import simulator.SimulatedProduct;
import simulator.SimulatedRemoteController;
import simulator.TestAircraft;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @After
    public void tearDown() {
        TestAircraft.disconnect();
        System.clearProperty(SimulatedProduct.FIRMWARE);
    }

    @Test
    public void theProductAnswersWhatTheAircraftReported() {
        // Set before connect; the product then reports exactly this version string.
        System.setProperty(SimulatedProduct.FIRMWARE, "02.01.0300");
        Aircraft aircraft = TestAircraft.connect("P4P");
        assertSame(Model.PHANTOM_4_PRO, aircraft.getModel());
        assertTrue(aircraft.isConnected());
        assertEquals("02.01.0300", aircraft.getFirmwarePackageVersion());
        assertEquals("P4P", aircraft.toString());
        // Disconnecting flips isConnected on the same Aircraft object the test still holds.
        TestAircraft.disconnect();
        assertFalse(aircraft.isConnected());
    }

    @Test
    public void theNameIsSetAndReadBackThroughTheAircraft() {
        Aircraft aircraft = TestAircraft.connect("P4P");
        // Result collects the callback's value or error, and await returns them once the callback
        // has answered.
        TestAircraft.Result<String> set = new TestAircraft.Result<>();
        aircraft.setName("Bird", set);
        assertNull(set.await().error);
        TestAircraft.Result<String> get = new TestAircraft.Result<>();
        aircraft.getName(get);
        assertEquals("Bird", get.await().value);
        // Reads the name from the simulated product part itself, showing the set reached the
        // aircraft.
        assertEquals("Bird", ((SimulatedProduct) TestAircraft.simulator().getPart("Product", 0)).getName());

        // After disconnect both calls still answer, with COMMON_TIMEOUT, instead of never calling
        // back.
        TestAircraft.disconnect();
        set = new TestAircraft.Result<>();
        aircraft.setName("Other", set);
        assertSame(DJIError.COMMON_TIMEOUT, set.await().error);
        get = new TestAircraft.Result<>();
        aircraft.getName(get);
        assertSame(DJIError.COMMON_TIMEOUT, get.await().error);
    }

    @Test
    public void diagnosticsListTheFaultsThatTheAircraftShows() {
        Aircraft aircraft = TestAircraft.connect("P4P");
        final List<List<DJIDiagnostics>> updates = new CopyOnWriteArrayList<>();
        // The first update comes without any fault, as an empty list; counting updates tells each
        // later change apart.
        aircraft.setDiagnosticsInformationCallback(updates::add);
        TestAircraft.waitFor(() -> updates.size() == 1);
        assertTrue(updates.get(0).isEmpty());

        SimulatedFlightController fc = TestAircraft.simulator().getPart("FlightController", 0);
        // A compass error adds exactly one diagnostic with the compass code for component index 0;
        // clearing it brings an empty list again.
        fc.setCompassError(true);
        TestAircraft.waitFor(() -> updates.size() == 2);
        assertEquals(1, updates.get(1).size());
        assertEquals(CompassDiagnosticsHandler.COMPASS_ERROR, updates.get(1).get(0).getCode());
        assertEquals(0, updates.get(1).get(0).getComponentIndex());

        fc.setCompassError(false);
        TestAircraft.waitFor(() -> updates.size() == 3);
        assertTrue(updates.get(2).isEmpty());
    }

    @Test
    public void theComponentsOfAGoneProductAreDisconnected() {
        // The component objects are taken while connected, so the checks below act on instances
        // from before the disconnect.
        Aircraft aircraft = TestAircraft.connect("P4P");
        FlightController fc = aircraft.getFlightController();
        RemoteController rc = aircraft.getRemoteController();
        Gimbal gimbal = aircraft.getGimbal();
        assertTrue(fc.isConnected() && rc.isConnected());
        TestAircraft.disconnect();
        assertFalse(fc.isConnected());
        assertFalse(rc.isConnected());
        // It hears no more pushes.
        assertFalse(EventBus.getDefault().isRegistered(gimbal));

        // Spark with rc type None yields a MobileRemoteController, which disconnect must also mark
        // disconnected.
        MobileRemoteController mobile = TestAircraft.connect("Spark", null, "None").getMobileRemoteController();
        assertTrue(mobile.isConnected());
        TestAircraft.disconnect();
        assertFalse(mobile.isConnected());
    }

    @Test
    public void theCallbacksOfAGoneProductHearNothingFromTheNext() {
        Aircraft aircraft = TestAircraft.connect("P4P");
        List<SystemState> states = new CopyOnWriteArrayList<>();
        List<List<DJIDiagnostics>> diagnostics = new CopyOnWriteArrayList<>();
        aircraft.getCamera().setSystemStateCallback(states::add);
        aircraft.setDiagnosticsInformationCallback(diagnostics::add);
        // Both callbacks must have heard something before disconnect, so heard is a real baseline
        // and diagnostics holds exactly one update.
        TestAircraft.waitFor(() -> !states.isEmpty() && diagnostics.size() == 1);
        TestAircraft.disconnect();
        int heard = states.size();

        // A second P4P is a new Aircraft; the compass error and the photo start below make it push
        // diagnostics and camera state that the old callbacks must not receive.
        Aircraft next = TestAircraft.connect("P4P");
        List<List<DJIDiagnostics>> nextDiagnostics = new CopyOnWriteArrayList<>();
        next.setDiagnosticsInformationCallback(nextDiagnostics::add);
        ((SimulatedFlightController) TestAircraft.simulator().getPart("FlightController", 0)).setCompassError(true);
        TestAircraft.<Void>call(next.getCamera()::startShootPhoto);
        // Waiting for the new aircraft's second update and then flushing ensures those pushes were
        // handled before the counts are compared.
        TestAircraft.waitFor(() -> nextDiagnostics.size() == 2);
        TestAircraft.flush();
        assertEquals(heard, states.size());
        assertEquals(1, diagnostics.size());
    }

    @Test
    public void theNextProductCarriesNoneOfTheGoneAircraftsValues() {
        // Leaves a compass error and a held goHome control on the P4P simulator, then replaces the
        // product.
        TestAircraft.connect("P4P");
        ((SimulatedFlightController) TestAircraft.simulator().getPart("FlightController", 0)).setCompassError(true);
        ((SimulatedRemoteController) TestAircraft.simulator().getPart("RemoteController", 0)).setControls("goHome", true);
        TestAircraft.flush();

        // The OSMO's first diagnostics update is empty, so the P4P's compass error did not carry
        // over.
        BaseProduct osmo = TestAircraft.connectProduct("OSMO", null, null);
        List<List<DJIDiagnostics>> updates = new CopyOnWriteArrayList<>();
        osmo.setDiagnosticsInformationCallback(updates::add);
        TestAircraft.waitFor(() -> updates.size() == 1);
        assertTrue(updates.get(0).isEmpty());

        // A fresh P4 rc must not report the earlier goHome button; moving the sticks makes the rc
        // push a hardware state to read.
        RemoteController rc = TestAircraft.connect("P4").getRemoteController();
        AtomicReference<HardwareState> hardware = new AtomicReference<>();
        rc.setHardwareStateCallback(hardware::set);
        ((SimulatedRemoteController) TestAircraft.simulator().getPart("RemoteController", 0)).moveSticks(1024, 1124, 1024, 1024);
        TestAircraft.waitFor(() -> hardware.get() != null);
        assertFalse(hardware.get().getGoHomeButton().isClicked());
    }
}
