/*
 * Ties together the zone database, the aircraft's reported position and the flight controller's
 * cache keys. Positions come in through updateLocation, which stores them and reruns the airport
 * warning check. That check pulls getCheckResult, which searches the database again only when its
 * inputs changed or refreshDatabase marked the result dirty. Unlock records go into the database
 * through saveUnlimitAreaRecordElements, and reach the set the check skips only after
 * refreshRemovedList. Changes to the flight controller's database keys are stored in preferences
 * and trigger a version comparison with the app's copy.
 */
package dji.midware.data.forbid;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.SDKUtil;
import dji.common.flightcontroller.flyzone.FlyZoneGEOCategory;
import dji.common.flightcontroller.flyzone.FlyZoneReason;
import dji.common.util.LocationUtils;
import dji.gs.models.DjiLatLng;
import dji.internal.DbConfig;
import dji.midware.data.forbid.db.FlyforbidDbManager;
import dji.midware.data.forbid.db.FlyfrbPolygonMainDbManager;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.forbid.model.FlyForbidElementAirMap;
import dji.midware.data.forbid.util.FlyforbidUtils;
import dji.midware.util.PrefsUtil;
import dji.nfz.DbVersionProvider;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.CacheHelper;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import dji.thirdparty.afinal.FinalDb;

/**
 * The fly-forbid engine. It owns the zone database, finds the zones around the aircraft's last
 * position (the check result), tells when the aircraft is in an airport warning area, keeps the
 * unlock records of the accounts, and writes the preferences of the aircraft's fly-zone database.
 */
public class DJIFlyForbidController {

    /** The aircraft's fly-zone part, as a cache component. */
    public static final String COMPONENT = "FlyZone";
    /** Boolean: the flight controller unlocks zones with licences. */
    public static final String KEY_LICENSE_UNLOCK_SUPPORTED = "LicenseUnlockSupported";
    /** Boolean: the flight controller holds the fly-zone (1860) database. */
    public static final String KEY_DATABASE_SUPPORTED = "DatabaseSupported";
    /** String: the version of the flight controller's fly-zone database. */
    public static final String KEY_DATABASE_VERSION = "DatabaseVersion";

    /**
     * Preference key that stores the aircraft's DatabaseSupported answer; compareDatabaseVersions
     * runs only while it is true.
     */
    private static final String KEY_USE_1860 = "key_use_1860";
    /**
     * Preference key of the aircraft's reported database version, which compareDatabaseVersions
     * reads back.
     */
    private static final String KEY_FC_DATABASE_VERSION = "key_current_fc_database_version";
    /**
     * Default of the stored version; while it is still in place, the version comparison is
     * skipped.
     */
    private static final String NO_VERSION = "00.00.00.00";

    public enum FlyforbidDataSourceType {
        AIRMAP,
        DJI,
        POLYGON_APP
    }

    /**
     * Either value, posted on the EventBus, makes the engine reread its database; the value itself
     * is not read.
     */
    public enum GeoStatusEvent {
        OPENED,
        CLOSED
    }

    public enum RefreshFlyfrbDataState {
        /**
         * Posting this on the EventBus makes the engine reread its database off the main thread.
         */
        REFRESH_CACHE
    }

    /**
     * Whether the aircraft is in an airport warning area, where it may climb to 120 m only.
     */
    public enum AirportWarningAreaTakeoffState {
        /**
         * NONE holds only until the first check with an available position; from then on the check
         * sets INSIDE or OUTSIDE.
         */
        NONE,
        INSIDE,
        OUTSIDE
    }

    private static DJIFlyForbidController instance;

    private final Context context;
    /**
     * getCheckResult hands out this list itself, so callers see later refills. Copy-on-write lets
     * them iterate it while a refill runs.
     */
    private final List<FlyForbidElement> checkResult = new CopyOnWriteArrayList<>();
    /**
     * Area ids that refreshRemovedList found unlocked; the airport check skips zones with these
     * ids.
     */
    private final Set<Integer> removedAreaIds = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Replaced by a new object on every update and never changed in place, so getCheckResult can
     * tell updates apart by reference.
     */
    private volatile DjiLatLng lastLocation = new DjiLatLng(0, 0);
    /**
     * Starts true so that the first getCheckResult searches; refreshDatabase sets it again after
     * the data has changed.
     */
    private volatile boolean checkDirty = true;
    /**
     * Inputs of the last search, read and written only while the checkResult lock is held.
     */
    private DjiLatLng checkedLocation;
    private String checkedSource;
    private double checkedRadius;
    private volatile AirportWarningAreaTakeoffState airportWarningAreaTakeoffState = AirportWarningAreaTakeoffState.NONE;

