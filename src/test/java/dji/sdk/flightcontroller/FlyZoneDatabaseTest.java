/*
 * Checks the fly-zone manager's database version and state and its GEO-system switch, using
 * helpers shared from FlyZoneSurroundingTest. The database-state test writes small database files
 * through databaseFile and installs them as the app's database. The state then shows how the app's
 * version compares with the one the aircraft holds. The GEO test first waits for the zone server's
 * answer for the aircraft's location, because switching depends on that answer and on whether the
 * aircraft is flying. tearDown destroys the managers before disconnecting, so no manager follows a
 * later test's aircraft.
 */
package dji.sdk.flightcontroller;

import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.awaitDataSource;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.destroyManagers;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.flightController;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.manager;
import static dji.sdk.flightcontroller.FlyZoneSurroundingTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static simulator.TestAircraft.call;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import dji.common.error.DJIError;
import dji.common.error.DJIGeoError;
import dji.common.flightcontroller.flyzone.FlyZoneDatabaseState;
import dji.logic.geo.GeoSystemChecker;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.model.FlyfrbPolygonDbVersionModel;
import dji.midware.util.PrefsUtil;
import dji.thirdparty.afinal.FinalDb;
import simulator.SimulatedFlyZone;
import simulator.TestAircraft;

/**
 * The fly-zone database's version and state, and the GEO system.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyZoneDatabaseTest {

    @After
    public void tearDown() {
        destroyManagers();
        TestAircraft.disconnect();
    }

    /** A copy of the fly-zone database at a version, as the database sync downloads it. */
    private static String databaseFile(String version) throws Exception {
        // A fresh temporary directory per call keeps each version's file apart. The path returned
        // points at the update.db that FinalDb creates there.
        File dir = Files.createTempDirectory("flyzone-db").toFile();
        FinalDb db = FinalDb.create(null, dir.getPath(), "update.db", false, 3, null);
        FlyfrbPolygonDbVersionModel row = new FlyfrbPolygonDbVersionModel();
        row.version = version;
        row.data_timestamp = System.currentTimeMillis();
        db.save(row);
        return new File(dir, "update.db").getPath();
    }

    @Test
    public void theDatabaseStateComparesTheAircraftsDatabaseWithTheApps() throws Exception {
        FlyZoneManager manager = manager(start("P4"));
        // With a P4 connected, the state is UNKNOWN and the version call fails.
        assertSame(FlyZoneDatabaseState.UNKNOWN, call(manager::getDatabaseState).value);
        assertSame(DJIError.COMMON_EXECUTION_FAILED, call(manager::getDatabaseVersion).error);

        // This aircraft holds the database at 01.00.01.05 (SimulatedFlyZone.DATABASE_VERSION).
        TestAircraft.connect("P4P");
        // After switching to a P4P, the state stays UNKNOWN until the app's database file is
        // replaced.
        assertSame(FlyZoneDatabaseState.UNKNOWN, call(manager::getDatabaseState).value);
        DJIFlyForbidController.getInstance().replaceSDKDbFile(databaseFile("01.00.02.00"));
        assertEquals("01.00.02.00", call(manager::getDatabaseVersion).value);
        assertSame(FlyZoneDatabaseState.OUT_OF_DATE, call(manager::getDatabaseState).value);
        DJIFlyForbidController.getInstance().replaceSDKDbFile(databaseFile("01.00.00.20"));
        assertSame(FlyZoneDatabaseState.UP_TO_DATE, call(manager::getDatabaseState).value);
    }

    @Test
    public void theGeoSystemIsSwitchedWhereTheServerOffersItAndOnTheGroundOnly() {
        Context context = start("P4");
        FlyZoneManager manager = manager(context);
        awaitDataSource(context, "dji");
        // While the server gives the DJI zone data, the GEO switch is unsupported and reads false.
        assertSame(DJIError.COMMON_UNSUPPORTED, call(r -> manager.setGEOSystemEnabled(true, r)).error);
        assertFalse(call(manager::getGEOSystemEnabled).value);

        // In the United States the zone server offers the GEO (AirMap) data; the GEO flag is
        // written last.
        final int[] polls = new int[1];
        TestAircraft.waitFor(() -> {
            if (polls[0]++ % 20 == 0) {
                flightController().setLocation(37.4, -122.1);
            }
            // The wait needs both AirMap support and the stored geo_system_flag.
            return GeoSystemChecker.isAirMapSupported() && PrefsUtil.getBoolean(context, "geo_system_flag", false);
        });
        assertNull(call(r -> manager.setGEOSystemEnabled(true, r)).error);
        assertTrue(call(manager::getGEOSystemEnabled).value);
        assertNull(call(r -> manager.setGEOSystemEnabled(false, r)).error);
        assertFalse(call(manager::getGEOSystemEnabled).value);

        flightController().setFlying(true);
        // The flush lets the manager see the aircraft flying before the switch is tried. The
        // refused call leaves the switch off.
        TestAircraft.flush();
        assertSame(DJIGeoError.COULD_NOT_ENABLE_OR_DISABLE_GEO_SYSTEM_WHILE_AIRCRAFT_IS_IN_THE_SKY,
                call(r -> manager.setGEOSystemEnabled(true, r)).error);
        assertFalse(call(manager::getGEOSystemEnabled).value);
    }
}
