/*
 * Checks the fly zones the manager reports around the aircraft, the check on simulated flights,
 * and the fly-zone state with its airport height limits. Its static helpers are also used by the
 * database and unlock tests. start resets the simulated server, the unlock server state, the
 * sign-in and the zone databases, then connects or disconnects, and it runs before manager so the
 * manager sees that setup. zone writes zones straight into the fly-forbid database, and
 * refreshDataBase is called afterwards before the manager's results are checked. Every manager is
 * recorded in MANAGERS so that tear-down can destroy it before disconnecting and signing out.
 */
package dji.sdk.flightcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static simulator.TestAircraft.call;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.common.error.DJIGeoError;
import dji.common.flightcontroller.flyzone.FlyZoneGEOCategory;
import dji.common.flightcontroller.flyzone.FlyZoneInformation;
import dji.common.flightcontroller.flyzone.FlyZoneReason;
import dji.common.flightcontroller.flyzone.FlyZoneShape;
import dji.common.flightcontroller.flyzone.FlyZoneState;
import dji.common.flightcontroller.flyzone.FlyZoneType;
import dji.common.flightcontroller.flyzone.SubFlyZoneInformation;
import dji.common.flightcontroller.flyzone.SubFlyZoneShape;
import dji.internal.AccountInfo;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.forbid.model.FlyfrbPolygonItem;
import dji.midware.util.PrefsUtil;
import dji.pilot.flyforbid.FlyData;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import simulator.SimulatedFlightController;
import simulator.SimulatedFlyZone;
import simulator.TestAircraft;
import simulator.server.FlyUnlimitServerState;
import simulator.server.SimulatedServer;

