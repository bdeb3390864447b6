/*
 * Keeps local fly-zone database files in step with a server, running every processing stage on one
 * background HandlerThread that is driven by message codes. The init call starts a signed POST
 * check for two files, one airmap and one dji. Each file the response marks for update is
 * downloaded and decompressed, then flagged ready; it is only loaded into the database later, from
 * an aircraft status event that arrives while the motors are not up. Alongside this, a signed GET
 * compares the polygon database version with the server, and a newer file is downloaded,
 * AES-decrypted, unzipped and swapped in. Boolean fields shared by the HTTP callbacks, the handler
 * thread and the event thread stop each check from running twice at once.
 */
package dji.sdk.sdkmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dji.frame.util.JsonUtil;
import com.dji.frame.util.V_AppUtils;

import dji.internal.geo.sync.Sync1860ApiResult;
import dji.internal.geo.sync.SyncApiResult;
import dji.internal.geo.sync.SyncFileInformationItem;
import dji.internal.geofeature.flyforbid.FlyZoneDBController;
import dji.internal.logics.DatabaseAvailabilityCentralController;
import dji.internal.util.FlyZoneUtil;
import dji.internal.util.ZipHelper;
import dji.log.DJILog;
import dji.midware.crypto.aes.CryptoUtil;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.db.FlyfrbPolygonMainDbManager;
import dji.midware.data.forbid.util.NFZLogUtil;
import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.midware.natives.SDKRelativeJNI;
import dji.midware.util.PrefsUtil;
import dji.midware.util.NetworkUtil;
import dji.pilot.flyforbid.FlyforbidController;
import dji.midware.security.SignUtil;
import dji.thirdparty.afinal.FinalDb;
import dji.thirdparty.afinal.FinalHttp;
import dji.thirdparty.afinal.http.AjaxCallBack;
import dji.thirdparty.afinal.http.AjaxParams;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.crypto.spec.SecretKeySpec;

public class GeoSyncFileService {

    /**
     * Message codes dispatched by handlerCallback. Each stage posts the next code instead of
     * calling it directly, so JSON parsing, decompressing and decrypting always run on the handler
     * thread rather than on an HTTP callback thread.
     */
    private final static int CHECK_CHANGE_FROM_SERVER = 0;
    private final static int START_SYNC_FILE_PROCESS = 1;
    private final static int DECOMPRESS_FILE = 2;
    private final static int START_SYNC_1860_DATABASE = 3;
    private final static int DECRYPT_AND_UNZIP_1860_DATABASE = 4;
    private final static int CHECK_1860_POLYGON_DB_FROM_SERVER = 5;


    /**
     * Status values of the two-file sync response, matched in startSyncFileProcess. Zero, or any
     * value not listed, starts no download.
     */
    private final static int NONE_OF_THEM_NEEDS_UPDATE = 0;
    private final static int ONLY_AIRMAP_NEEDS_UPDATE = 1;
    private final static int ONLY_DJI_NEEDS_UPDATE = 2;
    private final static int BOTH_OF_THEM_NEED_UPDATE = 3;

    private final static String SYNC_FILE_FROM_SERVER_API = SDKRelativeJNI.native_getSyncFileFromServerApi();

    /**
     * Error number that syncFile's onFailure treats as success when the target file is already on
     * disk.
     */
    private final static int DOWNLOAD_FILE_ERROR_FILE_HAS_ALREADY_EXIST = 416;