    private final DJIParamAccessListener aircraftListener = new DJIParamAccessListener() {
        @Override
        public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
            if (newValue == null || newValue.getData() == null) {
                return;
            }
            // One listener handles both keys; the key name picks which preference to write.
            if (KEY_DATABASE_SUPPORTED.equals(key.getParamKey())) {
                PrefsUtil.put(context, KEY_USE_1860, CacheHelper.toBoolean(newValue.getData()));
            } else if (KEY_DATABASE_VERSION.equals(key.getParamKey())) {
                PrefsUtil.putString(context, KEY_FC_DATABASE_VERSION, (String) newValue.getData());
            }
            // Runs on every change of either key, after the preference is written, so the
            // comparison sees the new value.
            compareDatabaseVersions();
        }
    };

    private DJIFlyForbidController(Context context) {
        // The application context is stored first, because the listener and refreshDatabase write
        // preferences with it.
        this.context = context.getApplicationContext();
        FlyfrbPolygonMainDbManager.init(this.context);
        EventBus.getDefault().register(this);
        DJISDKCache.getInstance().startListeningForUpdates(key(KEY_DATABASE_SUPPORTED), aircraftListener, true);
        DJISDKCache.getInstance().startListeningForUpdates(key(KEY_DATABASE_VERSION), aircraftListener, true);
        // Reads the database once at start, so the version stamps are written and a search is due
        // before the first position arrives.
        refreshDatabase();
    }

    /**
     * The engine of an app; another app's context (as each test's) makes a new one.
     */
    public static synchronized DJIFlyForbidController getInstance(Context context) {
        // Application contexts are compared by identity. The old engine is unhooked from the
        // EventBus and the cache, so it stops reacting once replaced.
        if (instance != null && instance.context != context.getApplicationContext()) {
            EventBus.getDefault().unregister(instance);
            DJISDKCache.getInstance().stopListening(instance.aircraftListener);
            instance = null;
        }
        if (instance == null) {
            instance = new DJIFlyForbidController(context);
        }
        return instance;
    }

    /**
     * The engine of the SDK's context.
     */
    public static DJIFlyForbidController getInstance() {
        Context context = DJISDKManager.getInstance().getContext();
        // With no SDK context yet, returns whatever engine exists, which is null if none has been
        // made.
        return context != null ? getInstance(context) : instance;
    }

    public static DJISDKCacheKey key(String paramKey) {
        return KeyHelper.get(COMPONENT, 0, paramKey);
    }

    /**
     * The great-circle distance in metres.
     */
    public static double getDistance(DjiLatLng from, DjiLatLng to) {
        return LocationUtils.getDistanceInMeterFromTwoGPSLocations(from.latitude, from.longitude, to.latitude, to.longitude);
    }

    /**
     * The zone database: zones of both sources and the unlock records.
     */
    public FinalDb getDb() {
        return FlyforbidDbManager.getInstance().getDb();
    }

    /**
     * Whether the connected flight controller unlocks zones with licences.
     */
    public boolean useLicenseUnlock() {
        DJISDKCacheParamValue value = DJISDKCache.getInstance().getAvailableValue(key(KEY_LICENSE_UNLOCK_SUPPORTED));
        return value != null && CacheHelper.toBoolean(value.getData());
    }

    public AirportWarningAreaTakeoffState getAirportWarningAreaTakeoffState() {
        return airportWarningAreaTakeoffState;
    }

    /**
     * The zones of the current data source within FlyForbidProtocol.SEARCH_RADIUS of the
     * aircraft's last position, found again when any of them changed.
     */
    public List<FlyForbidElement> getCheckResult() {
        // Any value other than airmap, including an unknown one, reads the DJI table.
        String source = PrefsUtil.getString(context, "key_fly_forbid_data_source", "airmap");
        double radius = FlyForbidProtocol.SEARCH_RADIUS;
        // Read once, so a concurrent updateLocation cannot mix two positions into one search.
        DjiLatLng location = lastLocation;
        synchronized (checkResult) {
            // Example: the same position object, the same source and not dirty returns the cached
            // list as it is; switching the source from airmap to dji at the same position forces a
            // new search of the DJI table.
            if (checkDirty || location != checkedLocation || radius != checkedRadius || !source.equals(checkedSource)) {
                // Cleared before the search, so a refreshDatabase that sets it during the search
                // makes the next call search again instead of being lost.
                checkDirty = false;
                checkedLocation = location;
                checkedRadius = radius;
                checkedSource = source;
                List<FlyForbidElement> found = new ArrayList<>();
                // Without an available position, the result becomes empty rather than keeping the
                // old zones.
                if (location.isAvailable()) {
                    found.addAll(FlyforbidUtils.extractValidArea(readZones(source), context, location.latitude, location.longitude));
                }
                checkResult.clear();
                checkResult.addAll(found);
            }
        }
        return checkResult;
    }

    private List<FlyForbidElement> readZones(String source) {
        if (!"airmap".equals(source)) {
            List<FlyForbidElement> rows = getDb().findAll(FlyForbidElement.class);
            return rows == null ? new ArrayList<FlyForbidElement>() : rows;
        }
        List<FlyForbidElement> zones = new ArrayList<>();
        List<FlyForbidElementAirMap> rows = getDb().findAll(FlyForbidElementAirMap.class);
        if (rows != null) {
            for (FlyForbidElementAirMap row : rows) {
                // AirMap rows are copied field by field into the common type, so extractValidArea
                // handles both sources alike. Fields not listed keep FlyForbidElement's defaults.
                FlyForbidElement zone = new FlyForbidElement();
                zone.id = row.id;
                zone.area_id = row.area_id;
                zone.lat = row.lat;
                zone.lng = row.lng;
                zone.radius = row.radius;
                zone.level = row.level;
                zone.type = row.type;
                zone.shape = row.shape;
                zone.name = row.name;
                zone.begin_at = row.begin_at;
                zone.end_at = row.end_at;
                zones.add(zone);
            }
        }
        return zones;
    }

    /**
     * Takes the aircraft's new position: finds the zones around it and the airport warning state.
     */
    public void updateLocation(double latitude, double longitude) {
        // Makes a new object on every call, even for the same coordinates, so the next
        // getCheckResult searches again; each update therefore reads the database on the caller's
        // thread.
        lastLocation = new DjiLatLng(latitude, longitude);
        checkAirportWarningArea();
    }

    /**
     * INSIDE when the aircraft is within an airport warning zone that its account has not
     * unlocked; posted on the EventBus when it changes.
     */
    private void checkAirportWarningArea() {
        DjiLatLng location = lastLocation;
        // Without an available position, the state keeps its last value and nothing is posted.
        if (!location.isAvailable()) {
            return;
        }
        AirportWarningAreaTakeoffState state = AirportWarningAreaTakeoffState.OUTSIDE;
        for (FlyForbidElement zone : getCheckResult()) {
            // Example: an airport warning zone of radius 5000 that is not unlocked and lies 3200 m
            // away gives INSIDE; the first match ends the loop.
            if (zone.type == FlyZoneReason.AIRPORT.value() && zone.level == FlyZoneGEOCategory.WARNING.value()
                    && !removedAreaIds.contains(zone.area_id)
                    && getDistance(location, new DjiLatLng(zone.lat, zone.lng)) <= zone.radius) {
                state = AirportWarningAreaTakeoffState.INSIDE;
                break;
            }
        }
        // Posting only on a change means OUTSIDE twice in a row posts once; the first check after
        // NONE always posts.
        if (state != airportWarningAreaTakeoffState) {
            airportWarningAreaTakeoffState = state;
            EventBus.getDefault().post(state);
        }
    }

    /**
     * The unlock records kept for an account.
     */
    public List<UnlimitAreaRecordElement> getUnlimitAreaRecordElementsFromDataBase(String account) {
        List<UnlimitAreaRecordElement> records = new ArrayList<>();
        // All records are loaded and filtered in memory; a null account gives an empty list.
        List<UnlimitAreaRecordElement> rows = getDb().findAll(UnlimitAreaRecordElement.class);
        if (rows != null && account != null) {
            for (UnlimitAreaRecordElement row : rows) {
                if (account.equals(row.user_id)) {
                    records.add(row);
                }
            }
        }
        return records;
    }

    /**
     * Replaces the unlock records kept for an account with the server's.
     */
    public void saveUnlimitAreaRecordElements(String account, List<UnlimitAreaRecordElement> records) {
        FinalDb db = getDb();
        // Old records are deleted before the new ones are saved. removedAreaIds is left untouched,
        // so refreshRemovedList must follow for the airport check to see the change.
        for (UnlimitAreaRecordElement row : getUnlimitAreaRecordElementsFromDataBase(account)) {
            db.delete(row);
        }
        for (UnlimitAreaRecordElement record : records) {
            // Each given record is changed in place to carry the account.
            record.user_id = account;
            db.save(record);
        }
    }

    /**
     * Takes the zones that an account has unlocked for a flight controller, valid now, out of the
     * airport warning check.
     */
    public void refreshRemovedList(String account, String serialNumber) {
        long now = System.currentTimeMillis();
        Set<Integer> ids = new HashSet<>();
        for (UnlimitAreaRecordElement record : getUnlimitAreaRecordElementsFromDataBase(account)) {
            // The window is inclusive and in epoch milliseconds: begin 1000, end 2000 and now 2000
            // counts. A null serial number matches nothing and so clears the set.
            if (serialNumber != null && serialNumber.equals(record.sn) && record.begin_at <= now && now <= record.end_at) {
                ids.add(record.area_id);
            }
        }
        // The synchronized set locks on itself, so holding that lock makes the clear and the
        // refill one step for the contains calls of the airport check.
        synchronized (removedAreaIds) {
            removedAreaIds.clear();
            removedAreaIds.addAll(ids);
        }
    }

    /**
     * Rereads the zone database: notes the sources that hold data, and finds the zones around the
     * aircraft again.
     */
    public void refreshDatabase() {
        FlyforbidDbManager db = FlyforbidDbManager.getInstance();
        // A version stamp is written only for a table that holds rows; an empty table leaves its
        // old stamp.
        if (db.getTableCount(FlyForbidElementAirMap.class) > 0) {
            PrefsUtil.putString(context, "key_cur_airmap_flyforbid_version", DbVersionProvider.getVersion());
        }
        if (db.getTableCount(FlyForbidElement.class) > 0) {
            PrefsUtil.putString(context, "key_cur_dji_flyforbid_version", DbVersionProvider.getVersion());
        }
        // Marking the result dirty first makes the airport check below search with the fresh data.
        checkDirty = true;
        checkAirportWarningArea();
    }

    /**
     * BACKGROUND mode runs this off the main thread, where reading the database belongs.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(RefreshFlyfrbDataState state) {
        refreshDatabase();
    }

    /**
     * The zone server said which data source applies where the aircraft is.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(GeoStatusEvent event) {
        refreshDatabase();
    }

    /**
     * Installs a new app copy of the fly-zone (1860) database and compares it with the aircraft's.
     */
    public boolean replaceSDKDbFile(String dbFilePath) {
        boolean replaced = FlyfrbPolygonMainDbManager.getInstance().replaceDbFile(DbConfig.DB_NAME, dbFilePath);
        // Runs whether or not the replacement worked; the return value is the replacement's
        // result.
        compareDatabaseVersions();
        return replaced;
    }

    /**
     * Notes whether the aircraft's fly-zone database is older than the app's copy.
     */
    private void compareDatabaseVersions() {
        String fcVersion = PrefsUtil.getString(context, KEY_FC_DATABASE_VERSION, NO_VERSION);
        if (PrefsUtil.getBoolean(context, KEY_USE_1860, false) && !NO_VERSION.equals(fcVersion)) {
            SDKUtil.getInstance().compareAppAndRemoteVersion(context, fcVersion,
                    FlyfrbPolygonMainDbManager.getInstance().getVersionStr());
        }
    }
}
