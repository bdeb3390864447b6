/*
 * Tests the fly-zone sync service against the simulated server, from the app's side. Zones and a
 * polygon database are placed on the server through FlyZoneDataState. GeoSyncFileService is then
 * restarted so it downloads and loads them, and the results are read from the local databases and
 * from preferences. Private download flags are read by reflection, so a restart never overlaps a
 * sync that is still talking to the server. A last test drives SDKUtil's version check and
 * comparison and reads the status it writes to preferences.
 */
package dji.sdk.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import dji.common.SDKUtil;
import dji.common.flightcontroller.flyzone.FlyZoneDatabaseState;
import dji.midware.data.forbid.db.FlyforbidDbManager;
import dji.midware.data.forbid.db.FlyfrbPolygonMainDbManager;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.forbid.model.FlyForbidElementAirMap;
import dji.midware.data.forbid.model.FlyfrbPolygonMainElement;
import dji.midware.net.Requester;
import dji.midware.util.PrefsUtil;
import dji.pilot.flyforbid.FlyData;
import simulator.TestAircraft;
import simulator.server.FlyZoneDataState;
import simulator.server.SimulatedServer;

@RunWith(RobolectricTestRunner.class)
public class FlyZoneDatabaseSyncTest {
    /**
     * Preferences key under which the database status is stored as an int.
     */
    private static final String STATUS = "database_update_status";

    private Context context;

    @Before
    public void setUp() {
        // The context comes from FlyData.setUp, and tearDown destroys the service before FlyData
        // is torn down.
        context = FlyData.setUp(true);
    }

    @After
    public void tearDown() {
        GeoSyncFileService.getInstance().destroy();
        FlyData.tearDown();
    }

    @Test
    public void newZoneFilesAreDownloadedUnpackedAndLoadedOnceTheMotorsAreOff() {
        // Zone 7001 goes to the AIRMAP source and zone 7002 to the DJI source, and each is
        // expected back in its own table.
        FlyZoneDataState.addZone(FlyZoneDataState.AIRMAP, FlyData.zone(new FlyForbidElement(), 7001, 37.6, -122.4));
        FlyZoneDataState.addZone(FlyZoneDataState.DJI, FlyData.zone(new FlyForbidElement(), 7002, 22.6, 113.9));
        restartSync();

        // The file's uuid is kept once its zones are in.
        TestAircraft.waitFor(() -> PrefsUtil.getString(context, "airmap_file_uuid", null) != null
                && PrefsUtil.getString(context, "dji_file_uuid", null) != null);
        assertEquals(1, rows(FlyForbidElementAirMap.class, 7001).size());
        assertEquals(1, rows(FlyForbidElement.class, 7002).size());

        // A later sync's file is loaded too.
        String uuid = PrefsUtil.getString(context, "dji_file_uuid", null);
        FlyZoneDataState.addZone(FlyZoneDataState.DJI, FlyData.zone(new FlyForbidElement(), 7003, 22.7, 113.9));
        restartSync();
        TestAircraft.waitFor(() -> !uuid.equals(PrefsUtil.getString(context, "dji_file_uuid", null)));
        assertEquals(1, rows(FlyForbidElement.class, 7003).size());
    }

    @Test
    public void theUpdateDatabaseIsInstalledAfterANoUpdateReplyAndAFailedCheck() throws Exception {
        // Taking a baseline means that checks made by earlier tests cannot satisfy the wait below.
        int checks = FlyZoneDataState.getDbCheckCount();
        restartSync();
        // No newer database yet: the server answers "no update", and the check ends.
        TestAircraft.waitFor(() -> FlyZoneDataState.getDbCheckCount() > checks && !flag("isDownloading1860DatabaseFromServer"));

        FlyZoneDataState.setPolygonDb("01.00.00.07", Collections.singletonList(FlyData.zone(new FlyfrbPolygonMainElement(), 8001, 40.0, -74.0)));
        // Makes the first database check after the restart fail, so installation depends on the
        // retry.
        FlyZoneDataState.failNextDbChecks(1);
        restartSync();
        final FlyfrbPolygonMainDbManager db = FlyfrbPolygonMainDbManager.getInstance();
        // The failed check is tried again a second later.
        TestAircraft.waitFor(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so the retry posted one second
            // later runs after about ten polls without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "01.00.00.07".equals(db.getVersionStr());
        });
        assertEquals(8001, db.findAll(FlyfrbPolygonMainElement.class).get(0).area_id);
    }

    @Test
    public void theDatabaseStatusFollowsTheServersRecordAndTheVersionCompared() throws Exception {
        // No version given and none in the app's database.
        assertEquals("00.00.00.00", SDKUtil.getInstance().compareAppAndRemoteVersion(context, "01.00.00.04", null));
        FlyZoneDataState.setPolygonDb("01.00.00.05", Collections.<FlyfrbPolygonMainElement>emptyList());
        // The record URL is built from the server address held in the SERVER property, with the
        // version as a query parameter.
        String record = System.getProperty(SimulatedServer.SERVER) + "/geo/record?version=";
        SDKUtil.getInstance().checkRemoteVersion(context, record + "01.00.00.03", new Requester());
        TestAircraft.waitFor(() -> status() == FlyZoneDatabaseState.OUT_OF_DATE.value());
        SDKUtil.getInstance().checkRemoteVersion(context, record + "01.00.00.05", new Requester());
        TestAircraft.waitFor(() -> status() == FlyZoneDatabaseState.UP_TO_DATE.value());

        // The remote version is newer, so it is returned and the status becomes OUT_OF_DATE.
        assertEquals("01.00.00.05", SDKUtil.getInstance().compareAppAndRemoteVersion(context, "01.00.00.04", "01.00.00.05"));
        assertEquals(FlyZoneDatabaseState.OUT_OF_DATE.value(), status());
        // Parts compare one by one: 10 is past 9.
        SDKUtil.getInstance().compareAppAndRemoteVersion(context, "01.10.00.00", "01.9.00.00");
        // Compared part by part, 10 beats 9 in the second part, so the app's version counts as
        // current even though "01.9" sorts after "01.10" as text.
        assertEquals(FlyZoneDatabaseState.UP_TO_DATE.value(), status());
    }

    private int status() {
        // Returns -1 when no status has been written yet.
        return PrefsUtil.getInt(context, STATUS, -1);
    }

    private static List<?> rows(Class<?> type, int areaId) {
        // The area id is concatenated into the where clause as a number.
        return FlyforbidDbManager.getInstance().findAllByWhere(type, "area_id=" + areaId);
    }

    /** Starts the sync service again, once a start of the app's is done with the servers. */
    private void restartSync() {
        // destroy comes first, then the wait lets downloads started by the old instance finish, so
        // init does not run alongside them.
        GeoSyncFileService.getInstance().destroy();
        TestAircraft.waitFor(() -> !flag("isDownloadingFileFromServer") && !flag("isDownloading1860DatabaseFromServer"));
        GeoSyncFileService.getInstance().init(context);
    }

    /**
     * Reads a private boolean of the service by reflection; if the field is missing or renamed,
     * the helper fails the test with an AssertionError.
     */
    private static boolean flag(String name) {
        try {
            Field field = GeoSyncFileService.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.getBoolean(GeoSyncFileService.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
