/*
 * Keeps polygon TFR data in step with a server and with the device reached through TfrRequest.
 * fetchPolygonTfrs downloads signed polygons for a position, replaces the stored remote data and
 * areas, and records where they were fetched. compareUuid compares the stored uuid with the one a
 * type 0 TfrRequest returns. uploadRemoteData sends the stored Base64 payload in 80-byte segments
 * through uploadRemoteDataStep, then closes with uploadRemoteDataEnd. Positions go to a
 * FlyforbidCheckMachine, which is reset by clearLocation and by a network-connected event when
 * needsRefresh holds.
 */
package dji.pilot.flyforbid;

import android.content.Context;
import android.util.Base64;

import com.dji.frame.util.JsonUtil;

import dji.gs.models.DjiLatLng;
import dji.internal.DbConfig;
import dji.midware.broadcastReceivers.DJINetWorkReceiver;
import dji.midware.callback.RequestCallback;
import dji.midware.crypto.SignUtil;
import dji.midware.data.config.P3.Ccode;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.db.FlyfrbPolygonMainDbManager;
import dji.midware.data.forbid.model.PolygonTfrArea;
import dji.midware.data.forbid.model.PolygonTfrRemoteData;
import dji.midware.data.forbid.model.PolygonTfrServerModel;
import dji.midware.data.forbid.util.FlyforbidUtils;
import dji.midware.data.forbid.util.NFZLogUtil;
import dji.midware.data.model.P3.TfrRequest;
import dji.midware.data.model.P3.TfrStatusManager;
import dji.midware.util.NetworkUtil;
import dji.nfz.NfzUrls;
import dji.pilot.flyforbid.update.state.FlyfrbUpdateHelper;
import dji.pilot.flyforbid.update.state.FlyforbidCheckMachine;
import dji.pilot.flyunlimit.callback.NfzParamsCallback;
import dji.pilot.flyunlimit.callback.PolygonUpdateCallback;
import dji.pilot.flyunlimit.http.HttpClientFactory;
import dji.thirdparty.afinal.http.AjaxCallBack;
import dji.thirdparty.afinal.http.AjaxParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class FlyfrbPolygonDataUpdateManager {
    private static final String TAG = "FlyfrbPolygonDataUpdateManager";
    /**
     * Static, so it is shared by all instances; it stays true until a fetch succeeds, and until
     * then needsRefresh returns true whatever the distance.
     */
    private static boolean needsInitialFetch = true;
    private Context context;
    /**
     * Changed in place by updateLocation and read by the network event handler to decide whether a
     * reset is needed.
     */
    private DjiLatLng currentLocation = new DjiLatLng(0.0d, 0.0d);
    private FlyfrbPolygonMainDbManager dbManager;
    private DjiLatLng lastLocation = new DjiLatLng(0.0d, 0.0d);
    private long lastLocationTime = 0;
    /**
     * Position the stored TFR data was fetched for; restored from the database in the constructor
     * and reset to (0,0) by clearLocation.
     */
    private DjiLatLng remoteLocation = new DjiLatLng(0.0d, 0.0d);
    /**
     * Local uuid saved by compareUuid and reposted by uploadRemoteDataEnd after a verified upload.
     */
    private String remoteUuid = "";
    private FlyforbidCheckMachine checkMachine;

    public FlyfrbPolygonDataUpdateManager(Context context) {
        this.context = context.getApplicationContext();
        this.dbManager = FlyfrbPolygonMainDbManager.getInstance();
        // Only the first stored row is read; fetchPolygonTfrs deletes all rows before saving one,
        // so that row describes the latest fetch.
        List<PolygonTfrRemoteData> remoteDatas = this.dbManager.findAll(PolygonTfrRemoteData.class);
        if (remoteDatas != null && remoteDatas.size() > 0) {
            this.remoteLocation.latitude = remoteDatas.get(0).lat;
            this.remoteLocation.longitude = remoteDatas.get(0).lng;
        }
        this.checkMachine = new FlyforbidCheckMachine(TAG, this);
        this.checkMachine.start();
        // Registration lets onEvent3BackgroundThread receive network status events.
        EventBus.getDefault().register(this);
    }

    /**
     * Records the position and time that updateLocation measures against when deciding on a reset.
     */
    public void setLastLocation(double lat, double lng) {
        this.lastLocationTime = System.currentTimeMillis();
        this.lastLocation = new DjiLatLng(lat, lng);
    }

    /**
     * currentLocation is updated in place, but the machine gets a new DjiLatLng, so later updates
     * do not change the object it holds.
     */
    public void updateLocation(double lat, double lng) {
        if (NetworkUtil.isAvailable()) {
            this.currentLocation.latitude = lat;
            this.currentLocation.longitude = lng;
            this.checkMachine.sendMessage(FlyforbidCheckMachine.msgLocation, new DjiLatLng(lat, lng));
            if (!this.lastLocation.isAvailable() || FlyfrbUpdateHelper.isRefreshNeeded(lat, lng, this.lastLocation.latitude, this.lastLocation.longitude, this.lastLocationTime)) {
                clearLocation();
            }
        }
    }

    /**
     * Zeroing remoteLocation makes needsRefresh measure from (0,0) until the next successful
     * fetch.
     */
    public void clearLocation() {
        this.lastLocation = new DjiLatLng(0.0d, 0.0d);
        this.remoteLocation = new DjiLatLng(0.0d, 0.0d);
        this.checkMachine.sendMessage(FlyforbidCheckMachine.msgReset);
    }

    /**
     * True before the first successful fetch, or when getDistance from the fetched position is
     * over 5000; e.g. with data fetched at one point, a position 6000 away by that measure needs a
     * refresh.
     */
    public boolean needsRefresh(double lat, double lng) {
        if (needsInitialFetch) {
            return true;
        }
        if (FlyforbidUtils.getDistance(lat, lng, this.remoteLocation.latitude, this.remoteLocation.longitude) > 5000.0d) {
            return true;
        }
        return false;
    }

    /**
     * Runs on an EventBus background thread; only CONNECT_OK triggers it, and only when the last
     * known current position needs a refresh.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DJINetWorkReceiver.DJINetWorkStatusEvent event) {
        if (event == DJINetWorkReceiver.DJINetWorkStatusEvent.CONNECT_OK && needsRefresh(this.currentLocation.latitude, this.currentLocation.longitude)) {
            NFZLogUtil.savedLOGD("polygon update network switch to connect ok");
            this.checkMachine.sendMessage(FlyforbidCheckMachine.msgReset);
        }
    }

    public void fetchPolygonTfrs(final double lat, final double lng, final NfzParamsCallback callback) {
        if (!NetworkUtil.isAvailable()) {
            if (callback != null) {
                callback.onFailure();
            }
        } else if (DJINetWorkReceiver.isConnected(this.context)) {
            // Seconds, not milliseconds; the signature covers lat, lng and timestamp joined
            // without separators, e.g. 1.5, 2.5 and 1000 give "1.52.51000".
            final long timestamp = System.currentTimeMillis() / 1000;
            String signature = SignUtil.sign("" + lat + lng + timestamp, DbConfig.signKey);
            AjaxParams params = new AjaxParams();
            params.put("latitude", lat + "");
            params.put("longitude", lng + "");
            params.put("timestamp", timestamp + "");
            params.put("signature", signature + "");
            HttpClientFactory.create().get(NfzUrls.getPolygonUrl(), params, new AjaxCallBack<Object>() {

                public void onStart(boolean isInit) {
                }

                public void onLoading(long count, long current) {
                }

                public void onSuccess(Object res) {
                    NFZLogUtil.LOGD("fetchPolygonTfrs onSuccess: " + ((String) res));
                    PolygonTfrServerModel model = JsonUtil.fromJson((String) res, PolygonTfrServerModel.class);
                    // An unparsable answer or one without tfrs_data leaves the stored rows as they
                    // are.
                    if (model == null || model.tfrs_data == null) {
                        NFZLogUtil.savedLOGE("fetchPolygonTfrs onSuccess model null, timestamp: " + timestamp);
                        if (callback != null) {
                            callback.onFailure();
                            return;
                        }
                        return;
                    }
                    NFZLogUtil.savedLOGD("fetchPolygonTfrs onSuccess model ok, timestamp: " + timestamp);
                    // Old remote data and areas are deleted before the new rows are saved, so the
                    // tables never mix two fetches; the remote row stores the requested lat and
                    // lng.
                    dbManager.deleteAll(PolygonTfrRemoteData.class);
                    dbManager.deleteAll(PolygonTfrArea.class);
                    dbManager.save(model.generateRemoteData(lat, lng));
                    dbManager.saveManyTransaction(model.tfrs_info);
                    dbManager.setNeedRefreshDatabase(true);
                    // The requested position, not the current one, becomes the reference for
                    // needsRefresh.
                    remoteLocation = new DjiLatLng(lat, lng);
                    FlyfrbPolygonDataUpdateManager.needsInitialFetch = false;
                    EventBus.getDefault().post(DJIFlyForbidController.RefreshFlyfrbDataState.REFRESH_CACHE);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    NFZLogUtil.savedLOGE("fetchPolygonTfrs onFailure: " + errorNo);
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        } else if (callback != null) {
            NFZLogUtil.savedLOGE("fetchPolygonTfrs has no network connected");
            callback.onSuccess();
        }
    }

    /**
     * Reports onFailure when no stored row exists or TfrStatusManager reports the push lost,
     * onNotSupported when dynamic update is not supported, and otherwise asks the device for its
     * uuid.
     */
    public void compareUuid(final PolygonUpdateCallback callback) {
        TfrStatusManager tfrStatusManager = TfrStatusManager.getInstance();
        List<PolygonTfrRemoteData> remoteDatas = this.dbManager.findAll(PolygonTfrRemoteData.class);
        if (remoteDatas == null || remoteDatas.size() == 0 || tfrStatusManager.isPushLosed()) {
            NFZLogUtil.savedLOGE("compareUuid local not exist uuid");
            if (callback != null) {
                callback.onFailure();
                return;
            }
            return;
        } else if (tfrStatusManager.isDynamicUpdateSupported()) {
            final String localUuid = remoteDatas.get(0).uuid;
            // Saved so that uploadRemoteDataEnd can post this uuid once the upload is verified.
            this.remoteUuid = localUuid;
            EventBus.getDefault().post(new FlyfrbUpdateHelper.UpdateParams().setUrl(localUuid));
            new TfrRequest().setType(0).start(new RequestCallback() {

                public void onSuccess(Object model) {
                    String remoteUuid = ((TfrRequest) model).getUuid();
                    EventBus.getDefault().post(new FlyfrbUpdateHelper.UpdateParams().setName(remoteUuid));
                    // Equal uuids give onNoNeedUpdate and a TfrUuidEvent carrying that uuid;
                    // different ones give onNeedUpdate and an event carrying the local uuid.
                    if (remoteUuid.equals(localUuid)) {
                        NFZLogUtil.savedLOGD("compareUuid not need to update, uuid: " + remoteUuid);
                        EventBus.getDefault().post(new TfrUuidEvent(remoteUuid));
                        if (callback != null) {
                            callback.onNoNeedUpdate();
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onNeedUpdate();
                    }
                    EventBus.getDefault().post(new TfrUuidEvent(localUuid));
                    NFZLogUtil.savedLOGD("compareUuid need to update, local: " + localUuid + " remote: " + remoteUuid);
                }

                public void onFailure(Ccode ccode) {
                    NFZLogUtil.savedLOGE("compareUuid onFailure: " + ccode);
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
            return;
        } else {
            NFZLogUtil.savedLOGE("compareUuid not support dynamic update");
            if (callback != null) {
                callback.onNotSupported();
                return;
            }
            return;
        }
    }

    public void uploadRemoteData(final NfzParamsCallback callback) {
        // Uploads the first stored row's tfrs_data after Base64 decoding; with no stored row it
        // fails before any request.
        List<PolygonTfrRemoteData> remoteDatas = this.dbManager.findAll(PolygonTfrRemoteData.class);
        if (remoteDatas == null || remoteDatas.size() == 0) {
            NFZLogUtil.savedLOGE("uploadRemoteData local not exist remoteData");
            if (callback != null) {
                callback.onFailure();
                return;
            }
            return;
        }
        // total is length / 80 + 1. For example, 200 bytes give 3 segments of 80, 80 and 40.
        // 160 bytes also give 3 segments, with an empty last one.
        byte[] data = Base64.decode(remoteDatas.get(0).tfrs_data, Base64.NO_WRAP);
        int segmentLen = 80;
        uploadRemoteDataStep(data, segmentLen, (data.length / segmentLen) + 1, 0, callback);
    }

    /**
     * Each call sends one segment and schedules the next from its response. Segments before the
     * last carry segmentLen bytes, and the last carries the remainder. With 200 bytes and total 3,
     * seq 0 sends offset 0 length 80, seq 1 sends offset 80 length 80, and seq 2 sends offset 160
     * length 40. Every request also carries the full length and the seq as a short.
     */
    public void uploadRemoteDataStep(final byte[] data, final int segmentLen, final int total, final int seq, final NfzParamsCallback callback) {
        int len = seq < total - 1 ? segmentLen : data.length % segmentLen;
        byte[] temp = new byte[len];
        System.arraycopy(data, seq * segmentLen, temp, 0, len);
        new TfrRequest().setType(1).setTotalLength(data.length).setSeq((short) seq).setData(temp).start(new RequestCallback() {

            public void onSuccess(Object model) {
                // Once the last segment is acknowledged, the upload is closed with the type 2
                // request.
                if (seq == total - 1) {
                    uploadRemoteDataEnd(callback);
                    return;
                }
                TfrRequest response = (TfrRequest) model;
                // The next segment is the one the response's seq names, not seq + 1; status 1
                // restarts the upload from segment 0.
                int remoteSeq = response.getSeq();
                if (response.getStatus() == 1) {
                    remoteSeq = 0;
                    NFZLogUtil.savedLOGE("uploadRemoteDataStep fail, seq not continuous!!! Step: " + seq);
                }
                uploadRemoteDataStep(data, segmentLen, total, remoteSeq, callback);
            }

            public void onFailure(Ccode ccode) {
                NFZLogUtil.savedLOGE("uploadRemoteDataStep onFailure, step: " + seq + " ccode: " + ccode);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * A type 2 request; only a response status of 0 counts as verified, and any other status
     * reports onFailure.
     */
    public void uploadRemoteDataEnd(final NfzParamsCallback callback) {
        new TfrRequest().setType(2).start(new RequestCallback() {

            public void onSuccess(Object model) {
                if (((TfrRequest) model).getStatus() != 0) {
                    NFZLogUtil.savedLOGE("uploadRemoteDateEnd verify error!!!");
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                if (callback != null) {
                    NFZLogUtil.savedLOGD("uploadRemoteDateEnd onSuccess!!!");
                    callback.onSuccess();
                }
                // Posted only when compareUuid saved a non-empty uuid.
                if (!(remoteUuid == null || remoteUuid.equals(""))) {
                    EventBus.getDefault().post(new FlyfrbUpdateHelper.UpdateParams().setName(remoteUuid));
                }
            }

            public void onFailure(Ccode ccode) {
                NFZLogUtil.savedLOGE("uploadRemoteDateEnd onFailure, ccode: " + ccode);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }
}
