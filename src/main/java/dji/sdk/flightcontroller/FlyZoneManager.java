/*
 * Exposes flight-zone queries, unlock management, database state and GEO on/off settings for a
 * connected aircraft, and caps altitude while the aircraft is inside an airport warning area.
 * Public queries first check the product, account or feature. They then read or refresh the local
 * database held by DJIFlyForbidController, or fetch server data through DJIFlyUnlimitManager and
 * DJIWhiteListManager, and convert the records into FlyZoneInformation or IndividualUnlockZone
 * results for MainThreadDispatcher or CallbackUtils. State shared between calls lives in
 * SharedPreferences: the active data source string, the GEO supported and enabled flags, and
 * database version and status keys. Cache listeners track max height, remote controller mode and
 * serial number, while EventBus events drive state callbacks and the 120 m height cap, whose
 * failed writes are retried through a handler after 200 ms.
 */
package dji.sdk.flightcontroller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.text.TextUtils;

import dji.common.DJIFlyForbidError;
import dji.common.error.DJIError;
import dji.common.error.DJIGeoError;
import dji.common.flightcontroller.flyzone.FlyZoneDatabaseState;
import dji.common.flightcontroller.flyzone.FlyZoneGEOCategory;
import dji.common.flightcontroller.flyzone.FlyZoneInformation;
import dji.common.flightcontroller.flyzone.FlyZoneReason;
import dji.common.flightcontroller.flyzone.FlyZoneShape;
import dji.common.flightcontroller.flyzone.FlyZoneState;
import dji.common.flightcontroller.flyzone.FlyZoneType;
import dji.common.flightcontroller.flyzone.IndividualUnlockZone;
import dji.common.flightcontroller.flyzone.SubFlyZoneInformation;
import dji.common.flightcontroller.flyzone.SubFlyZoneShape;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.common.remotecontroller.RCMode;
import dji.common.util.CallbackUtils;
import dji.common.util.CommonCallbacks;
import dji.common.util.LocationUtils;
import dji.gs.models.DjiLatLng;
import dji.internal.AccountInfo;
import dji.internal.dispatch.MainThreadDispatcher;
import dji.internal.geofeature.flyforbid.SDKPublicReflect;
import dji.internal.geofeature.flyforbid.Utils;
import dji.internal.logics.whitelist.DJIWhiteListManager;
import dji.internal.logics.whitelist.licenses.LicenseType;
import dji.internal.logics.whitelist.licenses.UnlockLicense;
import dji.internal.util.FlyZoneUtil;
import dji.log.DJILog;
import dji.logic.geo.GeoSystemChecker;
import dji.logic.manager.DJIUSBWifiSwitchManager;
import dji.midware.common.FlightControllerInfo;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.FlyForbidProtocol;
import dji.midware.data.forbid.UnlimitAreaRecordElement;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.forbid.model.FlyForbidElementAirMap;
import dji.midware.data.forbid.model.FlyfrbPolygonItem;
import dji.midware.data.forbid.util.NFZLogUtil;
import dji.midware.data.manager.P3.DJIProductManager;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.midware.data.model.P3.DataOsdGetPushHome;
import dji.midware.data.model.P3.DataRcSetMaster;
import dji.midware.util.BackgroundLooper;
import dji.midware.util.PrefsUtil;
import dji.pilot.flyforbid.FlyforbidController;
import dji.pilot.flyforbid.FlyforbidEventManager;
import dji.pilot.flyforbid.sdk.SDKFlyZoneWarningState;
import dji.pilot.flyunlimit.DJIFlyUnlimitManager;
import dji.pilot.flyunlimit.callback.LicenseCallbacks;
import dji.pilot.flyunlimit.callback.UnlockCallback;
import dji.pilot.flyunlimit.callback.UnlockListCallback;
import dji.pilot.flyunlimit.jsonbean.SDKUnlockListItem;
import dji.pilot.flyunlimit.jsonbean.UnlockDetailShowItem;
import dji.sdk.products.HandHeld;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdksharedlib.DJISDKCache;
import dji.sdksharedlib.extension.CacheHelper;
import dji.sdksharedlib.extension.KeyHelper;
import dji.sdksharedlib.keycatalog.DJISDKCacheKey;
import dji.sdksharedlib.listener.DJIParamAccessListener;
import dji.sdksharedlib.listener.DJISetCallback;
import dji.sdksharedlib.store.DJISDKCacheParamValue;
import dji.sdksharedlib.util.DateFormatUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The manager class for
 * retrieving flyzone information,
 * retrieving and unlocking unlocked flyzones,
 * retrieving the flyzone database state
 * and retrieving and updating the GEO system state.
 */
public class FlyZoneManager implements DJIParamAccessListener {
    /**
     * Preference key names; several methods below also use literal key strings directly, so a
     * renamed key must be changed at every place that reads or writes it.
     */
    private static final String SP_KEY_AIRMAP_API_KEY = "sp_key_airmap_api_key";
    private static final String KEY_SUPPORT_AIRMAP_COUNTRY = "key_support_airmap_country";

    /**
     * Read by getDatabaseVersion; the stored value is compared against a placeholder default to
     * tell whether any version was ever saved.
     */
    private static final String DATABASE_VERSION = "database_version";
    /**
     * Whether the GEO system is supported; every read of this key defaults to
     * DEFAULT_GEO_SYSTEM_FLAG, so it counts as supported until something stores false.
     */
    private static final String IS_GEO_SYSTEM_SUPPORTED = "geo_system_flag";
    /**
     * Whether the GEO system is currently enabled; written by changeGEODatabase and by getFlyZone
     * when the "airmap" source is chosen, and read by the translate methods to pick GEO or NFZ
     * zone types.
     */
    private static final String IS_GEO_SYSTEM_ENABLED = "geo_system_enabled_flag";
    /**
     * When this flag and the supported flag are both true, setGEOSystemEnabled and
     * getGEOSystemEnabled force GEO on, and getDatabaseState reports stored database state instead
     * of UNKNOWN.
     */
    private static final String USE_1860 = "key_use_1860";
    private static final boolean DEFAULT_GEO_SYSTEM_FLAG = true;
    /**
     * Two fixed reference points used only by isAircraftCoordinateNotInValidZone; in simulation a
     * query is allowed only within DEBUG_VALID_ZONE_RADIUS metres of at least one of them.
     */
    private static final double AVALIABLE_PA_LATITUDE_IN_SIMULATOR = 37.460484;
    private static final double AVALIABLE_PA_LONGITUDE_IN_SIMULATOR = -122.115312;
    private static final double AVALIABLE_SZ_LATITUDE_IN_SIMULATOR = 22.5726;
    private static final double AVALIABLE_SZ_LONGITUDE_IN_SIMULATOR = 113.8124499;
    /**
     * Height cap in the same units as the MaxFlightHeight and GoHomeAltitude cache values, applied
     * by checkWarningFly when the aircraft is inside an airport warning area.
     */
    private static final int AIRPORT_WARNING_MAX_HEIGHT = 120;
    /**
     * Upper bound in metres for getFlyZone's radius argument, and the distance limit around each
     * simulator reference point.
     */
    private static final int DEBUG_VALID_ZONE_RADIUS = 50000;
    /**
     * Default search radius in metres: the radius getFlyZonesInSurroundingArea asks for, the
     * initial value of FlyForbidProtocol.SEARCH_RADIUS and the distance filter in
     * translateLicenseInformation.
     */
    private static final int VALID_ZONE_RADIUS = 20000;
    /**
     * Captured when the instance is created, so the SDK manager must already hold a context; the
     * constructor's own context parameter is not stored.
     */
    private Context context = DJISDKManager.getInstance().getContext();
    /**
     * Flight controller serial number, updated by the SerialNumber listener and passed to
     * refreshDataBase; it stays empty until that key reports a value.
     */
    private String serialNumber = "";
    private DJISDKCacheKey.Builder builder;
    private DJIParamAccessListener paramAccessListener;
    /**
     * Converted from the remote controller Mode cache key in onValueChange.
     */
    private DataRcSetMaster.MODE rcMode;
    /**
     * Last MaxFlightHeight seen by onValueChange; checkWarningFly falls back to it when the cache
     * has no value available.
     */
    private int currentMaxHeight;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPref;
    /**
     * Receives FlyZoneState updates from both EventBus subscribers; it may be null, and each use
     * checks for that.
     */
    private FlyZoneState.Callback flyZoneStateCallback;
    private DJISDKCacheKey mKeyMaxHeight = null;

