/*
 * Tests polygon fly-zone data with a connected simulated aircraft. It covers TFR areas fetched
 * near a position, stored and uploaded to the aircraft's Tfr part, and the polygon database's
 * nearby query, file replacement and recovery after failed writes. Each test starts from fresh
 * databases via FlyData.setUp(true) and uses the FlyfrbPolygonMainDbManager singleton. The helpers
 * build version and main-zone rows and map zones to their area ids. They also turn compareUuid's
 * four callbacks into a name that a test can assert.
 */
package dji.pilot.flyforbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.SQLException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import dji.internal.DbConfig;
import dji.midware.data.forbid.db.FlyfrbPolygonMainDbManager;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.forbid.model.FlyfrbPolygonDbVersionModel;
import dji.midware.data.forbid.model.FlyfrbPolygonMainElement;
import dji.midware.data.forbid.model.PolygonTfrArea;
import dji.midware.data.forbid.model.PolygonTfrRemoteData;
import dji.pilot.flyunlimit.callback.PolygonUpdateCallback;
import dji.thirdparty.afinal.FinalDb;
import simulator.SimulatedTfr;
import simulator.TestAircraft;
import simulator.server.FlyZoneDataState;

@RunWith(RobolectricTestRunner.class)
public class PolygonDataTest {
    private static final double LAT = 40.6413;
    private static final double LNG = -73.7781;

    private Context context;
    private FlyfrbPolygonMainDbManager db;

    @Before
    public void setUp() {
        context = FlyData.setUp(true);
        db = FlyfrbPolygonMainDbManager.getInstance();
    }

    @After
    public void tearDown() {
        FlyData.tearDown();
    }

    @Test
    public void tfrsNearAPositionAreFetchedAndUploadedToTheAircraftOnlyWhenTheyDiffer() {
        FlyZoneDataState.addTfr(FlyData.zone(new PolygonTfrArea(), 9001, LAT + 0.01, LNG));
        FlyZoneDataState.addTfr(FlyData.zone(new PolygonTfrArea(), 9002, LAT + 4, LNG));
        // The aircraft's Tfr part; its uuid is empty until the manager uploads, which is what the
        // wait below watches for.
        final SimulatedTfr aircraft = TestAircraft.simulator().getPart("Tfr", 0);
        db.saveManyTransaction(Arrays.asList(main(1, LAT + 0.05, LNG)));
        // A main zone 0.05° away counts as near; zones 3° or 4° away do not, as the later asserts
        // show.
        assertEquals(Arrays.asList(1), ids(db.getNearFlyforbidArea(LAT, LNG)));

        FlyfrbPolygonDataUpdateManager manager = new FlyfrbPolygonDataUpdateManager(context);
        // No position fix yet: the check waits for a real position.
        manager.updateLocation(0, 0);
        manager.updateLocation(LAT, LNG);
        TestAircraft.waitFor(() -> !aircraft.getUuid().isEmpty());

        // The uuid stored with the downloaded data is the one the aircraft now holds.
        List<PolygonTfrRemoteData> remote = db.findAll(PolygonTfrRemoteData.class);
        assertEquals(remote.get(0).uuid, aircraft.getUuid());
        List<PolygonTfrArea> areas = db.findAll(PolygonTfrArea.class);
        assertEquals(1, areas.size());
        assertEquals(9001, areas.get(0).area_id);
        // The near query returns main zones and stored TFR areas together: 1 from the main table,
        // then 9001 from the fetch; 9002, 4° away, is left out.
        assertEquals(Arrays.asList(1, 9001), ids(db.getNearFlyforbidArea(LAT, LNG)));
        // Both sides hold the same uuid, so the comparison answers that no update is needed.
        assertEquals("onNoNeedUpdate", compare(manager));
    }

    @Test
    public void polygonDatabaseAnswersTheAreasNearAPositionAndTakesANewFile() throws Exception {
        db.save(version("01.00.00.02"));
        db.saveManyTransaction(Arrays.asList(main(1, LAT + 0.05, LNG), main(2, LAT + 3, LNG)));
        assertEquals(Arrays.asList(1), ids(db.getNearFlyforbidArea(LAT, LNG)));

        File dir = Files.createTempDirectory("replacement").toFile();
        // Builds a separate database file holding a newer version and one zone 0.05° south of the
        // position.
        FinalDb other = FinalDb.create(null, dir.getPath(), "new.db", false, 3, null);
        other.save(version("01.00.00.09"));
        other.save(main(3, LAT - 0.05, LNG));
        // After the swap, the version and the near zones come from the new file; zones 1 and 2 are
        // no longer found.
        assertTrue(db.replaceDbFile(DbConfig.DB_NAME, new File(dir, "new.db").getPath()));
        assertEquals("01.00.00.09", db.getVersionStr());
        assertEquals(Arrays.asList(3), ids(db.getNearFlyforbidArea(LAT, LNG)));

        // A path with no file behind it is refused with false.
        assertFalse(db.replaceDbFile(DbConfig.DB_NAME, new File(dir, "missing.db").getPath()));
    }

    @Test
    public void aWriteThatFailsLeavesTheDatabaseToTheNextWriter() throws Exception {
        PolygonTfrArea twice = FlyData.zone(new PolygonTfrArea(), 9101, LAT, LNG);
        // A fixed id makes the second save of the same row collide inside one transaction.
        twice.id = 7;
        try {
            db.saveManyTransaction(Arrays.asList(twice, twice));
            fail();
        } catch (SQLException expected) {
        }
        // A where clause naming an unknown column fails as well.
        try {
            db.deleteByWhere(PolygonTfrArea.class, "no_such_column=1");
            fail();
        } catch (SQLException expected) {
        }
        // The next write comes from another thread, and the 5 s bound on get turns a blocked write
        // into a TimeoutException instead of a hung test.
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            other.submit(() -> db.saveManyTransaction(Arrays.asList(twice))).get(5, TimeUnit.SECONDS);
        } finally {
            other.shutdown();
        }
        // Only the row from the later write is stored; the failed transaction left none of its
        // rows.
        assertEquals(Arrays.asList(9101), ids(db.findAll(PolygonTfrArea.class)));
    }

    private static FlyfrbPolygonDbVersionModel version(String version) {
        FlyfrbPolygonDbVersionModel row = new FlyfrbPolygonDbVersionModel();
        row.version = version;
        return row;
    }

    private static FlyfrbPolygonMainElement main(int areaId, double lat, double lng) {
        return FlyData.zone(new FlyfrbPolygonMainElement(), areaId, lat, lng);
    }

    /**
     * Keeps the query's order, which the list asserts depend on.
     */
    private static List<Integer> ids(List<? extends FlyForbidElement> zones) {
        List<Integer> ids = new ArrayList<>();
        for (FlyForbidElement zone : zones) {
            ids.add(zone.area_id);
        }
        return ids;
    }

    /**
     * Blocks until compareUuid calls one of its callbacks and returns that callback's name, so
     * tests can assert which one ran.
     */
    private static String compare(FlyfrbPolygonDataUpdateManager manager) {
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        manager.compareUuid(new PolygonUpdateCallback() {
            private void answer(String name) {
                result[0] = name;
                done.countDown();
            }

            @Override
            public void onNeedUpdate() {
                answer("onNeedUpdate");
            }

            @Override
            public void onNoNeedUpdate() {
                answer("onNoNeedUpdate");
            }

            @Override
            public void onNotSupported() {
                answer("onNotSupported");
            }

            @Override
            public void onFailure() {
                answer("onFailure");
            }
        });
        TestAircraft.await(done);
        return result[0];
    }
}