/**
 * The fly zones around the aircraft, the fly-zone state and the airport warning height limit.
 * The aircraft starts at 22.5430, 113.9590, where the zone server gives the DJI zone data.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyZoneSurroundingTest {
    /**
     * Shared with FlyZoneUnlockTest, whose zones and licences are placed relative to this point.
     */
    static final double LAT = 22.5430;
    static final double LNG = 113.9590;

    /**
     * A copy-on-write list, so the loop in destroyManagers walks a snapshot of it.
     */
    private static final List<FlyZoneManager> MANAGERS = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        destroyManagers();
        TestAircraft.disconnect();
        AccountInfo.getInstance().signOut();
    }

    /** A fly-zone manager, as an app makes one; the test's tear-down destroys it. */
    static FlyZoneManager manager(Context context) {
        FlyZoneManager manager = new FlyZoneManager(context);
        MANAGERS.add(manager);
        return manager;
    }

    /** Destroys the test's managers, so that they follow no later test's aircraft. */
    static void destroyManagers() {
        for (FlyZoneManager manager : MANAGERS) {
            manager.destroy();
        }
        // Clearing after destroying means no manager is destroyed again in a later tear-down.
        MANAGERS.clear();
    }

    /**
     * A registered app with fresh fly-zone databases, signed out, with the server running; the
     * aircraft connected when a platform is given.
     */
    static Context start(String platform) {
        // The server starts first and its unlock state is cleared, so nothing granted in an
        // earlier test reaches this one.
        SimulatedServer.start();
        FlyUnlimitServerState.clear();
        AccountInfo.getInstance().signOut();
        FlyData.freshDatabases();
        Context context = RuntimeEnvironment.getApplication();
        // A null platform leaves no aircraft connected but still registers the app, for the checks
        // that expect a disconnected error.
        if (platform != null) {
            TestAircraft.connect(platform);
        } else {
            TestAircraft.disconnect();
            TestAircraft.registerApp();
        }
        return context;
    }

    /**
     * Builds a circular zone through FlyData.zone and sets its radius and the values of the given
     * category and reason. It saves the zone in the shared database, and callers then call
     * refreshDataBase before reading zones back.
     */
    static FlyForbidElement zone(int areaId, double lat, double lng, int radius, FlyZoneGEOCategory level, FlyZoneReason reason) {
        FlyForbidElement zone = FlyData.zone(new FlyForbidElement(), areaId, lat, lng);
        zone.radius = radius;
        zone.level = level.value();
        zone.type = reason.value();
        DJIFlyForbidController.getInstance().getDb().save(zone);
        return zone;
    }

    static SimulatedFlightController flightController() {
        return TestAircraft.simulator().getPart("FlightController", 0);
    }

    static Object cached(String component, String key) {
        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(KeyHelper.get(component, 0, key));
        // Returns null when the cache holds no value for the key, so callers compare with
        // Integer.valueOf(...).equals(...) rather than unboxing.
        return value == null ? null : value.getData();
    }

    /** Waits until the zone server said which zone data applies where the aircraft is. */
    static void awaitDataSource(Context context, String source) {
        // The empty default never equals a real source, so this waits until the server's answer is
        // stored in preferences.
        TestAircraft.waitFor(() -> source.equals(PrefsUtil.getString(context, "key_fly_forbid_data_source", "")));
    }

    @Test
    public void zonesAroundTheAircraftComeFromTheDatabase() {
        start(null);
        FlyZoneManager manager = manager(RuntimeEnvironment.getApplication());
        // Before any aircraft connects, the query fails as disconnected.
        assertSame(DJIError.COMMON_DISCONNECTED, call(manager::getFlyZonesInSurroundingArea).error);

        start("P4P");
        manager = manager(RuntimeEnvironment.getApplication());
        // Connected but with the fresh, empty database, the query reports no data.
        assertSame(DJIGeoError.NO_DATA_IN_DATABASE, call(manager::getFlyZonesInSurroundingArea).error);

        // Zone 1 is a 500 m circle 0.01 degree of latitude north, about 1.1 km away.
        FlyForbidElement circle = zone(1, LAT + 0.01, LNG, 500, FlyZoneGEOCategory.RESTRICTED, FlyZoneReason.MILITARY);
        FlyForbidElement polygon = new FlyForbidElement();
        polygon.area_id = 2;
        polygon.lat = LAT - 0.02;
        polygon.lng = LNG;
        polygon.radius = 1000;
        // Zone 2 sits 0.02 degree south and is a single polygon made of two sub-areas: a triangle
        // outline and a circular core.
        polygon.shape = FlyForbidElement.AreaShape.SINGLE_POLYGON.value();
        FlyfrbPolygonItem outline = new FlyfrbPolygonItem();
        outline.type = FlyfrbPolygonItem.SubAreaShape.SUB_POLYGON;
        outline.points = new double[][]{{LAT - 0.025, LNG - 0.005}, {LAT - 0.015, LNG}, {LAT - 0.025, LNG + 0.005}};
        FlyfrbPolygonItem core = new FlyfrbPolygonItem();
        core.type = FlyfrbPolygonItem.SubAreaShape.CIRCLE;
        core.points = new double[][]{{LAT - 0.02, LNG}};
        core.radius = 200;
        core.height = 120;
        polygon.setFlyfrbPolygonItems(Arrays.asList(outline, core));
        DJIFlyForbidController.getInstance().getDb().save(polygon);
        // Zone 3 is 1.5 degrees of latitude away, about 167 km, and the size check below expects
        // it to be left out of the surrounding area.
        zone(3, LAT + 1.5, LNG, 500, FlyZoneGEOCategory.RESTRICTED, FlyZoneReason.MILITARY);
        // The zones were saved straight into the database, and this refresh comes before the query
        // below.
        manager.refreshDataBase();

        List<FlyZoneInformation> zones = new ArrayList<>(call(manager::getFlyZonesInSurroundingArea).value);
        // Sorting by ID fixes the order, so the checks do not depend on the order the manager
        // returns.
        zones.sort((a, b) -> a.getFlyZoneID() - b.getFlyZoneID());
        assertEquals(2, zones.size());
        FlyZoneInformation first = zones.get(0);
        assertEquals(circle.area_id, first.getFlyZoneID());
        assertEquals(FlyZoneType.NFZ, first.getFlyZoneType());
        assertEquals(FlyZoneShape.CIRCLE, first.getShape());
        assertEquals(FlyZoneGEOCategory.RESTRICTED, first.getCategory());
        assertEquals(FlyZoneReason.MILITARY, first.getReason());
        // The circle was saved with no time window, and its start time reads "Not available".
        assertEquals("Not available", first.getStartTime());
        assertEquals(LAT + 0.01, first.getCoordinate().getLatitude(), 1e-9);

        FlyZoneInformation second = zones.get(1);
        // The polygon element maps to type POLY, and its sub-areas come back in saved order: the
        // outline as POLYGON, and the circle item as a CYLINDER whose height becomes the max
        // flight height.
        assertEquals(FlyZoneType.POLY, second.getFlyZoneType());
        SubFlyZoneInformation[] parts = second.getSubFlyZones();
        assertEquals(2, parts.length);
        assertEquals(SubFlyZoneShape.POLYGON, parts[0].getShape());
        assertEquals(3, parts[0].getVertices().size());
        assertEquals(LAT - 0.015, parts[0].getVertices().get(1).getLatitude(), 1e-9);
        assertEquals(SubFlyZoneShape.CYLINDER, parts[1].getShape());
        assertEquals(200, parts[1].getRadius());
        assertEquals(120, parts[1].getMaxFlightHeight());
        assertEquals(LNG, parts[1].getCenter().getLongitude(), 1e-9);
    }

    @Test
    public void aSimulatedFlightFarFromTheAllowedAreasIsRefused() {
        start("P4P");
        FlyZoneManager manager = manager(RuntimeEnvironment.getApplication());
        zone(1, LAT, LNG, 500, FlyZoneGEOCategory.WARNING, FlyZoneReason.MILITARY);
        manager.refreshDataBase();
        flightController().setSimulationMode(true);
        TestAircraft.flush();
        // In simulation mode at the start point, beside zone 1, the query still returns that one
        // zone.
        assertEquals(1, call(manager::getFlyZonesInSurroundingArea).value.size());
        flightController().setLocation(48.85, 2.35);
        TestAircraft.flush();
        // After the simulated aircraft moves far from the start point, the same query fails with
        // INVALID_SIMULATED_LOCATION.
        assertSame(DJIGeoError.INVALID_SIMULATED_LOCATION, call(manager::getFlyZonesInSurroundingArea).error);
    }

    @Test
    public void theFlyZoneStateFollowsTheAircraftAndTheAirportWarningLimitsHeights() {
        Context context = start("P4P");
        FlyZoneManager manager = manager(context);
        List<FlyZoneState> states = new CopyOnWriteArrayList<>();
        manager.setFlyZoneStateCallback(states::add);

        SimulatedFlyZone flyZone = TestAircraft.simulator().getPart(DJIFlyForbidController.COMPONENT, 0);
        // The simulated fly-zone part pushes a warning state, which reaches the callback as
        // IN_RESTRICTED_ZONE.
        flyZone.setWarningState(FlyZoneState.IN_RESTRICTED_ZONE.value());
        TestAircraft.waitFor(() -> states.contains(FlyZoneState.IN_RESTRICTED_ZONE));

        // The wait for the DJI data source comes first, before the airport zone below is added.
        awaitDataSource(context, "dji");
        FlightController flightController = ((Aircraft) DJISDKManager.getInstance().getProduct()).getFlightController();
        // A go-home height of 200 is accepted, and the cached max flight height is 500 before any
        // airport zone exists.
        assertNull(call(r -> flightController.setGoHomeHeightInMeters(200, r)).error);
        TestAircraft.flush();
        assertEquals(500, cached("FlightController", "MaxFlightHeight"));
        // An airport warning zone of radius 3000, centred about 111 m north, covers the aircraft.
        zone(7, LAT + 0.001, LNG, 3000, FlyZoneGEOCategory.WARNING, FlyZoneReason.AIRPORT);
        manager.refreshDataBase();
        // Inside it, the height-limited warning state is expected, and both the max flight height
        // and the go-home altitude are cut to 120, from 500 and 200.
        TestAircraft.waitFor(() -> states.contains(FlyZoneState.IN_WARNING_ZONE_WITH_HEIGHT_LIMITATION)
                && Integer.valueOf(120).equals(cached("FlightController", "MaxFlightHeight"))
                && Integer.valueOf(120).equals(cached("FlightController", "GoHomeAltitude")));
        // The simulated aircraft's altitude is also held at or below that limit.
        assertTrue(flightController().getAltitude() <= 120);
    }
}