    /**
     * SharedPreferences keys read by checkChangesFromServer for the last known name and uuid of
     * each file. When a key is absent, the matching native default below is sent instead.
     */
    private final static String AIRMAP_FILE_NAME = "airmap_file_name";
    private final static String AIRMAP_FILE_UUID = "airmap_file_uuid";
    private final static String DJI_FILE_NAME = "dji_file_name";
    private final static String DJI_FILE_UUID = "dji_file_uuid";
    private final static String DEFAULT_AIRMAP_FILE_NAME = SDKRelativeJNI.native_getGeoAirmapFileName();
    private final static String DEFAULT_AIRMAP_FILE_UUID = SDKRelativeJNI.native_getGeoAirmapUuid();
    private final static String DEFAULT_DJI_FILE_NAME = SDKRelativeJNI.native_getGeoDjiFileName();
    private final static String DEFAULT_DJI_FILE_UUID = SDKRelativeJNI.native_getGeoDjiFileUuid();
    private final static String OS = "android";
    private final static String ANDROID_SIGNATURE_AES_KEY = SDKRelativeJNI.native_getGeoSignatureKey();
    /**
     * Preference flag that must be true before check1860DatabaseFromServer sends a request. Until
     * then the check keeps rescheduling itself.
     */
    private final static String HAVE_LOADED_LOCAL_1860_DB = "key_have_loaded_1860_db";
    /**
     * Download and database folder under external storage, set by init. It stays null until init
     * runs, so no message may be handled before that.
     */
    private String PATH;
    /**
     * Set when the two-file check sends its request. It is cleared on request failure or once the
     * response has been processed, so only one check is ever in flight.
     */
    private boolean isDownloadingFileFromServer = false;
    /**
     * The ready flags are set on the handler thread after decompression and are consumed by the
     * event handler. The replacing flags mark a load in progress.
     */
    private boolean isReadyToReplaceAirmapDataBase = false;
    private boolean isReadyToReplaceDJIDataBase = false;
    private boolean isReplacingDjiDatabase = false;
    private boolean isReplacingAirmapDatabase = false;
    /**
     * True from the moment the polygon request is sent until a download fails, the response asks
     * for no download, or the decrypt step finishes.
     */
    private boolean isDownloading1860DatabaseFromServer = false;

    private final static String SDK_SIGNATURE_KEY = SDKRelativeJNI.native_getGeo1860DbSDKSignatureKeys();
    private final static String SDK_1860_DATABASE_DECRYPTION_AES_KEY = SDKRelativeJNI.native_getGeo1860DbAESKeys();
    /**
     * Status values of the polygon response. Only 0 starts a download; the others are just logged.
     */
    private final static int DATABASE_1860_NEEDS_UPDATE = 0;
    private final static int DATABASE_1860_NO_UPDATE = 1;
    private final static int DATABASE_1860_INVALID_SIGNATURE = 400;
    private final static int DATABASE_1860_WRONG_PARAMETERS = 101;
    private final static String SYNC_DATABASE_1860_FROM_FORMAL_SERVER_API = SDKRelativeJNI.native_getSync1860DbFromServerApi();
    private final static String POLYGON_DATABASE_DB_NAME_NORMAL = SDKRelativeJNI.native_get1860DbDownloadedFileName();

    private SharedPreferences sharedPref;

    /**
     * The item most recently handed to syncFile for each kind. The event handler passes it to the
     * loader, so a later sync of the same kind replaces what gets loaded.
     */
    private SyncFileInformationItem airmapSyncFileInformationItem  = null;
    private SyncFileInformationItem djiSyncFileInformationItem = null;

    /**
     * The holder idiom creates the instance on the first getInstance call, relying on class
     * initialization being thread-safe.
     */
    private static class LazyHolder {
        private static final GeoSyncFileService INSTANCE = new GeoSyncFileService();
    }

    private FinalDb finalDb;
    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Retry budget for the polygon check, starting at 3. It is spent both by failed requests and
     * by each deferred check.
     */
    private int retryUpdate1860Database = 3;

    public static GeoSyncFileService getInstance(){
        return LazyHolder.INSTANCE;
    }

