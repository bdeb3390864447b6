/*
 * Tests FlyforbidDataUpdateManager against the simulated server: fetching parameters for a
 * position, downloading the zones near it into the database, and the EventBus signals it posts.
 * setUp starts with no aircraft and seeds two zones in the FlyZoneDataState.AIRMAP list, one 0.02°
 * north and one 5° north. It also marks the current zone data version as stored, then runs the
 * manager on its own HandlerThread with the paused engine. The signing key is read from a system
 * property, which some tests replace with a wrong one so fetches fail; tearDown puts the original
 * back.
 */
package dji.pilot.flyforbid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.HandlerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import dji.midware.data.forbid.DJIFlyForbidController.RefreshFlyfrbDataState;
import dji.midware.data.forbid.db.FlyforbidDbManager;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.forbid.model.FlyForbidElementAirMap;
import dji.midware.util.PrefsUtil;
import dji.nfz.DbVersionProvider;
import dji.pilot.flyforbid.update.state.FlyfrbUpdateHelper.FlyfrbUpdateDebugUploadStep;
import dji.pilot.flyunlimit.callback.NfzParamsCallback;
import simulator.TestAircraft;
import simulator.server.FlyZoneDataState;

@RunWith(RobolectricTestRunner.class)
public class FlyforbidDataUpdateManagerTest {
    /** By an airport in the United States, where the AirMap source applies. */
    private static final double LAT = 37.6213;
    private static final double LNG = -122.3790;
    private static final String SIGN_KEY = "dji.nfz.signKey";

    private Context context;
    private String signKey;
    private FlyforbidDataUpdateManager manager;

    @Before
    public void setUp() {
        context = FlyData.setUp(false);
        // Saved so tests can swap in a wrong key and tearDown can restore it.
        signKey = System.getProperty(SIGN_KEY);
        FlyZoneDataState.addZone(FlyZoneDataState.AIRMAP, FlyData.zone(new FlyForbidElement(), 5001, LAT + 0.02, LNG));
        // Five degrees away is beyond the download area, as the first test's single stored row
        // shows.
        FlyZoneDataState.addZone(FlyZoneDataState.AIRMAP, FlyData.zone(new FlyForbidElement(), 5002, LAT + 5, LNG));
        // The zone data of this app version is in place.
        PrefsUtil.putString(context, "key_cur_airmap_flyforbid_version", DbVersionProvider.getVersion());
        HandlerThread thread = new HandlerThread("nfz-test");
        thread.start();
        // The manager runs its work on this thread, so tests wait on posted events instead of
        // idling a looper.
        manager = new FlyforbidDataUpdateManager(context, thread, FlyData.engine(context));
    }

    @After
    public void tearDown() {
        System.setProperty(SIGN_KEY, signKey);
        FlyData.tearDown();
    }

    @Test
    public void aNewPositionFetchesParametersDownloadsZonesAndSignalsTheRefresh() {
        // Listening starts before the update, so a signal posted quickly is not missed.
        FlyData.Events events = new FlyData.Events();
        manager.updateForLocation(LAT, LNG);
        events.await(RefreshFlyfrbDataState.REFRESH_CACHE);

        List<FlyForbidElementAirMap> rows = FlyforbidDbManager.getInstance().findAll(FlyForbidElementAirMap.class);
        assertEquals(1, rows.size());
        assertEquals(5001, rows.get(0).area_id);
        // A position under that source stores it as the data source and turns the geo system flag
        // on.
        assertEquals("airmap", PrefsUtil.getString(context, "key_fly_forbid_data_source", null));
        assertTrue(PrefsUtil.getBoolean(context, "key_cur_use_geo_system", false));
    }

    @Test
    public void digitsOfAnotherScriptInTheLocaleStayOutOfTheRequestsAndSignatures() {
        Locale locale = Locale.getDefault();
        // Thai locale with Thai digits: numbers formatted with the default locale would use those
        // digits, and the download still succeeding shows the requests and signatures do not.
        Locale.setDefault(Locale.forLanguageTag("th-TH-u-nu-thai"));
        try {
            FlyData.Events events = new FlyData.Events();
            manager.updateForLocation(LAT, LNG);
            events.await(RefreshFlyfrbDataState.REFRESH_CACHE);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(1, FlyforbidDbManager.getInstance().findAll(FlyForbidElementAirMap.class).size());
    }

    @Test
    public void aFailedFetchWaitsForTheNextPosition() {
        FlyData.Events events = new FlyData.Events();
        System.setProperty(SIGN_KEY, "not the servers' key");
        manager.updateForLocation(LAT, LNG);
        // Waits for the failure step rather than the refresh signal, then restores the right key.
        TestAircraft.waitFor(() -> events.seen.contains(FlyfrbUpdateDebugUploadStep.STAGE_ONE_FETCH_FAIL));
        System.setProperty(SIGN_KEY, signKey);

        // A second position report retries the whole fetch, so one failure does not stop later
        // updates.
        manager.updateForLocation(LAT, LNG);
        events.await(RefreshFlyfrbDataState.REFRESH_CACHE);
        assertEquals(1, FlyforbidDbManager.getInstance().findAll(FlyForbidElementAirMap.class).size());
    }

    @Test
    public void parametersAreRefusedForAnExpiredAppOrABadSignature() {
        // A minimum app version above this app's makes the parameter fetch fail and post
        // appExpired.
        FlyZoneDataState.setMinAppVersion("99");
        FlyData.Events events = new FlyData.Events();
        assertFalse(fetchParams());
        events.await(FlyforbidUpdateService.FlyforbidCheckEvent.appExpired);

        FlyZoneDataState.setMinAppVersion("0");
        System.setProperty(SIGN_KEY, "not the servers' key");
        // A wrong key fails too and leaves no data source stored.
        assertFalse(fetchParams());
        assertNull(PrefsUtil.getString(context, "key_fly_forbid_data_source", null));

        System.setProperty(SIGN_KEY, signKey);
        assertTrue(fetchParams());
        assertEquals("airmap", PrefsUtil.getString(context, "key_fly_forbid_data_source", null));

        // With the GEO system switched off (FlyZoneManager's switch), the own source is used.
        PrefsUtil.put(context, "geo_system_enabled_flag", false);
        assertTrue(fetchParams());
        // With the switch off, the other source value is stored instead.
        assertEquals("dji", PrefsUtil.getString(context, "key_fly_forbid_data_source", null));
    }

    /**
     * Blocks on a latch until either callback runs and returns whether it was onSuccess; ok is a
     * one-element array so the anonymous class can write it.
     */
    private boolean fetchParams() {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        manager.fetchNfzParams(LAT, LNG, new NfzParamsCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void onFailure() {
                done.countDown();
            }
        });
        TestAircraft.await(done);
        return ok[0];
    }
}