    private DJISDKCacheKey keyRcMode = null;

    private DJISDKCacheKey keyGoHomeHeight = null;

    /**
     * Started in the constructor and quit in destroy; the retry handler below runs on
     * BackgroundLooper rather than on this thread.
     */
    private HandlerThread mFrbEventHt;

    /**
     * Handles delayed retry messages: both message IDs start checkWarningFly on a new thread,
     * which re-reads the warning state before writing any height.
     */
    private Handler flyForbidSendHandler;
    /**
     * Retry message IDs; before sending, senders check hasMessages so at most one retry of each
     * kind is queued at a time.
     */
    private static final int MSG_ID_RESET_MAXHEIGHT = 3;
    private static final int MSG_ID_RESET_GO_HOME_HEIGHT = 4;
    /**
     * Delay in milliseconds before a failed height write is retried.
     */
    private static final long DELAY_RESET = 200L;
    /**
     * Used only by translateLicenseInformation as its distance limit, so licensed zones farther
     * than 20000 m from the aircraft are dropped from results.
     */
    private int searchRadius = VALID_ZONE_RADIUS;

    public FlyZoneManager(Context context) {
        // Runs before any other setup in the constructor, ahead of the event bus registration and
        // the cache listeners that may call into other flight-forbid classes.
        SDKPublicReflect.getInstance().init();
        mFrbEventHt = new HandlerThread("ForbidEventHandlerThread");
        mFrbEventHt.start();
        // Both IDs reach the same anonymous Thread, so a retry never blocks the background looper;
        // after starting it the case continues into default and returns false.
        flyForbidSendHandler = new Handler(BackgroundLooper.getLooper(), new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ID_RESET_MAXHEIGHT:
                    case MSG_ID_RESET_GO_HOME_HEIGHT:
                        new Thread() {
                            public void run() {
                                FlyZoneManager.this.checkWarningFly();
                            }
                        }.start();
                    default:
                        return false;
                }
            }
        });
        // Guarded registration so a second construction in the same bus does not register this
        // object twice; destroy performs the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // This is a static field shared with the protocol code; getFlyZone overwrites it with each
        // query's radius, so this only sets the value used before the first query.
        FlyForbidProtocol.SEARCH_RADIUS = VALID_ZONE_RADIUS;
        this.builder = new DJISDKCacheKey.Builder();
        // sharedPref and editor must point at the same preferences, because methods below read
        // through sharedPref right after writing through editor.
        this.sharedPref = PrefsUtil.getPrefs(DJISDKManager.getInstance().getContext());
        this.editor = this.sharedPref.edit();
        // The keys must exist before the next line starts listening on them and before
        // onValueChange compares incoming keys against them.
        this.initCacheKeys();
        // This object receives changes for RC mode and max height only; go-home height is read on
        // demand in checkWarningFly rather than watched.
        CacheHelper.startListening(this, new DJISDKCacheKey[]{this.keyRcMode, this.mKeyMaxHeight});
        // A separate listener handles product and serial number keys so those events do not reach
        // onValueChange.
        this.paramAccessListener = new DJIParamAccessListener() {
            public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
                // A new serial number is stored for refreshDataBase and then the latest common OSD
                // push is handed back to FlyforbidEventManager so fly-forbid checks run again with
                // the new value.
                if (key != null && key.getParamKey().equals("SerialNumber")) {
                    if (newValue != null && newValue.getData() != null) {
                        FlyZoneManager.this.serialNumber = (String) newValue.getData();
                        FlyforbidEventManager.getInstance(context).onEvent3BackgroundThread(DataOsdGetPushCommon.getInstance());
                    }

                } else {
                    if (key != null && key.getParamKey().equals("ModelName")) {

                        if (newValue != null && newValue.getData() != null) {
                            // The five OSMO models listed here skip license loading entirely; any
                            // other model name continues to the account checks.
                            if (newValue.getData() == Model.OSMO || newValue.getData() == Model.OSMO_PLUS ||
                                    newValue.getData() == Model.OSMO_PRO || newValue.getData() == Model.OSMO_RAW || newValue.getData() == Model.OSMO_MOBILE) {
                                return;
                            }
                            // Licenses are loaded only when the account string is non-empty, the
                            // token passes isAccountInfoValid and the whitelist manager exists;
                            // with a null result callback the outcome of loading is not reported
                            // here.
                            String account = AccountInfo.getInstance().getAccount();
                            String token = Utils.getUserToken();
                            if (!TextUtils.isEmpty(account) && Utils.isAccountInfoValid(token) && DJIWhiteListManager.getInstance() != null) {
                                DJIWhiteListManager.getInstance().loadLicenses(account, token, false, (LicenseCallbacks.ResultCallback) null);
                            }
                        }

                    }

                }
            }
        };
        // Product ModelName and flight controller SerialNumber feed the inner listener;
        // InternalSerialNumber below is registered on it as well through a key built by hand.
        CacheHelper.startListeningForProductKey(this.paramAccessListener, "ModelName");
        CacheHelper.startListeningForFlightControllerKey(this.paramAccessListener, "SerialNumber");
        DJISDKCache.getInstance().startListeningForUpdates(this.builder.component("FlightController").index(0).paramKey("InternalSerialNumber").build(), this.paramAccessListener, false);
    }

    /**
     * Flight controller keys for max height and go-home altitude and the remote controller Mode
     * key, used by listeners, checkWarningFly and changeLimitHeight.
     */
    private void initCacheKeys() {
        this.mKeyMaxHeight = KeyHelper.getFlightControllerKey("MaxFlightHeight");
        this.keyGoHomeHeight = KeyHelper.getFlightControllerKey("GoHomeAltitude");
        this.keyRcMode = KeyHelper.getRemoteControllerKey("Mode");
    }

    /**
     * Unregisters the event bus subscription and both cache listeners, and ends the event thread.
     * The state callback and handler are left as they are.
     */
    public void destroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Both listeners are removed: the inner one for model and serial keys, and this object for
        // RC mode and max height.
        DJISDKCache.getInstance().stopListening(this.paramAccessListener);
        DJISDKCache.getInstance().stopListening(this);
        this.paramAccessListener = null;
        this.builder = null;
        // Ends the thread started in the constructor; the instance should not be reused after
        // this, since builder and the inner listener are now null.
        mFrbEventHt.quit();


    }

    /**
     * Receives changes for the two keys registered with CacheHelper.startListening; updates whose
     * new value or data is null are ignored.
     */
    public void onValueChange(DJISDKCacheKey key, DJISDKCacheParamValue oldValue, DJISDKCacheParamValue newValue) {
        if (newValue != null && newValue.getData() != null) {
            DJILog.d("key", "onValueChange: " + key.getKeyPath());
            // Each max-height change is stored and then re-checked at once, so a height raised
            // above the cap while inside a warning area is pulled back down.
            if (this.mKeyMaxHeight.equals(key)) {
                this.currentMaxHeight = (Integer) newValue.getData();
                DJILog.d("key", "mKeyMaxHeight " + newValue.getData());
                this.checkWarningFly();
            }

            if (this.keyRcMode.equals(key)) {
                // Converts the cache RCMode to the protocol MODE through its numeric value; a cast
                // failure would occur if the key carried another type.
                this.rcMode = DataRcSetMaster.MODE.find(((RCMode) newValue.getData()).value());
                DJILog.d("key", "keyRcMode " + this.rcMode);
            }

        }
    }

    /**
     * @param latitude : The latitude location in WGS84 for the query to get flyzone information
     * @param longitude : The longitude location in WGS84 for the query to get flyzone information
     * @param radius : The search radius for the query, from 0 to 50000
     * @param callback : Return the list of {@link FlyZoneInformation} for the specified location.
     *                   note: If no data in the database, a failure callback will happen with description {@link DJIGeoError#NO_DATA_IN_DATABASE}
     */
    private void getFlyZone(double latitude, double longitude, double radius, final CommonCallbacks.CompletionCallbackWith<ArrayList<FlyZoneInformation>> callback) {
        // A null callback ends the call at once with no work and no report.
        if (callback == null) {
            return;
        }
        // Rejects a negative radius, one above 50000, or an invalid GPS coordinate before any
        // thread starts; for example radius 60000 fails with COMMON_PARAM_ILLEGAL.
        if (radius < 0 || radius > DEBUG_VALID_ZONE_RADIUS || !LocationUtils.checkValidGPSCoordinate(latitude, longitude)) {
            MainThreadDispatcher.postFailure(callback, DJIError.COMMON_PARAM_ILLEGAL);
            return;
        }

        String tag = "GetFlyZone";
        // The query runs on a new thread because it reads preferences and database state and may
        // refresh records; results go back through MainThreadDispatcher.
        Runnable runnable = new Runnable() {
            public void run() {
                // Called with the context before the no-argument getInstance calls below, so those
                // calls find an existing controller.
                DJIFlyForbidController.getInstance(DJISDKManager.getInstance().getContext());
                // Sets the shared static radius for this query; concurrent queries with different
                // radii write the same field.
                FlyForbidProtocol.SEARCH_RADIUS = radius;
                // Picks the data source per query: "airmap" when GEO is supported in preferences
                // and GeoSystemChecker agrees, otherwise "dji"; the chosen string is saved so
                // later translation reads the same source.
                if (FlyZoneManager.this.sharedPref.getBoolean(IS_GEO_SYSTEM_SUPPORTED, DEFAULT_GEO_SYSTEM_FLAG) && GeoSystemChecker.isAirMapSupported()) {
                    PrefsUtil.putString(FlyZoneManager.this.context, "key_fly_forbid_data_source", "airmap");
                    // Choosing the "airmap" source also marks GEO enabled, which makes
                    // translateForbidElement label non-polygon zones as GEO.
                    FlyZoneManager.this.editor.putBoolean(IS_GEO_SYSTEM_ENABLED, true);
                    FlyZoneManager.this.editor.commit();
                    // A source with no stored database version fails with NO_DATA_IN_DATABASE and
                    // returns no list.
                    String version = PrefsUtil.getString(FlyZoneManager.this.context, "key_cur_airmap_flyforbid_version", "");
                    if (version.equals("")) {
                        DJILog.d(tag, "No data in the Airmap database");
                        MainThreadDispatcher.postFailure(callback, DJIGeoError.NO_DATA_IN_DATABASE);
                        return;
                    }
                } else {
                    // Falling back to "dji" does not change the GEO enabled flag, so translated
                    // zones become NFZ only because the source string is no longer "airmap".
                    PrefsUtil.putString(FlyZoneManager.this.context, "key_fly_forbid_data_source", "dji");
                    String version = PrefsUtil.getString(FlyZoneManager.this.context, "key_cur_dji_flyforbid_version", "");
                    if (version.equals("")) {
                        DJILog.d(tag, "No data in the dji database");
                        MainThreadDispatcher.postFailure(callback, DJIGeoError.NO_DATA_IN_DATABASE);
                        return;
                    }
                }
                String account = Utils.getUserAccount();
                DJIFlyForbidController.getInstance().getUnlimitAreaRecordElementsFromDataBase(account);
                // Takes the controller's current check result as the zone list; a null list yields
                // an empty success rather than a failure.
                List<FlyForbidElement> flyForbidElementList = DJIFlyForbidController.getInstance().getCheckResult();
                ArrayList<FlyZoneInformation> flyZones = new ArrayList<>();
                if (flyForbidElementList != null) {
                    for (FlyForbidElement flyForbidElement : flyForbidElementList) {
                        NFZLogUtil.LOGD("add geo element");
                        // Each element becomes one FlyZoneInformation in the same order, so the
                        // result size equals the check result size.
                        FlyZoneInformation flyZone = FlyZoneManager.this.translateForbidElement(flyForbidElement);
                        flyZones.add(flyZone);
                    }
                }

                MainThreadDispatcher.postSuccess(callback, flyZones);
            }
        };

        // A raw thread per call; nothing limits how many queries run at once.
        new Thread(runnable).start();
    }

    /**
     * Get all {@link FlyZoneInformation}s around the aircraft's current location
     * @param callback The flyzones for the aircraft's current location.
     */
    public void getFlyZonesInSurroundingArea(@NonNull final CommonCallbacks.CompletionCallbackWith<ArrayList<FlyZoneInformation>> callback) {
        // Checks run in order: no product gives COMMON_DISCONNECTED, a HandHeld gives
        // COMMON_UNSUPPORTED, then the simulator location check applies.
        if (DJISDKManager.getInstance().getProduct() == null) {
            MainThreadDispatcher.postFailure(callback, DJIError.COMMON_DISCONNECTED);
            return;
        }
        if (DJISDKManager.getInstance().getProduct() instanceof HandHeld) {
            MainThreadDispatcher.postFailure(callback, DJIError.COMMON_UNSUPPORTED);
            return;
        }
        // Only in simulation mode is the location limited; a real flight anywhere proceeds to the
        // query.
        if (isInSimulatorMode() && isAircraftCoordinateNotInValidZone()) {
            MainThreadDispatcher.postFailure(callback, DJIGeoError.INVALID_SIMULATED_LOCATION);
            return;
        }

        // Uses the latest common OSD push for the aircraft position and the default 20000 m
        // radius.
        this.getFlyZone(DataOsdGetPushCommon.getInstance().getLatitude(), DataOsdGetPushCommon.getInstance().getLongitude(),
                VALID_ZONE_RADIUS, callback);
    }

    /**
     * Reads the simulation flag from the latest home OSD push, not from the cache.
     */
    private boolean isInSimulatorMode() {
        return DataOsdGetPushHome.getInstance().isFlycInSimulationMode();
    }

    /**
     * True only when the aircraft is more than 50000 m from both reference points; for example 60
     * km from the first and 10 km from the second returns false, so the query is allowed.
     */
    private boolean isAircraftCoordinateNotInValidZone() {
        double currentLatitude = DataOsdGetPushCommon.getInstance().getLatitude();
        double currentLongitude = DataOsdGetPushCommon.getInstance().getLongitude();
        return LocationUtils.getDistanceInMeterFromTwoGPSLocations(currentLatitude, currentLongitude,
                AVALIABLE_PA_LATITUDE_IN_SIMULATOR, AVALIABLE_PA_LONGITUDE_IN_SIMULATOR) > DEBUG_VALID_ZONE_RADIUS &&
                LocationUtils.getDistanceInMeterFromTwoGPSLocations(currentLatitude, currentLongitude,
                        AVALIABLE_SZ_LATITUDE_IN_SIMULATOR, AVALIABLE_SZ_LONGITUDE_IN_SIMULATOR) > DEBUG_VALID_ZONE_RADIUS;
    }

    /**
     * Set the callback for flyzone state update.
     *
     * @param flyZoneStateCallback The callback for flyzone state
     */
    public void setFlyZoneStateCallback(@Nullable FlyZoneState.Callback flyZoneStateCallback) {
        // Replaces any earlier callback; passing null stops state updates.
        this.flyZoneStateCallback = flyZoneStateCallback;
    }

    /**
     * Get current FlyZone database version
     */
    public void getDatabaseVersion(@NonNull final CommonCallbacks.CompletionCallbackWith<String> callback) {
        // Placeholder default; getting it back means no version was saved under DATABASE_VERSION,
        // which fails with COMMON_EXECUTION_FAILED.
        String version = "00.00.00.00";
        String currDJIVersion = this.sharedPref.getString(DATABASE_VERSION, version);
        if (currDJIVersion.equals(version)) {
            MainThreadDispatcher.postFailure(callback, DJIError.COMMON_EXECUTION_FAILED);
        } else {
            MainThreadDispatcher.postSuccess(callback, currDJIVersion);
        }
    }

    /**
     * Set whether the GEO system is enabled.<br>
     * Note: If the GEO system is not supported, the call will fail with error {@link DJIGeoError#COMMON_UNSUPPORTED}
     */
    public void setGEOSystemEnabled(Boolean enabled, final @Nullable CommonCallbacks.CompletionCallback callback) {
        // A groundOrSky value of 2 refuses the change with the in-the-sky error before any
        // preference is read or written.
        if (DataOsdGetPushCommon.getInstance().groundOrSky() == 2) {
            MainThreadDispatcher.postCompletionFailure(callback, DJIGeoError.COULD_NOT_ENABLE_OR_DISABLE_GEO_SYSTEM_WHILE_AIRCRAFT_IS_IN_THE_SKY);
            return;
        }
        // Supported flag is read through PrefsUtil while the USE_1860 flag is read through
        // sharedPref; both default to the values shown.
        boolean geoSupported = PrefsUtil.getBoolean(this.context, IS_GEO_SYSTEM_SUPPORTED, DEFAULT_GEO_SYSTEM_FLAG);
        boolean use1860 = this.sharedPref.getBoolean(USE_1860, false);
        // With USE_1860 and support both true, GEO is switched on regardless of the requested
        // value and the caller receives COMMON_EXECUTION_FAILED.
        if (use1860 && geoSupported) {
            this.changeGEODatabase(true);
            MainThreadDispatcher.postCompletionFailure(callback, DJIError.COMMON_EXECUTION_FAILED);
        } else {
            // If preferences or GeoSystemChecker say unsupported, GEO is forced off and the caller
            // gets COMMON_UNSUPPORTED.
            if (!geoSupported || !GeoSystemChecker.isAirMapSupported()) {
                MainThreadDispatcher.postCompletionFailure(callback, DJIGeoError.COMMON_UNSUPPORTED);
                this.changeGEODatabase(false);
                return;
            }

            // Only here is the requested value applied; a null error is passed as the result,
            // whereas the other branches pass a specific error.
            this.changeGEODatabase(enabled);
            MainThreadDispatcher.postCompletionFailure(callback, null);
        }

    }

    /**
     * Get whether the GEO system is enabled.<br>
     * Note: If the GEO system is not supported, the GEO system is disabled.
     */
    public void getGEOSystemEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        // The enabled flag read here decides the database switch, but the value returned is read
        // again after changeGEODatabase runs.
        boolean geoSupported = PrefsUtil.getBoolean(this.context, IS_GEO_SYSTEM_SUPPORTED, DEFAULT_GEO_SYSTEM_FLAG);
        boolean geoEnabled = PrefsUtil.getBoolean(this.context, IS_GEO_SYSTEM_ENABLED, DEFAULT_GEO_SYSTEM_FLAG);
        boolean use1860 = this.sharedPref.getBoolean(USE_1860, false);
        // Mirrors setGEOSystemEnabled: with USE_1860 and support both on, GEO is forced on and
        // true is reported.
        if (use1860 && geoSupported) {
            this.changeGEODatabase(true);
            MainThreadDispatcher.postSuccess(callback, true);
        } else {
            // Example: supported, GeoSystemChecker agreeing and enabled stored as false call
            // changeGEODatabase(false), which selects "dji" if needed, and false is returned.
            if (geoSupported && GeoSystemChecker.isAirMapSupported()) {
                this.changeGEODatabase(geoEnabled);
            } else {
                this.changeGEODatabase(false);
            }

            // Reports the flag as stored after changeGEODatabase, so unsupported cases report
            // false.
            MainThreadDispatcher.postSuccess(callback, this.sharedPref.getBoolean(IS_GEO_SYSTEM_ENABLED, DEFAULT_GEO_SYSTEM_FLAG));
        }

    }

    /**
     * Persists the enabled flag only when it changes, then switches the data source string and
     * refreshes the database only when the source actually differs. Example: true while the source
     * is "dji" sets "airmap" and refreshes once; a second call with true does nothing. With no
     * stored source the default "NONE" matches neither, so the first call always switches and
     * refreshes.
     */
    private void changeGEODatabase(boolean geoSystemEnabled) {
        String currDataBaseUsed = PrefsUtil.getString(this.context, "key_fly_forbid_data_source", "NONE");
        boolean originalEnabledState = PrefsUtil.getBoolean(this.context, IS_GEO_SYSTEM_ENABLED, DEFAULT_GEO_SYSTEM_FLAG);
        if (geoSystemEnabled != originalEnabledState) {
            this.editor.putBoolean(IS_GEO_SYSTEM_ENABLED, geoSystemEnabled);
            this.editor.commit();
        }

        if (geoSystemEnabled && !currDataBaseUsed.equals("airmap")) {
            PrefsUtil.putString(this.context, "key_fly_forbid_data_source", "airmap");
            this.refreshDataBase();
        }

        if (!geoSystemEnabled && !currDataBaseUsed.equals("dji")) {
            PrefsUtil.putString(this.context, "key_fly_forbid_data_source", "dji");
            this.refreshDataBase();
        }

    }

    /**
     * Get the unlocked flyzones for the user account and the drone.
     */
    public void getUnlockedFlyZones(@NonNull final CommonCallbacks.CompletionCallbackWith<List<FlyZoneInformation>> callback) {
        // A null callback returns silently even though the parameter is marked non-null.
        if (callback == null) {
            return;
        }
        // Unverified accounts fail before any network or database access.
        if(!Utils.isVerified()) {
            MainThreadDispatcher.postFailure(callback, DJIGeoError.ACCOUNT_NOT_LOGGED_IN_OR_NOT_AUTHORIZED);
            return;
        }


        final String account = Utils.getUserAccount();
        // With a network, the server is asked; without one, records stored locally for this
        // account are used instead.
        if (FlyZoneUtil.isNetworkAvailable(this.context)) {
            DJILog.d("FlyZoneManager", "isIndividualUnlockZoneSupported? " + this.isIndividualUnlockZoneSupported());
            // License-based products use fetchUnlockLicenseFromServer and the per-aircraft license
            // filter; other products use the area list. In both, only onSDKResultSuccess produces
            // a result; onSuccess is left empty.
            if (!this.isIndividualUnlockZoneSupported()) {
                DJIFlyUnlimitManager.getInstance().getUnlockAreaList(new UnlockListCallback() {
                    public void onSuccess(List<UnlockDetailShowItem> mList) {
                    }

                    public void onSDKResultSuccess(List<SDKUnlockListItem> mList) {
                        DJILog.d("FlyZoneManager", "getLicenseAreaList: " + mList.size());
                        FlyZoneManager.this.wrapUpUnlockAreasInformation(mList, callback);
                    }

                    public void onFailure(String err) {
                        MainThreadDispatcher.postFailure(callback, DJIGeoError.COULD_NOT_FIND_UNLOCKED_RECORD_IN_THE_SERVER);
                    }
                });
            } else {
                DJIFlyUnlimitManager.getInstance().fetchUnlockLicenseFromServer(new UnlockListCallback() {
                    public void onSuccess(List<UnlockDetailShowItem> mList) {
                    }

                    public void onSDKResultSuccess(List<SDKUnlockListItem> mList) {
                        DJILog.d("FlyZoneManager", "fetchUnlockLicenseFromServer: " + mList.size());
                        FlyZoneManager.this.wrapUpUnlockLicenseInformation(mList, callback);
                    }

                    public void onFailure(String err) {
                        MainThreadDispatcher.postFailure(callback, DJIGeoError.COULD_NOT_FIND_UNLOCKED_RECORD_IN_THE_SERVER);
                    }
                });
            }
        } else {
            // Offline path: a null or empty local record list fails with NO_DATA_IN_DATABASE.
            List<UnlimitAreaRecordElement> unlockedElements = DJIFlyForbidController.getInstance().getUnlimitAreaRecordElementsFromDataBase(account);
            if (unlockedElements == null || unlockedElements.size() == 0) {
                MainThreadDispatcher.postFailure(callback, DJIGeoError.NO_DATA_IN_DATABASE);
                return;
            }

            ArrayList<FlyZoneInformation> informationList = new ArrayList<>();
            Iterator<UnlimitAreaRecordElement> recordIterator = unlockedElements.iterator();

            while (recordIterator.hasNext()) {
                UnlimitAreaRecordElement record = recordIterator.next();
                // Rebuilds each local record as an SDKUnlockListItem with its times formatted as
                // strings and empty text for the three remaining fields, so the same translator
                // can run on it.
                SDKUnlockListItem sdkUnlockListItem = new SDKUnlockListItem(record.area_id, DateFormatUtil.format(record.begin_at, "yyyy-MM-dd HH:mm:ss"), DateFormatUtil.format(record.end_at, "yyyy-MM-dd HH:mm:ss"), "", "", "");
                // translateUnlockListItem returns an empty FlyZoneInformation rather than null
                // when its area is not found exactly once, so such entries stay in this list.
                informationList.add(this.translateUnlockListItem(sdkUnlockListItem));
            }

            // Refreshes the database before reporting, on the same thread that called this method.
            this.refreshDataBase();
            MainThreadDispatcher.postSuccess(callback, informationList);
        }
    }

    /**
     * Turns server area items into FlyZoneInformation, dropping items whose area is not found
     * exactly once in the local database; a null list fails but still refreshes the database.
     */
    private void wrapUpUnlockAreasInformation(List<SDKUnlockListItem> values, CommonCallbacks.CompletionCallbackWith<List<FlyZoneInformation>> callback) {
        List<FlyZoneInformation> informationList = new ArrayList();
        if (values == null) {
            MainThreadDispatcher.postFailure(callback, DJIGeoError.NO_DATA_IN_DATABASE);
            this.refreshDataBase();
        } else {
            // Output order follows the server list, minus dropped items.
            for (int i = 0; i < values.size(); ++i) {
                FlyZoneInformation information = this.translateSDKUnlockShowItem(values.get(i));
                if (information != null) {
                    informationList.add(information);
                }
            }

            this.refreshDataBase();
            MainThreadDispatcher.postSuccess(callback, informationList);
        }
    }


    /**
     * Keeps only license items whose area_id is not -1 and whose flycsn equals the connected
     * flight controller's serial number, then applies the distance filter in
     * translateLicenseInformation.
     */
    private void wrapUpUnlockLicenseInformation(List<SDKUnlockListItem> values, CommonCallbacks.CompletionCallbackWith<List<FlyZoneInformation>> callback) {
        List<FlyZoneInformation> informationList = new ArrayList();
        if (values == null) {
            MainThreadDispatcher.postFailure(callback, DJIGeoError.NO_DATA_IN_DATABASE);
            this.refreshDataBase();
        } else {

            for (int i = 0; i < values.size(); ++i) {
                DJILog.d("FlyZoneManager", "license sn: " + values.get(i).flycsn);
                DJILog.d("FlyZoneManager", "current fc sn: " + FlightControllerInfo.getSerialNumber());
                // Example: three licenses with two for this aircraft's serial number and one with
                // area_id -1 leave at most one entry.
                if (values.get(i).area_id != -1 && values.get(i).flycsn.equals(FlightControllerInfo.getSerialNumber())) {

                    FlyZoneInformation information = this.translateLicenseInformation(values.get(i));
                    if (information != null) {
                        informationList.add(information);
                    }
                }
            }

            // The database is refreshed on both the null and the non-null path, before the
            // callback is posted.
            this.refreshDataBase();
            MainThreadDispatcher.postSuccess(callback, informationList);
        }
    }


    /**
     * Unlock the flyzones for the user account and the drone.
     *
     * @param zoneIDs the IDs of the flyzones to unlock
     * @param callback the result of the unlocking
     */
    public void unlockFlyZones(@Size(min = 1L) final ArrayList<Integer> zoneIDs, @Nullable final CommonCallbacks.CompletionCallback callback) {
        // Unverified accounts fail at once; zoneIDs is handed on as given, with no check here on
        // its size or content.
        if (!Utils.isVerified()) {
            MainThreadDispatcher.postCompletionFailure(callback, DJIGeoError.ACCOUNT_NOT_LOGGED_IN_OR_NOT_AUTHORIZED);
            return;
        }

        // Success passes a null error to the callback and failure maps any message to
        // COMMON_EXECUTION_FAILED; onLocalNotExistUnlockData makes no call to the callback.
        DJIFlyUnlimitManager.getInstance().unlockAreas(zoneIDs, new UnlockCallback() {
            public void onSuccess() {
                MainThreadDispatcher.postCompletionFailure(callback, null);
            }

            public void onFailed(String err) {
                MainThreadDispatcher.postCompletionFailure(callback, DJIGeoError.COMMON_EXECUTION_FAILED);
            }

            public void onLocalNotExistUnlockData() {
            }
        });
    }

    /**
     * Return the latest update state of the flyzone database.
     *
     * @param callback the state of the flyzone database
     */
    public void getDatabaseState(@NonNull CommonCallbacks.CompletionCallbackWith<FlyZoneDatabaseState> callback) {
        // Without USE_1860 the state is UNKNOWN with no further reads.
        boolean use1860 = this.sharedPref.getBoolean(USE_1860, false);
        if (!use1860) {
            MainThreadDispatcher.postSuccess(callback, FlyZoneDatabaseState.UNKNOWN);
        } else {
            // The placeholder version means the flight controller database has not been reported
            // yet, giving INITIALIZING; otherwise the stored status integer is mapped through
            // FlyZoneDatabaseState.find, defaulting to UNKNOWN's value.
            String currFCVersion = this.sharedPref.getString("key_current_fc_database_version", "00.00.00.00");
            if (currFCVersion.equals("00.00.00.00")) {
                MainThreadDispatcher.postSuccess(callback, FlyZoneDatabaseState.INITIALIZING);
            } else {
                int databaseState = this.sharedPref.getInt("database_update_status", FlyZoneDatabaseState.UNKNOWN.value());
                MainThreadDispatcher.postSuccess(callback, FlyZoneDatabaseState.find(databaseState));
            }

        }
    }

    /**
     * Indicates whether {@link IndividualUnlockZone} is supported.
     *
     * @return If it returns false, the following APIs will not work in this object.
     * {@link #loadIndividualUnlockZonesFromServer(CommonCallbacks.CompletionCallback)}
     * {@link #getIndividualUnlockZones(CommonCallbacks.CompletionCallbackWith)}
     * {@link #enableIndividualUnlockZone(IndividualUnlockZone, CommonCallbacks.CompletionCallback)}
     */
    public boolean isIndividualUnlockZoneSupported() {
        // Asks the fly-forbid controller whether license unlocking is used; this also decides
        // which server call getUnlockedFlyZones makes.
        return DJIFlyForbidController.getInstance(this.context).useLicenseUnlock();
    }

    /**
     * Load the individual unlocking zones from the server. Both APIs {@link #getIndividualUnlockZones(CommonCallbacks.CompletionCallbackWith)} and
     * {@link #enableIndividualUnlockZone(IndividualUnlockZone, CommonCallbacks.CompletionCallback)} will retrieve the correct data after this API is called successfully.
     * This API will fail with error {@link DJIError#COMMON_SYSTEM_BUSY} while the system is busy.
     *
     * @param callback the result of the loading
     */
    public void loadIndividualUnlockZonesFromServer(final CommonCallbacks.CompletionCallback callback) {
        // Fails through CallbackUtils with the first availability error; otherwise asks the
        // whitelist manager to load licenses for the current account and token.
        DJIError error = this.isIndividualUnlockFeatureAvailable();
        if (error != null) {
            CallbackUtils.onResult(callback, error);
        } else {
            String account = AccountInfo.getInstance().getAccount();
            String token = Utils.getUserToken();
            DJIWhiteListManager.getInstance().loadLicenses(account, token, false, new LicenseCallbacks.ResultCallback() {
                // A null forbid error is success; any other is converted with
                // DJIError.getDJIError.
                public void onResult(DJIFlyForbidError djiForbidError) {
                    if (djiForbidError == null) {
                        CallbackUtils.onResult(callback, (DJIError) null);
                    } else {
                        CallbackUtils.onResult(callback, DJIError.getDJIError(djiForbidError));
                    }

                }
            });
        }
    }

    /**
     * Retrieve a list of {@link IndividualUnlockZone}. This will return a correct list after calling {@link #loadIndividualUnlockZonesFromServer(CommonCallbacks.CompletionCallback)} successfully.
     * This API will fail with error {@link DJIError#COMMON_SYSTEM_BUSY} while the system is busy.
     *
     * @param callback the list of individual unlock zones
     */
    public void getIndividualUnlockZones(final CommonCallbacks.CompletionCallbackWith<List<IndividualUnlockZone>> callback) {
        // Reads licenses already held by the whitelist manager; correct data depends on a prior
        // successful load.
        DJIError error = this.isIndividualUnlockFeatureAvailable();
        if (error != null) {
            CallbackUtils.onFailure(callback, error);
        } else {
            DJIWhiteListManager.getInstance().getLicenses(new LicenseCallbacks.DataCallback<UnlockLicense[]>() {
                public void onSuccess(UnlockLicense[] unlockLicenses) {
                    // Only circle unlock licenses become zones, so other license types are dropped
                    // from the list.
                    CallbackUtils.onSuccess(callback, FlyZoneManager.this.translateIndividualUnlockingLicenses(unlockLicenses));
                }

                public void onFailure(DJIFlyForbidError djiForbidError) {
                    CallbackUtils.onFailure(callback, DJIError.getDJIError(djiForbidError));
                }
            });
        }
    }

    /**
     * Enable an {@link IndividualUnlockZone} for the aircraft. Passing null disables the currently enabled zone.
     *
     * @param unlockZone the unlock flyzone for the aircraft to fly
     * @param callback the result of the change
     */
    public void enableIndividualUnlockZone(@Nullable final IndividualUnlockZone unlockZone, @Nullable final CommonCallbacks.CompletionCallback callback) {
        DJIError error = this.isIndividualUnlockFeatureAvailable();
        if (error != null) {
            CallbackUtils.onResult(callback, error);
        } else {
            // A non-null zone enables itself; the zone's own setEnabled reports to the callback.
            if (unlockZone != null) {
                unlockZone.setEnabled(true, callback);
            } else {
                // With null, the currently enabled zone is looked up and disabled; if none is
                // enabled the callback gets a null error with nothing changed.
                this.getEnabledIndividualUnlockZone(new CommonCallbacks.CompletionCallbackWith<IndividualUnlockZone>() {
                    public void onSuccess(IndividualUnlockZone individualUnlockZone) {
                        if (individualUnlockZone != null) {
                            individualUnlockZone.setEnabled(false, callback);
                        } else {
                            CallbackUtils.onResult(callback, null);
                        }

                    }

                    public void onFailure(DJIError djiError) {
                        CallbackUtils.onResult(callback, djiError);
                    }
                });
            }
        }
    }

    /**
     * Get the individual unlocked zone enabled for the aircraft, or null if none is enabled.
     */
    public void getEnabledIndividualUnlockZone(@NonNull final CommonCallbacks.CompletionCallbackWith<IndividualUnlockZone> callback) {
        // The availability check runs here and again inside getIndividualUnlockZones; either can
        // fail the call.
        DJIError error = this.isIndividualUnlockFeatureAvailable();
        if (error != null) {
            CallbackUtils.onFailure(callback, error);
        } else {
            this.getIndividualUnlockZones(new CommonCallbacks.CompletionCallbackWith<List<IndividualUnlockZone>>() {
                public void onSuccess(List<IndividualUnlockZone> individualUnlockZones) {
                    // Returns the first enabled zone in list order, or null when none is enabled;
                    // an empty list also gives null.
                    IndividualUnlockZone unlockZone = null;
                    Iterator<IndividualUnlockZone> zoneIterator = individualUnlockZones.iterator();

                    while (zoneIterator.hasNext()) {
                        IndividualUnlockZone zone = zoneIterator.next();
                        if (zone.isEnabled()) {
                            unlockZone = zone;
                            break;
                        }
                    }

                    CallbackUtils.onSuccess(callback, unlockZone);
                }

                public void onFailure(DJIError djiError) {
                    CallbackUtils.onFailure(callback, djiError);
                }
            });
        }
    }

    /**
     * Order matters: the removed list is rebuilt for the current account and serial number, the
     * cached check result is emptied, then the database is reloaded. Before the serial number
     * arrives, the empty string is passed.
     */
    public void refreshDataBase() {
        String account = Utils.getUserAccount();
        DJIFlyForbidController.getInstance().refreshRemovedList(account, this.serialNumber);
        // Clearing in place empties the same list that getFlyZone reads with getCheckResult, so
        // stale zones are not returned after a refresh.
        if (DJIFlyForbidController.getInstance().getCheckResult() != null) {
            DJIFlyForbidController.getInstance().getCheckResult().clear();
        }

        DJIFlyForbidController.getInstance().refreshDatabase();
    }

    /**
     * Delivered on a bus background thread, so checkWarningFly and its cache writes run off the
     * main thread here.
     */
    @Subscribe(
            threadMode = ThreadMode.BACKGROUND
    )
    public void onEvent3BackgroundThread(DJIFlyForbidController.AirportWarningAreaTakeoffState state) {
        DJILog.d("HeightLimit", "INSIDE warning area ++");
        // Inside a warning area the callback is told directly, from this background thread, unlike
        // onEvent3MainThread which posts to the main thread.
        if (DJIFlyForbidController.AirportWarningAreaTakeoffState.INSIDE == state) {
            if (this.flyZoneStateCallback != null) {
                this.flyZoneStateCallback.onUpdate(FlyZoneState.IN_WARNING_ZONE_WITH_HEIGHT_LIMITATION);
            }

            DJILog.d("HeightLimit", "INSIDE warning area");
            this.checkWarningFly();
        } else {
            // Leaving the area cancels a pending max-height retry; a pending go-home retry still
            // runs, but checkWarningFly then finds the state not INSIDE and does nothing.
            this.flyForbidSendHandler.removeMessages(MSG_ID_RESET_MAXHEIGHT);
        }

    }

    /**
     * Acts only while the controller reports INSIDE. Max height comes from the cache, else from
     * currentMaxHeight, and is converted by FlyZoneUtil for the connection mode. Example: a
     * converted value of 150 calls changeLimitHeight(120); 100 leaves it alone. Go-home height is
     * then lowered to 120 when its cached value exceeds 120.
     */
    private void checkWarningFly() {
        if (DJIFlyForbidController.getInstance().getAirportWarningAreaTakeoffState() == DJIFlyForbidController.AirportWarningAreaTakeoffState.INSIDE) {
            DJILog.d("HeightLimit", "check warning fly and reset max high");
            DJISDKCacheParamValue cacheParamValue = DJISDKCache.getInstance().getAvailableValue(this.mKeyMaxHeight);
            int curMaxHeight = this.currentMaxHeight;
            if (cacheParamValue != null) {
                curMaxHeight = (Integer) cacheParamValue.getData();
            }

            DJILog.d("HeightLimit", "current maxHeight: " + curMaxHeight);
            int transformLimitHeight = FlyZoneUtil.transformLimitHeight(DJIUSBWifiSwitchManager.getInstance().getConnectMode(DJIProductManager.getInstance().getProductType()), curMaxHeight);
            if (transformLimitHeight > AIRPORT_WARNING_MAX_HEIGHT) {
                this.changeLimitHeight(AIRPORT_WARNING_MAX_HEIGHT);
            }

            cacheParamValue = DJISDKCache.getInstance().getAvailableValue(this.keyGoHomeHeight);
            // A missing cached go-home value skips this step rather than writing blindly.
            if (cacheParamValue != null && (Integer) cacheParamValue.getData() > AIRPORT_WARNING_MAX_HEIGHT) {
                DJISDKCache.getInstance().setValue(this.keyGoHomeHeight, Integer.valueOf(AIRPORT_WARNING_MAX_HEIGHT), new DJISetCallback() {
                    public void onSuccess() {
                        DJILog.d("HeightLimit", "changeLimitGoHomeHeight successful");
                    }

                    public void onFails(DJIError djiError) {
                        DJILog.d("HeightLimit", "changeLimitGoHomeHeight failed");
                        if (!FlyZoneManager.this.flyForbidSendHandler.hasMessages(MSG_ID_RESET_GO_HOME_HEIGHT)) {
                            // A failed go-home write schedules one retry 200 ms later unless one
                            // is already queued; the retry repeats the whole check.
                            FlyZoneManager.this.flyForbidSendHandler.sendEmptyMessageDelayed(MSG_ID_RESET_GO_HOME_HEIGHT, DELAY_RESET);
                        }

                    }
                });
            }
        }

    }

    /**
     * Builds one FlyZoneInformation from a database element. A begin_at of zero gives "Not
     * available" for both times. The zone is POLY when polygon items exist, otherwise GEO only if
     * the stored source is "airmap" and GEO is enabled and supported, else NFZ. Polygon shapes
     * also get sub-zones.
     */
    private FlyZoneInformation translateForbidElement(FlyForbidElement flyForbidElement) {
        FlyZoneInformation.Builder builder = new FlyZoneInformation.Builder();
        if (flyForbidElement.begin_at != 0L) {
            builder.startTime(DateFormatUtil.format(flyForbidElement.begin_at, "yyyy-MM-dd HH:mm:ss")).endTime(DateFormatUtil.format(flyForbidElement.end_at, "yyyy-MM-dd HH:mm:ss"));
        } else {
            builder.startTime("Not available").endTime("Not available");
        }

        FlyForbidElement.AreaShape shape = FlyForbidElement.AreaShape.find(flyForbidElement.shape);
        builder.flyZoneID(flyForbidElement.area_id).coordinate(new LocationCoordinate2D(flyForbidElement.lat, flyForbidElement.lng)).radius(flyForbidElement.radius).category(FlyZoneGEOCategory.find(flyForbidElement.level)).shape(FlyZoneShape.find(flyForbidElement.shape)).flyZoneReason(FlyZoneReason.find(flyForbidElement.type)).name(flyForbidElement.name);
        if (flyForbidElement.getFlyfrbPolygonItems().size() > 0) {
            builder.flyZoneType(FlyZoneType.POLY);
        } else {
            // A missing source key defaults to "airmap" here, unlike changeGEODatabase, which
            // defaults to "NONE".
            String dataSource = this.sharedPref.getString("key_fly_forbid_data_source", "airmap");
            if (dataSource.equals("airmap") && this.sharedPref.getBoolean(IS_GEO_SYSTEM_ENABLED, DEFAULT_GEO_SYSTEM_FLAG) && this.sharedPref.getBoolean(IS_GEO_SYSTEM_SUPPORTED, DEFAULT_GEO_SYSTEM_FLAG)) {
                builder.flyZoneType(FlyZoneType.GEO);
            } else {
                builder.flyZoneType(FlyZoneType.NFZ);
            }
        }

        // Sub-zones are built only for single and multi polygon shapes; other shapes return
        // without sub-zone data.
        if (shape == FlyForbidElement.AreaShape.SINGLE_POLYGON || shape == FlyForbidElement.AreaShape.MULTI_POLYGON) {
            NFZLogUtil.LOGD("add polygon subInformation");
            List<FlyfrbPolygonItem> subElements = flyForbidElement.getFlyfrbPolygonItems();
            int subZoneCount = subElements.size();
            // One slot per polygon item with the item index as subAreaID, so three items give IDs
            // 0, 1 and 2; an item of neither handled type leaves its slot null.
            SubFlyZoneInformation[] subFlyZoneInformations = new SubFlyZoneInformation[subZoneCount];

            for (int i = 0; i != subZoneCount; ++i) {
                FlyfrbPolygonItem item = subElements.get(i);
                SubFlyZoneInformation.Builder subBuilder;
                if (item.type == FlyfrbPolygonItem.SubAreaShape.SUB_POLYGON) {
                    NFZLogUtil.LOGD("add sub polygon: " + i);
                    List<DjiLatLng> polygonLatLngs = item.getConvertedPoints();
                    List<LocationCoordinate2D> vertices = new ArrayList<>();

                    for (DjiLatLng latLng : polygonLatLngs) {
                        vertices.add(new LocationCoordinate2D(latLng.latitude, latLng.longitude));
                    }

                    subBuilder = new SubFlyZoneInformation.Builder().subAreaID(i).polygonPoints(vertices).maximumFlightHeight(item.height);
                    // Within this branch the shape is a polygon type, so transformShapeType gives
                    // POLYGON for every sub polygon.
                    subBuilder.graphic(this.transformShapeType(shape));
                    subFlyZoneInformations[i] = subBuilder.build();
                } else if (item.type == FlyfrbPolygonItem.SubAreaShape.CIRCLE) {
                    NFZLogUtil.LOGD("add sub circle");
                    List<DjiLatLng> polygonLatLngs = item.getConvertedPoints();
                    // A circle sub-zone takes its centre from the first converted point and reads
                    // no others.
                    DjiLatLng latLng = polygonLatLngs.get(0);
                    subBuilder = new SubFlyZoneInformation.Builder().subAreaID(i).coordinate(new LocationCoordinate2D(latLng.latitude, latLng.longitude)).graphic(SubFlyZoneShape.CYLINDER).radius(item.radius).maximumFlightHeight(item.height);
                    subFlyZoneInformations[i] = subBuilder.build();
                }
            }

            builder.subFlyZoneInformation(subFlyZoneInformations);
        }

        return builder.build();
    }

    /**
     * Maps area shapes to sub-zone shapes: either polygon type gives POLYGON, CIRCLE gives
     * CYLINDER, anything else UNKNOWN.
     */
    private SubFlyZoneShape transformShapeType(FlyForbidElement.AreaShape shape) {
        if (shape != FlyForbidElement.AreaShape.SINGLE_POLYGON && shape != FlyForbidElement.AreaShape.MULTI_POLYGON) {
            return shape == FlyForbidElement.AreaShape.CIRCLE ? SubFlyZoneShape.CYLINDER : SubFlyZoneShape.UNKNOWN;
        } else {
            return SubFlyZoneShape.POLYGON;
        }
    }

    /**
     * Looks up the area in the local "airmap" element table; exactly one match gives a full zone
     * with the unlock times from the item, while zero or several matches give an empty
     * FlyZoneInformation rather than null.
     */
    private FlyZoneInformation translateUnlockListItem(SDKUnlockListItem item) {
        List<FlyForbidElementAirMap> elements = DJIFlyForbidController.getInstance(DJISDKManager.getInstance().getContext()).getDb().findAllByWhere(FlyForbidElementAirMap.class, "area_id=" + item.area_id);
        if (elements != null && elements.size() == 1) {
            FlyForbidElementAirMap airMapElement = elements.get(0);
            if (airMapElement.begin_at != 0L) {
                return new FlyZoneInformation.Builder().flyZoneID(airMapElement.area_id).coordinate(new LocationCoordinate2D(airMapElement.lat, airMapElement.lng)).radius(airMapElement.radius).startTime(DateFormatUtil.format(airMapElement.begin_at, "yyyy-MM-dd HH:mm:ss")).endTime(DateFormatUtil.format(airMapElement.end_at, "yyyy-MM-dd HH:mm:ss")).category(FlyZoneGEOCategory.find(airMapElement.level)).shape(FlyZoneShape.find(airMapElement.shape)).flyZoneReason(FlyZoneReason.find(airMapElement.type)).name(airMapElement.name).unlockStartTime(item.begin_at).unlockEndTime(item.end_at).build();
            } else {
                return new FlyZoneInformation.Builder().flyZoneID(airMapElement.area_id).coordinate(new LocationCoordinate2D(airMapElement.lat, airMapElement.lng)).radius(airMapElement.radius).startTime("Not available").endTime("Not available").category(FlyZoneGEOCategory.find(airMapElement.level)).shape(FlyZoneShape.find(airMapElement.shape)).flyZoneReason(FlyZoneReason.find(airMapElement.type)).name(airMapElement.name).unlockStartTime(item.begin_at).unlockEndTime(item.end_at).build();
            }
        } else {
            return new FlyZoneInformation.Builder().build();
        }
    }

    /**
     * Same lookup as translateUnlockListItem, but returns null when the area is not found exactly
     * once, and sets GEO or NFZ type by the same preference test as translateForbidElement.
     */
    private FlyZoneInformation translateSDKUnlockShowItem(SDKUnlockListItem item) {
        List<FlyForbidElementAirMap> airMapElements = DJIFlyForbidController.getInstance(DJISDKManager.getInstance().getContext()).getDb().findAllByWhere(FlyForbidElementAirMap.class, "area_id=" + item.area_id);
        if (airMapElements != null && airMapElements.size() == 1) {
            FlyForbidElementAirMap airMapElement = airMapElements.get(0);
            FlyZoneInformation.Builder builder = new FlyZoneInformation.Builder().flyZoneID(airMapElement.area_id).coordinate(new LocationCoordinate2D(airMapElement.lat, airMapElement.lng)).radius(airMapElement.radius).category(FlyZoneGEOCategory.find(airMapElement.level)).shape(FlyZoneShape.find(airMapElement.shape)).flyZoneReason(FlyZoneReason.find(airMapElement.type)).name(airMapElement.name).unlockStartTime(item.begin_at).unlockEndTime(item.end_at);
            if (airMapElement.begin_at != 0L) {
                builder.startTime(DateFormatUtil.format(airMapElement.begin_at, "yyyy-MM-dd HH:mm:ss")).endTime(DateFormatUtil.format(airMapElement.end_at, "yyyy-MM-dd HH:mm:ss"));
            } else {
                builder.startTime("Not available").endTime("Not available");
            }

            String dataSource = this.sharedPref.getString("key_fly_forbid_data_source", "airmap");
            if (dataSource.equals("airmap") && this.sharedPref.getBoolean(IS_GEO_SYSTEM_ENABLED, DEFAULT_GEO_SYSTEM_FLAG) && this.sharedPref.getBoolean(IS_GEO_SYSTEM_SUPPORTED, DEFAULT_GEO_SYSTEM_FLAG)) {
                builder.flyZoneType(FlyZoneType.GEO);
            } else {
                builder.flyZoneType(FlyZoneType.NFZ);
            }

            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Beyond the single-match lookup, the zone's centre must lie within searchRadius of the
     * aircraft's current OSD position; example: 15000 m is kept and 25000 m gives null. Level,
     * name and times come from the license item instead of the database element.
     */
    private FlyZoneInformation translateLicenseInformation(SDKUnlockListItem item) {
        List<FlyForbidElementAirMap> airMapElements = DJIFlyForbidController.getInstance(DJISDKManager.getInstance().getContext()).getDb().findAllByWhere(FlyForbidElementAirMap.class, "area_id=" + item.area_id);
        if (airMapElements != null && airMapElements.size() == 1) {
            FlyForbidElementAirMap airMapElement = airMapElements.get(0);
            double distance = LocationUtils.getDistanceInMeterFromTwoGPSLocations(airMapElement.lat, airMapElement.lng, DataOsdGetPushCommon.getInstance().getLatitude(), DataOsdGetPushCommon.getInstance().getLongitude());
            if (distance <= searchRadius) {
                FlyZoneInformation.Builder builder = new FlyZoneInformation.Builder().flyZoneID(item.area_id).coordinate(new LocationCoordinate2D(airMapElement.lat, airMapElement.lng)).radius(airMapElement.radius).category(FlyZoneGEOCategory.find(item.level)).flyZoneReason(FlyZoneReason.find(airMapElement.type)).name(item.name).unlockStartTime(item.begin_at).unlockEndTime(item.end_at);
                // Start and end times are the item's strings as given; an empty begin string gives
                // "Not available" for both.
                if (!item.begin_at.isEmpty()) {
                    builder.startTime(item.begin_at).endTime(item.end_at);
                } else {
                    builder.startTime("Not available").endTime("Not available");
                }

                String dataSource = this.sharedPref.getString("key_fly_forbid_data_source", "airmap");
                if (dataSource.equals("airmap") && this.sharedPref.getBoolean(IS_GEO_SYSTEM_ENABLED, DEFAULT_GEO_SYSTEM_FLAG) && this.sharedPref.getBoolean(IS_GEO_SYSTEM_SUPPORTED, DEFAULT_GEO_SYSTEM_FLAG)) {
                    builder.flyZoneType(FlyZoneType.GEO);
                } else {
                    builder.flyZoneType(FlyZoneType.NFZ);
                }

                return builder.build();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Lowers max height to the given value. When it is below the current go-home height from the
     * home push, go-home is lowered to the same value inside the success callback, so it is
     * written only after max height succeeds. Example: height 120 with go-home 150 writes both;
     * with go-home 100 only max height is written.
     */
    private void changeLimitHeight(final int height) {
        int goHomeHeight = DataOsdGetPushHome.getInstance().getGoHomeHeight();
        DJILog.d("HeightLimit", "changeLimitHeight: attitude: " + goHomeHeight);
        if (height < goHomeHeight) {
            DJILog.d("HeightLimit", "changeLimitHeight: 1");
            DJISDKCache.getInstance().setValue(this.mKeyMaxHeight, Integer.valueOf(height), new DJISetCallback() {
                public void onSuccess() {
                    DJILog.d("HeightLimit", "changeLimitHeight successful");
                    DJISDKCache.getInstance().setValue(FlyZoneManager.this.keyGoHomeHeight, Integer.valueOf(height), new DJISetCallback() {
                        public void onSuccess() {
                            DJILog.d("HeightLimit", "changeLimitGoHomeHeight successful");
                        }

                        public void onFails(DJIError djiError) {
                            DJILog.d("HeightLimit", "changeLimitGoHomeHeight failed");
                            if (!FlyZoneManager.this.flyForbidSendHandler.hasMessages(MSG_ID_RESET_GO_HOME_HEIGHT)) {
                                FlyZoneManager.this.flyForbidSendHandler.sendEmptyMessageDelayed(MSG_ID_RESET_GO_HOME_HEIGHT, DELAY_RESET);
                            }

                        }
                    });
                }

                public void onFails(DJIError djiError) {
                    // A failed max-height write schedules one retry 200 ms later unless one is
                    // queued; the retry re-runs checkWarningFly, which recomputes the target.
                    if (!FlyZoneManager.this.flyForbidSendHandler.hasMessages(MSG_ID_RESET_MAXHEIGHT)) {
                        FlyZoneManager.this.flyForbidSendHandler.sendEmptyMessageDelayed(MSG_ID_RESET_MAXHEIGHT, DELAY_RESET);
                    }

                }
            });
        } else {
            DJILog.d("HeightLimit", "changeLimitHeight: " + this.mKeyMaxHeight.getKeyPath());
            DJISDKCache.getInstance().setValue(this.mKeyMaxHeight, Integer.valueOf(height), new DJISetCallback() {
                public void onSuccess() {
                    DJILog.d("HeightLimit", "changeLimitHeight successful");
                }

                public void onFails(DJIError djiError) {
                    DJILog.d("HeightLimit", "changeLimitHeight failed: " + djiError.getDescription());
                    if (!FlyZoneManager.this.flyForbidSendHandler.hasMessages(MSG_ID_RESET_MAXHEIGHT)) {
                        FlyZoneManager.this.flyForbidSendHandler.sendEmptyMessageDelayed(MSG_ID_RESET_MAXHEIGHT, DELAY_RESET);
                    }

                }
            });
        }

    }

    /**
     * Checks in order and returns the first failure: unsupported feature, invalid account, busy
     * controller; null means the individual unlock calls may proceed.
     */
    private DJIError isIndividualUnlockFeatureAvailable() {
        if (!this.isIndividualUnlockZoneSupported()) {
            return DJIGeoError.COMMON_UNSUPPORTED;
        } else {
            return !Utils.isAccountInfoValid(Utils.getUserAccount()) ? DJIGeoError.ACCOUNT_NOT_LOGGED_IN_OR_NOT_AUTHORIZED : (FlyforbidController.getInstance().isBusy() ? DJIError.COMMON_SYSTEM_BUSY : null);
        }
    }

    /**
     * Keeps only CIRCLE_UNLOCK_AREA licenses, in array order; a null array would fail on the
     * length read.
     */
    private List<IndividualUnlockZone> translateIndividualUnlockingLicenses(UnlockLicense[] unlockingLicenseModels) {
        List<IndividualUnlockZone> individualUnlockingZones = new ArrayList();

        for (int i = 0; i < unlockingLicenseModels.length; ++i) {
            if (unlockingLicenseModels[i].getLicenseType() == LicenseType.CIRCLE_UNLOCK_AREA) {
                individualUnlockingZones.add(new IndividualUnlockZone(unlockingLicenseModels[i]));
            }
        }

        return individualUnlockingZones;
    }

    /**
     * Delivered on the main thread; the state is mapped by its numeric value through
     * FlyZoneState.find.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEvent3MainThread(final SDKFlyZoneWarningState warningState) {
        final FlyZoneState currentState = FlyZoneState.find(warningState.value());
        // The callback is read when the posted runnable runs, not when the event arrives, so a
        // callback replaced in between gets the update.
        MainThreadDispatcher.post(new Runnable() {
            public void run() {
                if (null != FlyZoneManager.this.flyZoneStateCallback) {
                    FlyZoneManager.this.flyZoneStateCallback.onUpdate(currentState);
                }

            }
        });
    }
}
