/*
 * Connects each simulated platform through TestAircraft and checks which component classes the
 * product builds for it, comparing simple class names read from the product's component and group
 * maps. The PLATFORMS table drives the main test: each row holds the platform name, the rc type
 * passed on (null keeps the platform's own) and the text that describe must produce. Other tests
 * check how repeated components are numbered and that a component appearing later reaches the
 * BaseProductListener. Every test leaves a product connected, so tearDown disconnects it.
 */
package dji.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dji.midware.component.DJIComponentManager.RcComponentType;
import dji.sdk.products.Aircraft;
import dji.sdk.products.HandHeld;
import simulator.TestAircraft;

@RunWith(RobolectricTestRunner.class)
public class ProductAssemblyTest {

    /**
     * Runs after each test so that a product connected in one test does not carry into the next.
     */
    @After
    public void tearDown() {
        TestAircraft.disconnect();
    }

    /** platform, rc (null: its own), then the parts expected. */
    private static final String[][] PLATFORMS = {
            {"P4P", null, "cameras=[CameraImpl] gimbals=[P4Gimbal] fc=FlightControllerBase batteries=[PhantomBattery] rc=PauseAwareRemoteController mrc=null handheld=null"},
            {"P4", null, "cameras=[CameraImpl] gimbals=[P4Gimbal] fc=P4FlightController batteries=[PhantomBattery] rc=PauseAwareRemoteController mrc=null handheld=null"},
            {"P3c", null, "cameras=[CameraImpl] gimbals=[P3Gimbal] fc=LegacyFlightController batteries=[PhantomBattery] rc=MinimalRemoteController mrc=null handheld=null"},
            {"Inspire", null, "cameras=[CameraImpl] gimbals=[SingleAxisGimbal] fc=LegacyFlightController batteries=[InspireBattery] rc=StandardButtonRemoteController mrc=null handheld=null"},
            {"Inspire2", null, "cameras=[CameraImpl] gimbals=[Inspire2Gimbal] fc=FlightControllerBase batteries=[MultiBatteryV1, MultiBatteryV1] rc=MasterSlaveRemoteController mrc=null handheld=null"},
            {"M210", null, "cameras=[CameraImpl, CameraImpl] gimbals=[DualGimbal, DualGimbal] fc=FlightControllerBase batteries=[MultiBatteryV1, MultiBatteryV1] rc=NoTransformationMasterSlaveRemoteController mrc=null handheld=null"},
            {"M600", null, "cameras=[CameraImpl] gimbals=[SingleAxisGimbal] fc=M600FlightController batteries=[MultiBatteryV2, MultiBatteryV2, MultiBatteryV2, MultiBatteryV2, MultiBatteryV2, MultiBatteryV2] rc=StandardButtonRemoteController mrc=null handheld=null"},
            {"FoldingDrone", null, "cameras=[CameraImpl] gimbals=[P4Gimbal] fc=FlightControllerBase batteries=[SparkBattery] rc=FiveDRemoteController mrc=null handheld=null"},
            {"Spark", "None", "cameras=[CameraImpl] gimbals=[SparkGimbal] fc=FlightControllerBase batteries=[SparkBattery] rc=null mrc=MobileRemoteController handheld=null"},
            {"Unknown", null, "cameras=[CameraImpl] gimbals=[SingleAxisGimbal] fc=A3N3FlightController batteries=[A3N3Battery] rc=StandardButtonRemoteController mrc=null handheld=null"},
            {"OSMO", null, "cameras=[CameraImpl] gimbals=[OsmoGimbal] fc=null batteries=[OsmoBattery] rc=null mrc=null handheld=OSMOHandheldController"},
    };

    @Test
    public void eachPlatformGetsTheComponentsOfItsTypes() {
        // All rows run in one test, and the platform name is the assertion message, so a failure
        // names the platform whose parts differ.
        for (String[] row : PLATFORMS) {
            // The middle argument is null in every row; row[1] is "None" only for Spark, which
            // gives it a MobileRemoteController and no remote controller.
            BaseProduct product = TestAircraft.connectProduct(row[0], null, row[1]);
            assertEquals(row[0], row[2], describe(product));
            // toString of a product gives back the platform name it was connected with.
            assertEquals(row[0], row[0], product.toString());
            assertNotNull(row[0], product.getAirLink());
            // Only the OSMO row may yield a HandHeld; every other row must not.
            assertEquals(row[0].equals("OSMO"), product instanceof HandHeld);
        }
    }

