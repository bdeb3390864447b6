/*
 * Downloads no-fly-zone data in two signed steps. First, fetchNfzParams checks the server's signed
 * answer and stores the data source, country, GEO flags, server time and API key in prefs and
 * fields. Then updateNoFlyZones or updateNoFlyZonesForced signs a data request with those stored
 * values and saves the returned release limits through the database manager on the update thread.
 * Position updates are forwarded to a FlyforbidRequestMachine that is given this manager, and
 * clearLocation sends it a reset. The data download runs only when the stored airmap flyforbid
 * version pref equals the current DB version; otherwise the callback fails at once.
 */
package dji.pilot.flyforbid;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dji.frame.util.JsonUtil;
import com.dji.frame.util.StringUtil;

import dji.gs.models.DjiLatLng;
import dji.logic.geo.GeoFeatureChecker;
import dji.midware.broadcastReceivers.DJINetWorkReceiver;
import dji.midware.crypto.SignUtil;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.db.FlyforbidDbManager;
import dji.midware.data.forbid.util.NFZLogUtil;
import dji.midware.util.NetworkUtil;
import dji.midware.util.PrefsUtil;
import dji.nfz.DbVersionProvider;
import dji.nfz.NfzUrls;
import dji.pilot.flyforbid.jsonbean.FlyforbidServerResult;
import dji.pilot.flyforbid.jsonbean.FlyforbidServerResultAirMap;
import dji.pilot.flyforbid.update.state.FlyfrbUpdateHelper;
import dji.pilot.flyforbid.update.state.FlyforbidRequestMachine;
import dji.pilot.flyunlimit.DJIFlyUnlimitManager;
import dji.pilot.flyunlimit.callback.NfzDataCallback;
import dji.pilot.flyunlimit.callback.NfzParamsCallback;
import dji.pilot.flyunlimit.http.HttpClientFactory;
import dji.pilot.flyunlimit.jsonbean.DJINoFlyZoneParamsResult;
import dji.thirdparty.afinal.FinalHttp;
import dji.thirdparty.afinal.http.AjaxCallBack;
import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Fetches no-fly-zone parameters and zone data from the server and stores them. regionCountry and
 * sourceType hold what the last successful parameter request returned, and both are sent with every
 * data download.
 */
public class FlyforbidDataUpdateManager {
    private static final String TAG = "FlyforbidDataUpdateManager";
    /**
     * Position of the last refresh, kept as (0,0) until refreshLocation records one;
     * updateForLocation tests it with isAvailable and compares against it.
     */
    private DjiLatLng lastLocation;
    /**
     * Time of the last refreshLocation in milliseconds; passed to isRefreshNeeded with
     * lastLocation.
     */
    private long lastLocationTime;
    private long lastSaveTime;
    private Context context;
    private FlyforbidDbManager dbManager;
    /**
     * Bound to the passed thread's looper; downloaded responses are posted here so that parsing
     * and the database transaction run off the HTTP callback.
     */
    private Handler updateHandler;
    private FlyforbidEventManager eventManager;
    private String regionCountry;
    private String sourceType;
    private FlyforbidRequestMachine requestMachine;

    /**
     * Starts its own FlyforbidRequestMachine. The passed HandlerThread only runs parsing and
     * database writes of downloaded data. regionCountry and sourceType keep these defaults until
     * fetchNfzParams succeeds.
     */
    public FlyforbidDataUpdateManager(Context context, HandlerThread updateThread, FlyforbidEventManager eventManager) {
        this.regionCountry = "unknown";
        this.sourceType = "airmap";
        this.lastLocation = new DjiLatLng(0.0d, 0.0d);
        this.lastLocationTime = 0;
        this.lastSaveTime = 0;
        // Only the application context is kept; it is used for prefs and the connectivity check.
        this.context = context.getApplicationContext();
        this.dbManager = FlyforbidDbManager.getInstance();
        this.updateHandler = new Handler(updateThread.getLooper());
        this.eventManager = eventManager;
        // The machine is started last, after every field is set, because it is handed this manager
        // and may call back into it.
        this.requestMachine = new FlyforbidRequestMachine(TAG, this);
        this.requestMachine.start();
    }

    /**
     * Does nothing unless both NetworkUtil and the network receiver report a connection, so
     * offline positions never reach the machine. The position is sent first; a reset follows when
     * lastLocation is unavailable or isRefreshNeeded, given the new and last positions and the
     * last refresh time, asks for one.
     */
    public void updateForLocation(double lat, double lng) {
        if (NetworkUtil.isAvailable() && DJINetWorkReceiver.isConnected(this.context)) {
            this.requestMachine.sendMessage(FlyforbidRequestMachine.msgLocationUpdate, new DjiLatLng(lat, lng));
            if (!this.lastLocation.isAvailable() || FlyfrbUpdateHelper.isRefreshNeeded(lat, lng, this.lastLocation.latitude, this.lastLocation.longitude, this.lastLocationTime)) {
                clearLocation();
            }
        }
    }