     /**
      * Must be called once before any other use. The handler has to exist before the first message
      * is sent, and PATH has to be set before that message is handled.
      */
     public void init(Context context){
        PATH = Environment.getExternalStorageDirectory().getPath() + "/DJI/" + context.getPackageName() + "/databases/";

        // A single thread serializes every handler stage, so decompress, decrypt and response
        // parsing never overlap each other.
        handlerThread = new HandlerThread("geo-sync-file");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), handlerCallback);

         finalDb = DJIFlyForbidController.getInstance(context).getDb();

        // Registration is what routes aircraft status pushes to onEvent3BackgroundThread.
        EventBus.getDefault().register(this);

        // Preferences come from the SDK manager's context, not from the context passed in.
        sharedPref = PrefsUtil.get(DJISDKManager.getInstance().getContext());

        // Starts both pipelines, because handling this code also queues the polygon check.
        handler.sendEmptyMessage(CHECK_CHANGE_FROM_SERVER);
    }

    /**
     * Stops only event delivery. The handler thread and any queued messages are left running.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

     /**
      * Returns silently when offline or when a check is already in flight, and no retry is
      * scheduled from here.
      */
     private void checkChangesFromServer() {
        if(!NetworkUtil.isNetworkAvailable()){
            return;
        }
        if(isDownloadingFileFromServer){
            return;
        }
        isDownloadingFileFromServer = true;

        NFZLogUtil.LOGD("GeoSyncFileService checkChangesFromServer start");

        String airmap_file_name = sharedPref.getString(AIRMAP_FILE_NAME, DEFAULT_AIRMAP_FILE_NAME);
        String airmap_file_uuid = sharedPref.getString(AIRMAP_FILE_UUID, DEFAULT_AIRMAP_FILE_UUID);
        String dji_file_name = sharedPref.getString(DJI_FILE_NAME, DEFAULT_DJI_FILE_NAME);
        String dji_file_uuid = sharedPref.getString(DJI_FILE_UUID, DEFAULT_DJI_FILE_UUID);

        // The timestamp is sent as a parameter and also sits inside the signed string, tying the
        // signature to this request.
        long time = System.currentTimeMillis();

        // The parts are joined with no separators in a fixed order: both names, then both uuids,
        // then the time. For example, names "a" and "b", uuids "c" and "d", and time 5 give
        // "abcd5".
        String stringToSend = airmap_file_name + dji_file_name
                + airmap_file_uuid + dji_file_uuid
                + time;

        String signature = CryptoUtil.sign(stringToSend, ANDROID_SIGNATURE_AES_KEY);


        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("airmap_filename", airmap_file_name);
        ajaxParams.put("airmap_uuid", airmap_file_uuid);
        ajaxParams.put("dji_filename", dji_file_name);
        ajaxParams.put("dji_uuid", dji_file_uuid);
        ajaxParams.put("os", OS);
        ajaxParams.put("timestamp", time + "");
        ajaxParams.put("signature", signature);

        // The callback runs on FinalHttp's delivery thread, so the response body is handed to the
        // handler rather than processed here.
        V_AppUtils.getFinalHttp().post(SYNC_FILE_FROM_SERVER_API, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onStart(boolean flag) {

            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(String t) {

                NFZLogUtil.LOGD("GeoSyncFileService checkChangesFromServer end");

                // Skips queueing when a response is already waiting. The in-flight flag stays set
                // until that message is handled.
                if(!handler.hasMessages(START_SYNC_FILE_PROCESS)) {
                    handler.sendMessage(Message.obtain(handler, START_SYNC_FILE_PROCESS, t));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                // Clearing the flag lets the next CHECK_CHANGE_FROM_SERVER message try again.
                isDownloadingFileFromServer = false;
            }
        });
    }

    /**
     * Returning false means the Handler's own handleMessage is also called after each case.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_CHANGE_FROM_SERVER:
                    checkChangesFromServer();
                    // Every two-file check also queues a polygon check, unless one is already
                    // pending.
                    if(!handler.hasMessages(CHECK_1860_POLYGON_DB_FROM_SERVER)) {
                        handler.sendEmptyMessage(CHECK_1860_POLYGON_DB_FROM_SERVER);
                    }
                    break;
                case START_SYNC_FILE_PROCESS:
                    startSyncFileProcess((String) msg.obj);
                    break;
                case DECOMPRESS_FILE:
                    DecompressNeededInformation decompressNeededInformation = (DecompressNeededInformation)msg.obj;
                    if(null != decompressNeededInformation) {
                        // The ready flag is set only after decompressFiles returns, so the event
                        // handler never loads a half-extracted file.
                        FlyZoneUtil.decompressFiles(PATH, decompressNeededInformation.item, decompressNeededInformation.file);
                        setUpTheReadyFlag(decompressNeededInformation.isAirmapDatabase);
                    }
                    break;
                case START_SYNC_1860_DATABASE:
                    startSync1860DatabaseProcess((String) msg.obj);
                    break;
                case DECRYPT_AND_UNZIP_1860_DATABASE:
                    // UNZIP
                    try {
                        // When replacement is not allowed, the decrypt and unzip are skipped, but
                        // the cleanup after the try block still runs.
                        if (FlyforbidController.getInstance().canReplaceDatabase()) {
                            File file = (File) msg.obj;
                            FileInputStream fi = new FileInputStream(file);
                            SecretKeySpec sks = new SecretKeySpec(CryptoUtil.decodeKey(SDK_1860_DATABASE_DECRYPTION_AES_KEY), "AES");
                            // The whole downloaded file is read into memory before AES decryption.
                            byte[] bytes = FlyZoneUtil.inputStream2Bytes(fi);
                            byte[] decryptedBytes = SignUtil.decrypt(bytes, sks);
                            Context context = DJISDKManager.getInstance().getContext();
                            ZipHelper.getInstance().unZip(context, decryptedBytes);

                            // make sure the folder exists and remove the old database file
                            File dir = new File(PATH);
                            // The downloaded file is deleted here, because its decrypted contents
                            // are already held in memory.
                            if (!dir.exists()) {
                                DJILog.d("DatabaseUpdate", "file path does not exist: " + PATH);
                                dir.mkdir();
                            } else {
                                String fileName = POLYGON_DATABASE_DB_NAME_NORMAL;
                                File deployToFile = new File(PATH + fileName);
                                if (deployToFile.exists()) {
                                    DJILog.d("DatabaseUpdate", "need delete file");
                                    deployToFile.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is only logged, and control falls through to the cleanup, so
                        // the update is always marked finished.
                        DJILog.d("DatabaseUpdate", "DECRIPT file failed: " + e.getMessage());
                    }
                    FlyforbidController.getInstance().markUpdateFinished();

                    // Releasing the flag lets later polygon checks run.
                    isDownloading1860DatabaseFromServer = false;
                    Context context = DJISDKManager.getInstance().getContext();
                    // The file under this fixed name in the app's database directory is handed to
                    // replaceSDKDbFile and then deleted.
                    File f = context.getDatabasePath("flysafe_update_djisdk.db");
                    DJILog.d("DatabaseUpdate", "updated file path: " + f.getPath());
                    DJIFlyForbidController.getInstance().replaceSDKDbFile(f.getPath());
                    f.delete();
                    break;
                case CHECK_1860_POLYGON_DB_FROM_SERVER:
                    check1860DatabaseFromServer();

                    break;
            }
            return false;
        }
    };

    private void check1860DatabaseFromServer() {
        // When offline it returns without rescheduling.
        if(!NetworkUtil.isNetworkAvailable()){
            return;
        }

        // if locally there is no 1860 db, do not try to update
        if(!sharedPref.getBoolean(HAVE_LOADED_LOCAL_1860_DB, false)
                || FlyforbidController.getInstance().isUpdateInProgress()) {
            // This is the deferred path: it spends one retry, drops any pending check so only one
            // stays queued, and tries again in 10 seconds.
            retryUpdate1860Database--;
            handler.removeMessages(CHECK_1860_POLYGON_DB_FROM_SERVER);
            handler.sendEmptyMessageDelayed(CHECK_1860_POLYGON_DB_FROM_SERVER, 10*1000);

            return;
        }

        // Only one polygon request or download may run at a time.
        if(isDownloading1860DatabaseFromServer){
            return;
        }
        isDownloading1860DatabaseFromServer = true;

        NFZLogUtil.LOGD("GeoSyncFileService check1860DatabaseFromServer start");

        String locallySavedVersionString = FlyfrbPolygonMainDbManager.getInstance().getVersionStr();
        if(null == locallySavedVersionString || locallySavedVersionString.isEmpty()) {
            locallySavedVersionString = "00.00.00.00";
        }

        long time = System.currentTimeMillis();

        String stringToSend = locallySavedVersionString + time;

        String signature = CryptoUtil.sign(stringToSend, SDK_SIGNATURE_KEY);

        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("version", locallySavedVersionString);
        ajaxParams.put("timestamp", time + "");
        ajaxParams.put("signature", signature);

        V_AppUtils.getFinalHttp().get(SYNC_DATABASE_1860_FROM_FORMAL_SERVER_API, ajaxParams, new AjaxCallBack<String>() {
            @Override
            public void onStart(boolean flag) {

            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(String t) {
                DJILog.d("DatabaseUpdate", "check1860DatabaseFromServer result: " + t);

                NFZLogUtil.LOGD("GeoSyncFileService check1860DatabaseFromServer end");

                // Avoids queueing a second copy of a response that is still waiting to be handled.
                if(!handler.hasMessages(START_SYNC_1860_DATABASE)) {
                    handler.sendMessage(Message.obtain(handler, START_SYNC_1860_DATABASE, t));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                DJILog.d("DatabaseUpdate", "check1860DatabaseFromServer failed: " + errorNo);
                DJILog.d("DatabaseUpdate", "check1860DatabaseFromServer failed: " + strMsg);
                // With the starting budget of 3 and no deferrals, the counter goes 3 to 2 to 1 to
                // 0 across three retries spaced 1 second apart. The fourth consecutive failure
                // takes the else branch. The flag is cleared first because the check returns early
                // while it is set.
                if(retryUpdate1860Database > 0) {
                    retryUpdate1860Database--;
                    isDownloading1860DatabaseFromServer = false;
                    if(!handler.hasMessages(CHECK_1860_POLYGON_DB_FROM_SERVER)){
                        handler.sendEmptyMessageDelayed(CHECK_1860_POLYGON_DB_FROM_SERVER, 1000);
                    }
                } else {
                    // Gives up: releases the flag and tells the controller the update has ended.
                    isDownloading1860DatabaseFromServer = false;
                    FlyforbidController.getInstance().markUpdateFinished();
                }
            }
        });
    }

    /**
     * An unparsable response releases the flag, so a later check can run.
     */
    private void startSync1860DatabaseProcess(String syncResponse) {
        DJILog.d("DatabaseUpdate", "startSync1860DatabaseProcess start");
        Sync1860ApiResult result = JsonUtil.fromJson(syncResponse, Sync1860ApiResult.class);
        if (result == null) {
            isDownloading1860DatabaseFromServer = false;
            return;
        }

        DJILog.d("DatabaseUpdate", "GeoSyncFileService result : " + result.status);

        switch (result.status) {
            case DATABASE_1860_NEEDS_UPDATE:
                DJILog.d("DatabaseUpdate", "DATABASE_1860_NEEDS_UPDATE");
                String databaseFileName = POLYGON_DATABASE_DB_NAME_NORMAL;
                String url = result.url.replace("\\u0026", "&");

                // The download always targets the fixed polygon file name, whatever the server
                // returns.
                sync1860File(new SyncFileInformationItem(url, databaseFileName), true);
                break;
            case DATABASE_1860_NO_UPDATE:
                DJILog.d("DatabaseUpdate", "DATABASE_1860_NO_UPDATE");
                break;
            case DATABASE_1860_INVALID_SIGNATURE:
                DJILog.d("DatabaseUpdate", "DATABASE_1860_INVALID_SIGNATURE");
                break;
            case DATABASE_1860_WRONG_PARAMETERS:
                DJILog.d("DatabaseUpdate", "DATABASE_1860_WRONG_PARAMETERS");
                break;
            default:
                break;
        }


        // Only a download keeps the flag, until it ends.
        if (result.status != DATABASE_1860_NEEDS_UPDATE) {
            isDownloading1860DatabaseFromServer = false;
        }

        NFZLogUtil.LOGD("GeoSyncFileService startSyncFileProcess end");
    }

    /**
     * Deletes any earlier file at the target path before downloading. On success it posts
     * DECRYPT_AND_UNZIP_1860_DATABASE with the file; on failure it releases the flag and does not
     * retry.
     */
    private void sync1860File(final SyncFileInformationItem item, final boolean isAirmapDatabase) {
        if(!NetworkUtil.isNetworkAvailable()) {
            DJILog.d("DatabaseUpdate", "Sync 1860 file network is not OK!");
            return;
        }
        FinalHttp fh = V_AppUtils.getFinalHttp();

         // Prepare the folder
        File dir = new File(PATH);
        if(!dir.exists()){
            DJILog.d("DatabaseUpdate", "file path does not exist: " + PATH);
            dir.mkdir();
        } else { // remove the previously downloaded file
            File deployToFile = new File(PATH + item.filename);
            if(deployToFile.exists()){
                DJILog.d("DatabaseUpdate", "need delete file: " + deployToFile.getAbsolutePath());
                deployToFile.delete();
            }
        }

        fh.download(item.url, PATH + item.filename, true, new AjaxCallBack<File>() {

            @Override
            public void onStart(boolean flag) {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(final File t) {
                DJILog.d("DatabaseUpdate", "sync1860File onSuccess");
                // Avoids queueing a second decrypt while one is still pending.
                if(!handler.hasMessages(DECRYPT_AND_UNZIP_1860_DATABASE)) {
                    handler.sendMessage(Message.obtain(handler, DECRYPT_AND_UNZIP_1860_DATABASE, t));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                DJILog.d("DatabaseUpdate", "check1860DatabaseFromServer failed: " + errorNo );
                DJILog.d("DatabaseUpdate", "check1860DatabaseFromServer failed: " + strMsg );
                isDownloading1860DatabaseFromServer = false;
            }
        });
    }

    /**
     * Starts one or two downloads according to the response status. Each download continues on its
     * own callbacks through DECOMPRESS_FILE.
     */
    private void startSyncFileProcess(String syncApiResponse) {
        NFZLogUtil.LOGD("GeoSyncFileService startSyncFileProcess start");
        SyncApiResult syncApiResult = JsonUtil.fromJson(syncApiResponse, SyncApiResult.class);
        if (syncApiResult == null)
            return;
        NFZLogUtil.LOGD("GeoSyncFileService result : " + syncApiResult.status);
        switch (syncApiResult.status) {
            case ONLY_AIRMAP_NEEDS_UPDATE:
                syncFile(syncApiResult.airmap, true);
                break;
            case ONLY_DJI_NEEDS_UPDATE:
                syncFile(syncApiResult.dji, false);
                break;
            case BOTH_OF_THEM_NEED_UPDATE:
                // Both downloads run concurrently. Each one carries its own kind, so their ready
                // flags stay separate.
                syncFile(syncApiResult.airmap, true);
                syncFile(syncApiResult.dji, false);
                break;
            default: // NONE_OF_THEM_NEEDS_UPDATE or unknown status: nothing to update
                break;
        }
        // The flag is cleared once downloads have been started, not when they finish, so a new
        // check may begin while they are still running.
        isDownloadingFileFromServer = false;

        NFZLogUtil.LOGD("GeoSyncFileService startSyncFileProcess end");
    }


    /**
     * Rejects a null item or a server-supplied file name that would resolve outside PATH. The item
     * is recorded before the download, so the event handler knows which item goes with the file.
     */
    private void syncFile(final SyncFileInformationItem item, final boolean isAirmapDataBaseNeededUpdate) {
        if(!NetworkUtil.isNetworkAvailable())
            return;
        if(null == item || !isInsideFolder(PATH, item.filename)) {
            NFZLogUtil.LOGD("GeoSyncFileService syncFile invalid file name");
            return;
        }
        FinalHttp fh = V_AppUtils.getFinalHttp();

        // Prepare the folder
        File dir = new File(PATH);
        if(!dir.exists()){
            dir.mkdir();
        }

        setUpTheSyncItemOfTheDataBase(item, isAirmapDataBaseNeededUpdate);

        fh.download(item.url, PATH + item.filename, true, new AjaxCallBack<File>() {

            @Override
            public void onStart(boolean flag) {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(final File t) {
                DecompressNeededInformation decompressNeededInformation = new DecompressNeededInformation(item, t, isAirmapDataBaseNeededUpdate);
                // Decompression is posted to the handler thread instead of running on the download
                // callback thread.
                handler.sendMessage(Message.obtain(handler, DECOMPRESS_FILE, decompressNeededInformation));
            }

                @Override
                public void onFailure(Throwable t, int errorNo,
                                      String strMsg) {
                    // If the error is 416 and the file exists, the existing file is used as the
                    // download result. Every other failure is dropped without a retry.
                    if(errorNo == DOWNLOAD_FILE_ERROR_FILE_HAS_ALREADY_EXIST) {
                        File file = new File(PATH + item.filename);
                        if(file.exists()) {
                            DecompressNeededInformation decompressNeededInformation = new DecompressNeededInformation(item, file, isAirmapDataBaseNeededUpdate);
                            handler.sendMessage(Message.obtain(handler, DECOMPRESS_FILE, decompressNeededInformation));
                        }
                    }
                }
            });
    }


   /**
    * Runs on an EventBus background thread for every status push and does nothing while the motors
    * are up. Each kind is loaded once per ready flag, and only when its item exists, no load of
    * that kind is in progress, and the availability controller allows it.
    */
   @Subscribe(threadMode = ThreadMode.BACKGROUND)
   public void onEvent3BackgroundThread(DataOsdGetPushCommon event) {
       if(event.isMotorUp()) {
           return;
       }

       if(isReadyToReplaceAirmapDataBase && (null != airmapSyncFileInformationItem)
               && !isReplacingAirmapDatabase) {
           if(DatabaseAvailabilityCentralController.getInstance().isReadyToRefreshAirmapDatabase()){
               // Marks the load as in progress so that a second event arriving during the
               // synchronous load skips this block. Both flags are reset afterwards, so each
               // decompress leads to at most one load.
               isReplacingAirmapDatabase = true;
               FlyZoneDBController.getInstance().loadUpdatedAirmapToDataBase(airmapSyncFileInformationItem, PATH, finalDb);
               isReadyToReplaceAirmapDataBase = false;
               isReplacingAirmapDatabase = false;
           }
       }
       if(isReadyToReplaceDJIDataBase && (null != djiSyncFileInformationItem)
               && !isReplacingDjiDatabase) {
           // Gated by the same availability check as the block above.
           if(DatabaseAvailabilityCentralController.getInstance().isReadyToRefreshAirmapDatabase()) {
               isReplacingDjiDatabase = true;
               FlyZoneDBController.getInstance().loadUpdatedDJIDataToDatabase(djiSyncFileInformationItem, finalDb);
               isReadyToReplaceDJIDataBase = false;
               isReplacingDjiDatabase = false;
           }
       }
   }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Requiring the base
     * followed by a separator stops a sibling folder such as "databases2" from matching
     * "databases". For example, folder "/x/databases/" with name "../a" resolves to "/x/a", which
     * fails the test. A name of "." resolves to the folder itself, which also fails. An
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String fileName) {
        if (null == folder || null == fileName || fileName.isEmpty()) {
            return false;
        }
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder, fileName).getCanonicalPath();
            // The base can already end in a separator only when it is the filesystem root.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void setUpTheSyncItemOfTheDataBase(SyncFileInformationItem item, boolean isAirmapDataBaseNeededUpdate) {
        if(isAirmapDataBaseNeededUpdate) {
            airmapSyncFileInformationItem  = item;
        }else {
            djiSyncFileInformationItem = item;
        }
    }

    private void setUpTheReadyFlag(boolean isAirmapDatabase) {
        if(isAirmapDatabase) {
            isReadyToReplaceAirmapDataBase = true;
        } else {
            isReadyToReplaceDJIDataBase = true;
        }
    }

    /**
     * Carries the downloaded item, the file and its kind in a single DECOMPRESS_FILE message, so
     * that setUpTheReadyFlag raises the correct flag.
     */
    private static class DecompressNeededInformation{
        public DecompressNeededInformation(SyncFileInformationItem item, File file, boolean isAirmapDatabase) {
            this.isAirmapDatabase = isAirmapDatabase;
            this.file = file;
            this.item = item;
        }

        public SyncFileInformationItem item;
        public File file;
        public boolean isAirmapDatabase;
    }

}