    @Test
    public void multipleComponentsAreNumberedAndTheFirstIsTheTypedOne() {
        Aircraft aircraft = TestAircraft.connect("M210");
        // The M210 has two cameras, gimbals and batteries, and the second of each carries index 1,
        // so the index follows the position in the list.
        assertEquals(1, aircraft.getCameras().get(1).getIndex());
        assertEquals(1, aircraft.getGimbals().get(1).getIndex());
        assertEquals(1, aircraft.getBatteries().get(1).getIndex());
        // The single getters return the same instance as list element 0, not a separate object.
        assertSame(aircraft.getCameras().get(0), aircraft.getCamera());
        assertSame(aircraft.getGimbals().get(0), aircraft.getGimbal());
        assertSame(aircraft.getBatteries().get(0), aircraft.getBattery());
    }

    @Test
    public void aComponentThatComesAfterARefreshReachesTheListener() {
        // Connected without the None rc type, the Spark starts with no mobile remote controller.
        Aircraft aircraft = TestAircraft.connect("Spark");
        assertNull(aircraft.getMobileRemoteController());
        final List<Object[]> changes = new ArrayList<>();
        // The listener is set before the rc type changes, so the change that creates the mobile
        // remote controller must be delivered to it.
        aircraft.setBaseProductListener(new BaseProduct.BaseProductListener() {
            @Override
            public void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent) {
                // Callbacks may run on a thread other than the test's, so adding and reading both
                // hold the list's monitor.
                synchronized (changes) {
                    changes.add(new Object[]{key, oldComponent, newComponent});
                }
            }

            @Override
            public void onConnectivityChange(boolean isConnected) {
            }
        });
        // The remote controller goes off: the phone flies the Spark itself.
        TestAircraft.simulator().setRcType(RcComponentType.None);
        // Polls until the product holds the new component; flush then lets callbacks still queued
        // run before the list is read.
        TestAircraft.waitFor(() -> aircraft.getMobileRemoteController() != null);
        TestAircraft.flush();
        boolean reported = false;
        synchronized (changes) {
            for (Object[] change : changes) {
                // Other keys may change too while the rc type switches, so only the
                // MOBILE_REMOTE_CONTROLLER entry is checked: old null, new the very instance the
                // product now holds.
                if (change[0] == BaseProduct.ComponentKey.MOBILE_REMOTE_CONTROLLER) {
                    assertNull(change[1]);
                    assertSame(aircraft.getMobileRemoteController(), change[2]);
                    reported = true;
                }
            }
        }
        // Fails if no entry for that key came at all.
        assertTrue(reported);
    }

    /**
     * Builds the one-line text compared against PLATFORMS: cameras and gimbals come from
     * componentGroupMap, batteries from getBatteries, the hand-held controller from componentMap,
     * and the single parts from Aircraft getters.
     */
    private static String describe(BaseProduct product) {
        List<String> cameras = new ArrayList<>();
        for (BaseComponent c : list(product, BaseProduct.ComponentGroupKey.CameraGroup)) {
            cameras.add(name(c));
        }
        List<String> gimbals = new ArrayList<>();
        for (BaseComponent c : list(product, BaseProduct.ComponentGroupKey.GimbalGroup)) {
            gimbals.add(name(c));
        }
        List<String> batteries = new ArrayList<>();
        for (BaseComponent c : product.getBatteries()) {
            batteries.add(name(c));
        }
        // A product that is not an Aircraft, such as OSMO, prints null for the flight controller
        // and both remote controllers.
        Aircraft aircraft = product instanceof Aircraft ? (Aircraft) product : null;
        return "cameras=" + cameras + " gimbals=" + gimbals
                + " fc=" + name(aircraft == null ? null : aircraft.getFlightController())
                + " batteries=" + batteries
                + " rc=" + name(aircraft == null ? null : aircraft.getRemoteController())
                + " mrc=" + name(aircraft == null ? null : aircraft.getMobileRemoteController())
                + " handheld=" + name(product.componentMap.get(BaseProduct.ComponentKey.HAND_HELD_CONTROLLER));
    }

    /**
     * A missing group gives an empty list, printed as [], rather than a NullPointerException in
     * the loops above.
     */
    private static List<BaseComponent> list(BaseProduct product, BaseProduct.ComponentGroupKey key) {
        List<BaseComponent> list = product.componentGroupMap.get(key);
        return list == null ? new ArrayList<BaseComponent>() : list;
    }

    /**
     * Only the simple class name is compared, so same-named classes from different packages would
     * look alike.
     */
    private static String name(Object component) {
        return component == null ? "null" : component.getClass().getSimpleName();
    }
}