    /**
     * lastLocation stays (0,0) after this until refreshLocation runs, so each updateForLocation in
     * between tests the reset condition against an unavailable position.
     */
    public void clearLocation() {
        this.lastLocation = new DjiLatLng(0.0d, 0.0d);
        this.requestMachine.sendMessage(FlyforbidRequestMachine.msgReset);
    }

    /**
     * Records the position and time that later updateForLocation calls measure against, then asks
     * listeners to reload from cache.
     */
    public void refreshLocation(double lat, double lng) {
        this.lastLocationTime = System.currentTimeMillis();
        this.lastLocation = new DjiLatLng(lat, lng);
        this.eventManager.postRefreshState(DJIFlyForbidController.RefreshFlyfrbDataState.REFRESH_CACHE);
    }

    /**
     * Asks the server which data source applies at this position and stores the answer in prefs
     * and in regionCountry/sourceType. Without network, nfzCb.onFailure runs at once on the
     * caller's thread. nfzCb may be null.
     */
    public void fetchNfzParams(double lat, double lng, final NfzParamsCallback nfzCb) {
        if (NetworkUtil.isAvailable()) {
            // The request always names this fixed country; the country actually used later comes
            // back in result.country.
            String requestCountry = "United States";
            String version = DbVersionProvider.getVersion();
            long timestamp = System.currentTimeMillis();
            NFZLogUtil.LOGD("requestNfzParams : " + lat + lng + requestCountry + "android" + version + timestamp);
            // The signed text is the same values joined without separators, e.g. lat 22.5 and lng
            // 113.9 give "22.5113.9United Statesandroid" followed by version and timestamp.
            String sign = SignUtil.sign("" + lat + lng + requestCountry + "android" + version + timestamp, DbVersionProvider.getSignKey());
            final String paramUrl = String.format("%slat=%s&lng=%s&country=%s&os=%s&appVersion=%s&timestamp=%s&signature=%s", NfzUrls.getParamsUrl(), lat, lng, requestCountry, "android", version, timestamp, sign);
            FinalHttp finalHttp = HttpClientFactory.create();
            // Spaces in the URL become '+', so "United States" is sent as "United+States", while
            // the signature was computed over the text with the space.
            String requestUrl = paramUrl.replace(' ', '+');
            NFZLogUtil.savedLOGD("*****Request NFZ params start, pos: " + lat + " " + lng + ", kalost: " + NfzUrls.kalost);
            finalHttp.get(requestUrl, new AjaxCallBack<Object>() {
                public void onStart(boolean isInit) {
                }

                public void onLoading(long count, long current) {
                }

                // Only a parsed answer that is not marked expired, has a matching signature and
                // has status 200 changes any state; every other path reports onFailure.
                public void onSuccess(Object obj) {
                    NFZLogUtil.LOGD("requestNfzParams onSuccess: " + ((String) obj));
                    DJINoFlyZoneParamsResult result = JsonUtil.fromJson((String) obj, DJINoFlyZoneParamsResult.class);
                    if (result == null) {
                        NFZLogUtil.savedLOGE("Request NFZ params fail!!! Result null");
                        if (nfzCb != null) {
                            nfzCb.onFailure();
                        }
                        return;
                    }
                    // The expired mark is checked case-insensitively and before the signature, so
                    // an expired answer posts appExpired without its signature being verified.
                    if (!StringUtil.isEmpty(result.mark) && result.mark.compareToIgnoreCase("expired") == 0) {
                        EventBus.getDefault().post(FlyforbidUpdateService.FlyforbidCheckEvent.appExpired);
                        if (nfzCb != null) {
                            nfzCb.onFailure();
                        }
                        return;
                    } else if (result.signature != null && result.signature.compareTo(SignUtil.sign(String.format(Locale.US, "%d%d%s%s%s%s", new Object[]{Long.valueOf(result.status), Long.valueOf(result.time), result.country, result.type, result.url_key, result.url}), DbVersionProvider.getSignKey())) == 0) {
                        // Status is read only once the signature has matched; any value other than
                        // 200 fails.
                        if (result.status == 200) {
                            NFZLogUtil.savedLOGD("Request NFZ params onSuccess, data source: " + result.type + " country: " + result.country);
                            String sourceKey = "key_fly_forbid_data_source";
                            PrefsUtil.put(FlyforbidDataUpdateManager.this.context, sourceKey, result.type);
                            boolean geoOpen = PrefsUtil.get(FlyforbidDataUpdateManager.this.context, "geo_system_enabled_flag", true);
                            // The data-source pref is written twice. First it gets the server's
                            // type, then it is forced to "dji" when GEO is unsupported or turned
                            // off with FlyZoneManager's GEO switch (default true).
                            if (!(GeoFeatureChecker.isSupported() && geoOpen)) {
                                PrefsUtil.put(FlyforbidDataUpdateManager.this.context, sourceKey, "dji");
                            }
                            String useGeoKey = "key_cur_use_geo_system";
                            String geoFlagKey = "geo_system_flag";
                            // GEO use depends only on the server type and device support;
                            // the GEO switch is not consulted here.
                            if (result.type.equals("airmap") && GeoFeatureChecker.isSupported()) {
                                PrefsUtil.put(FlyforbidDataUpdateManager.this.context, useGeoKey, true);
                                EventBus.getDefault().post(DJIFlyForbidController.GeoStatusEvent.OPENED);
                                PrefsUtil.put(FlyforbidDataUpdateManager.this.context, geoFlagKey, true);
                            } else {
                                PrefsUtil.put(FlyforbidDataUpdateManager.this.context, useGeoKey, false);
                                EventBus.getDefault().post(DJIFlyForbidController.GeoStatusEvent.CLOSED);
                                PrefsUtil.put(FlyforbidDataUpdateManager.this.context, geoFlagKey, false);
                            }
                            PrefsUtil.put(FlyforbidDataUpdateManager.this.context, "key_dji_server_time", result.time);
                            // sourceType holds the server's type ("airmap" or "dji"), which
                            // picks the parser in downloadFlyforbidData; regionCountry holds the
                            // server's country.
                            FlyforbidDataUpdateManager.this.regionCountry = result.country;
                            FlyforbidDataUpdateManager.this.sourceType = result.type;
                            // The API key is saved both through DJIFlyUnlimitManager, where
                            // downloadFlyforbidData reads it for the X-API-Key header, and under
                            // its own pref key.
                            DJIFlyUnlimitManager.saveApiKey(result.url_key);
                            PrefsUtil.put(FlyforbidDataUpdateManager.this.context, "sp_key_airmap_api_key", result.url_key);
                            if (nfzCb != null) {
                                nfzCb.onSuccess();
                            }
                            return;
                        }
                        if (nfzCb != null) {
                            nfzCb.onFailure();
                        }
                        NFZLogUtil.savedLOGE("Request NFZ param fail!!! Status wrong: " + result.status);
                        return;
                    } else {
                        NFZLogUtil.savedLOGE("Request NFZ params fail!!! Signature wrong");
                        if (nfzCb != null) {
                            nfzCb.onFailure();
                        }
                        return;
                    }
                }

                // HTTP-level failure; the callback runs before the error is logged.
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    if (nfzCb != null) {
                        nfzCb.onFailure();
                    }
                    NFZLogUtil.savedLOGE("Request NFZ param onFailure: " + strMsg + "\n" + errorNo + "\n" + t.getMessage());
                }
            });
            // Returning here leaves the call below only for the case where no network is
            // available.
            return;
        }
        if (nfzCb != null) {
            nfzCb.onFailure();
        }
    }

    /**
     * Uses the regular server URL and sends the stored API key as a header.
     */
    public void updateNoFlyZones(double lat, double lng, NfzDataCallback nfzCb) {
        downloadFlyforbidData(lat, lng, false, nfzCb);
    }

    /**
     * Uses the own-server URL and sends no API key header.
     */
    public void updateNoFlyZonesForced(double lat, double lng, NfzDataCallback nfzCb) {
        downloadFlyforbidData(lat, lng, true, nfzCb);
    }

    /**
     * Callbacks from a started request arrive on the update thread after a success, or on the HTTP
     * callback thread after a failure.
     */
    private void downloadFlyforbidData(double lat, double lng, boolean isForcedToOwnServer, NfzDataCallback nfzCb) {
        String nfzUrl;
        // A stored version that differs from the current DB version, or is unset, skips the
        // request and goes straight to onFailure at the end.
        if (PrefsUtil.get(this.context, "key_cur_airmap_flyforbid_version", "").equals(DbVersionProvider.getVersion())) {
            long dataVersion = 0;
            String os = "android";
            String version = DbVersionProvider.getVersion();
            // A final local copy, so the parser chosen later matches the type this request was
            // signed and sent with, even if fetchNfzParams changes the field before the response
            // arrives.
            final String sourceType = this.sourceType;
            // Formatted with Locale.US so the signed and sent timestamp holds ASCII digits.
            String timestamp = String.format(Locale.US, "%d", System.currentTimeMillis());
            // The signed order is lat, lng, regionCountry, os, version, dataVersion (always 0),
            // timestamp, sourceType. The query string lists the same values in another order, with
            // regionCountry under "country" and sourceType under "datasource".
            String sign = SignUtil.sign("" + lat + lng + this.regionCountry + os + version + dataVersion + timestamp + sourceType, DbVersionProvider.getSignKey());
            if (!isForcedToOwnServer) {
                nfzUrl = NfzUrls.getServerUrl();
            } else {
                nfzUrl = NfzUrls.getOwnServerUrl();
            }
            // dataVersion 0 is appended straight after nfzUrl with no parameter name of its own,
            // and spaces in the whole URL become '+'.
            final String zonesUrl = String.format(Locale.getDefault(), "%s%s&version=1.3&lat=%s&lng=%s&country=%s&os=%s&appVersion=%s&timestamp=%s&signature=%s&datasource=%s", nfzUrl, dataVersion, lat, lng, this.regionCountry, os, version, timestamp, sign, sourceType).replace(' ', '+');
            NFZLogUtil.savedLOGD("*****Update data from server start. Source: " + this.sourceType);
            FinalHttp http = HttpClientFactory.create();
            // Only the regular server gets the API key; the forced own-server path sends none.
            if (!isForcedToOwnServer) {
                http.addHeader("X-API-Key", DJIFlyUnlimitManager.getApiKey());
            }
            http.get(zonesUrl, new AjaxCallBack<Object>() {
                public void onStart(boolean isInit) {
                }

                public void onLoading(long count, long current) {
                }

                // The raw response is handed to updateHandler, so JSON parsing, the save and the
                // callback all happen on the update thread.
                public void onSuccess(final Object obj) {
                    NFZLogUtil.LOGD("*********downloadDataFromServer onSuccess: type: " + FlyforbidDataUpdateManager.this.sourceType);
                    FlyforbidDataUpdateManager.this.updateHandler.post(new Runnable() {

                        public void run() {
                            // The source type the request was made for picks the parser. If it is
                            // neither "airmap" nor "dji", no callback is invoked.
                            if (sourceType.equals("airmap")) {
                                NFZLogUtil.LOGD("get airmap data onSuccess");
                                FlyforbidServerResultAirMap result = JsonUtil.fromJson((String) obj, FlyforbidServerResultAirMap.class);
                                // A response without release_limits is treated like one that does
                                // not parse, and nothing is saved.
                                if (result == null || result.release_limits == null) {
                                    NFZLogUtil.savedLOGE("Update data from server fail!!! Result null");
                                    if (nfzCb != null) {
                                        nfzCb.onFailure();
                                    }
                                    return;
                                }

                                // Rows are saved with area_id as the where column. A failed save
                                // ends in onFailure.
                                try {
                                    FlyforbidDataUpdateManager.this.dbManager.saveManyByWhereTransct(result.release_limits, "area_id");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (nfzCb != null) {
                                        nfzCb.onFailure();
                                    }
                                    return;
                                }
                                if (!(result == null || result.release_limits == null)) {
                                    NFZLogUtil.savedLOGD("Update data from server saved done, size: " + result.release_limits.size());
                                }
                                if (!isForcedToOwnServer) {
                                    NFZLogUtil.savedLOGD("*****Update data from own server");
                                }
                                if (nfzCb != null) {
                                    // Reports AIRMAP only after the rows were written without an
                                    // exception.
                                    nfzCb.onSuccess(DJIFlyForbidController.FlyforbidDataSourceType.AIRMAP);
                                }
                            } else if (sourceType.equals("dji")) {
                                NFZLogUtil.LOGD("get dji data onSuccess");
                                FlyforbidServerResult result = JsonUtil.fromJson((String) obj, FlyforbidServerResult.class);
                                if (result == null || result.release_limits == null) {
                                    NFZLogUtil.savedLOGE("Update data from server fail!!! Result null");
                                    if (nfzCb != null) {
                                        nfzCb.onFailure();
                                    }
                                    return;
                                }

                                try {
                                    FlyforbidDataUpdateManager.this.dbManager.saveManyByWhereTransct(result.release_limits, "area_id");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (nfzCb != null) {
                                        nfzCb.onFailure();
                                    }
                                    return;
                                }
                                if (!(result == null || result.release_limits == null)) {
                                    NFZLogUtil.savedLOGD("Update data from server saved done, size: " + result.release_limits.size());
                                }
                                if (nfzCb != null) {
                                    // Reports DJI only after the rows were written without an
                                    // exception.
                                    nfzCb.onSuccess(DJIFlyForbidController.FlyforbidDataSourceType.DJI);
                                }
                            }
                        }
                    });
                }

                // Called on the HTTP callback thread rather than the update thread.
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    NFZLogUtil.savedLOGE("********Update data from server onFailure: " + strMsg);
                    if (nfzCb != null) {
                        nfzCb.onFailure();
                    }
                }
            });
        } else if (nfzCb != null) {
            nfzCb.onFailure();
        }
    }
}
