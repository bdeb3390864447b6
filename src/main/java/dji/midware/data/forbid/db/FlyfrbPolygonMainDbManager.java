/*
 * A process-wide singleton manages the main polygon no-fly database. `getInstance()` returns null
 * until `init(context)` has run. `getDb()` recreates the database when none exists or when a
 * stored version preference no longer matches the provider's, refreshing FlyforbidController first
 * and then loading the version row, which is posted as a `FlyfrbDbInfoEvent`. `replaceDbFile`
 * copies a decrypted file over the database, reopens it and flags a refresh.
 * `getNearFlyforbidArea` caches polygon areas (and TFR areas when enabled) around a point,
 * requerying only when needed, and filters the cache on every call.
 */
package dji.midware.data.forbid.db;

import android.content.Context;

import com.dji.frame.util.StoragePathUtil;

import dji.gs.models.DjiLatLng;
import dji.internal.DbConfig;
import dji.log.DJILog;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.model.FlyForbidElement;
import dji.midware.data.forbid.model.FlyfrbPolygonDbVersionModel;
import dji.midware.data.forbid.model.FlyfrbPolygonMainElement;
import dji.midware.data.forbid.model.PolygonTfrArea;
import dji.midware.data.forbid.util.FlyforbidUtils;
import dji.midware.data.forbid.util.NFZLogUtil;
import dji.midware.data.model.P3.TfrStatusManager;
import dji.midware.util.PrefsUtil;
import dji.nfz.DbVersionProvider;
import dji.pilot.flyforbid.FlyforbidController;
import dji.thirdparty.afinal.FinalDb;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FlyfrbPolygonMainDbManager extends FlyfrbBaseDbManager {

    public static final String POLYGON_DJI_GO_DB_NAME         = "flysafe_areas_djigo.db";
    public static final String ENCRYPT_POLYGON_DJI_GO_DB_NAME = POLYGON_DJI_GO_DB_NAME + ".confumix";
    /**
     * Schema version passed to `FinalDb.create`.
     */
    private static final int    DB_VERSION_MAIN_POLYGON = 3;
    private static final String KEY_CUR_APP_POLYGON_DB_VERSION = "key_cur_app_polygon_db_version";
    private static final String NFZ_POLYGON_DB_ALIAS = "DJIPolygonDBAlias";

    /**
     * Areas loaded by the last refresh. It is reused across calls and filtered again on each one.
     */
    private List<FlyForbidElement> mFlyfrbPolygonMainDbCache = new ArrayList<>();
    private static FlyfrbPolygonMainDbManager instance = null;
    private static final String DATABASE_VERSION = "database_version";
    private static final String DATABASE_UPDATE_STATUS = "database_update_status";

    private FlyfrbPolygonMainDbManager(Context context) {
        super(context);
    }

    public static FlyfrbPolygonMainDbManager getInstance() {
        return instance;
    }

    /**
     * Synchronizing on the class means concurrent calls create a single instance; the context of
     * any later call is ignored.
     */
    public static void init(Context context) {
        synchronized (FlyfrbPolygonMainDbManager.class) {
            if (instance == null) {
                instance = new FlyfrbPolygonMainDbManager(context);
            }
        }
    }

    @Override
    public String getDbAcAlias() {
        return NFZ_POLYGON_DB_ALIAS;
    }

    @Override
    public FinalDb getDb() {
        if (mFlyfrbDb == null
                || !PrefsUtil.getString(mContext, "key_cur_1860_database_version", "").equals(DbVersionProvider.getDbVersion())) {
            try {
                // Holding the lock keeps base-class writes from running while the database object
                // is being replaced.
                lock.lock();
                FlyforbidController.getInstance().refresh();
                mFlyfrbDb = FinalDb.create(mContext.getApplicationContext(), null, DbConfig.DB_NAME, false, DB_VERSION_MAIN_POLYGON, null);
                // Loaded before the preference check below, so `getVersionStr` already reflects
                // the new database.
                loadVersionModel();

            } finally {
                lock.unlock();
            }
        }

        // The version is written and logged only when it changed. With no version row,
        // `getVersionStr` is null, so the comparison fails and the write and log repeat on every
        // call.
        if (mFlyfrbDb != null && !PrefsUtil.getString(mContext, DATABASE_VERSION, "").equals(getVersionStr())) {
            PrefsUtil.putString(mContext, DATABASE_VERSION, getVersionStr());
            NFZLogUtil.savedLOGD("SDK polygonDb create success "+ getVersionStr() + " " +getDataTimestamp());
        }
        return mFlyfrbDb;
    }

    /**
     * Only the first row is used. An empty table posts nothing and leaves any earlier
     * `mDbVersionModel` in place.
     */
    private void loadVersionModel() {
        List<FlyfrbPolygonDbVersionModel> versionList = mFlyfrbDb.findAll(FlyfrbPolygonDbVersionModel.class);
        if (versionList != null && versionList.size() > 0) {
            mDbVersionModel = versionList.get(0);

            // 通知外部界面显示数据库版本
            FlyfrbDbInfoEvent dbInfoEvent = new FlyfrbDbInfoEvent();
            dbInfoEvent.mDbType = DJIFlyForbidController.FlyforbidDataSourceType.POLYGON_APP;
            dbInfoEvent.mDataTimeStamp = mDbVersionModel.data_timestamp;
            dbInfoEvent.mDbVersion = mDbVersionModel.version;
            EventBus.getDefault().post(dbInfoEvent);
        }
    }

    private void copyTestDbData(String fileName) {

        //test
        String sdCardPath = StoragePathUtil.getPath(mContext, (SDCARD_DB_PATH_NAME + POLYGON_DJI_GO_DB_NAME));
        File sdCardFile = new File(sdCardPath);
        if (sdCardFile.exists()) {
            // The first argument is the destination, so the sd-card file is copied over
            // `fileName`, and the sd-card copy is deleted only when that succeeds.
            boolean success = FlyforbidUtils.copyDatabaseFromPath(fileName, sdCardPath);
            NFZLogUtil.LOGD("copy asset db to sd :" + success);
            if (success) {
                sdCardFile.delete();
            }
        }
    }

    /**
     * Needs `mFlyfrbDb` already created by `getDb()`. The database is reopened and the version
     * reloaded whatever the copy result, and that result is what gets returned.
     */
    public boolean replaceDbFile(String dbName, String decryptedDbPath) {
        String originalPath = mContext.getDatabasePath(dbName).getPath();
        DJILog.d("DatabaseUpdate", "copy from "+ decryptedDbPath + " to " + originalPath);
        boolean replaceSuccessful = FlyforbidUtils.copyDatabaseFromPath(originalPath, decryptedDbPath);

        try {
            lock.lock();
            mFlyfrbDb.reopen();
            loadVersionModel();
            // Forces the next area lookup to query the replaced data instead of the old cache.
            setNeedRefreshDatabase(true);

        } finally {
            lock.unlock();
        }
        if (mFlyfrbDb !=null && !PrefsUtil.getString(mContext, DATABASE_VERSION, "").equals(getVersionStr())) {
            PrefsUtil.putString(mContext, DATABASE_VERSION, getVersionStr());
            NFZLogUtil.savedLOGD("SDK polygonDb create success "+ getVersionStr() + " " +getDataTimestamp());
        }
        return replaceSuccessful;
    }

    public List<? extends FlyForbidElement> getNearFlyforbidArea(double lat, double lon) {
        // Moving more than 50000, as measured by `getDistance`, from the last refresh point forces
        // a requery.
        boolean currentAreaMustRefresh = DJIFlyForbidController.getDistance(mRefreshDbLastPos,
                new DjiLatLng(lat, lon)) > 50000;
        List<FlyfrbPolygonMainElement> polygonMain = null;
        if (mFlyfrbPolygonMainDbCache.size() <= 0 || currentAreaMustRefresh || mNeedRefreshDatabase) {
            mFlyfrbPolygonMainDbCache.clear();
            try {
                // Exceptions from the SQL path are logged, and a null or empty result falls back
                // to the full-table scan, so an area with genuinely no polygons pays for the slow
                // scan each time it refreshes.
                polygonMain = getDataAround(FlyfrbPolygonMainElement.class, lat, lon);
            } catch (Exception e) {
                NFZLogUtil.savedLOGE(e.getMessage());
            }
            if (polygonMain == null || polygonMain.size() == 0) {
                NFZLogUtil.savedLOGE("NFZ main polygon fast check fail, use alternate slow method");
                polygonMain = getDataAroundSlow(FlyfrbPolygonMainElement.class, lat, lon);
            }
            if (polygonMain != null) {
                NFZLogUtil.savedLOGD("NFZ main polygon check succeed, size: " + polygonMain.size());
            } else {
                NFZLogUtil.savedLOGE("NFZ main polygon check fail!!!");
            }
            // The position is recorded and the flag cleared even when nothing was found; an empty
            // cache still forces a requery on the next call.
            mRefreshDbLastPos.latitude = lat;
            mRefreshDbLastPos.longitude = lon;
            mNeedRefreshDatabase = false;
            if(polygonMain != null && polygonMain.size() > 0) {
                mFlyfrbPolygonMainDbCache.addAll(polygonMain);
            }
            // TFR areas join the cache only while TfrStatusManager reports them enabled, using the
            // same fast-then-slow fallback.
            if (TfrStatusManager.getInstance().isTfrEnabled()) {
                List<PolygonTfrArea> polygonTfrs = null;
                try {
                    polygonTfrs = getDataAround(PolygonTfrArea.class, lat, lon);

                    DJILog.d("FlyfrbDbManager", "in FlyfrbPolygonMainDbManager polygonTfrs list size: "
                            + (polygonTfrs == null ? 0 : polygonTfrs.size()));
                } catch (Exception e) {
                    NFZLogUtil.savedLOGE(e.getMessage());
                }
                if (polygonTfrs == null || polygonTfrs.size() == 0) {
                    NFZLogUtil.savedLOGE("tfr polygon fast check fail, use alternate slow method");
                    polygonTfrs = getDataAroundSlow(PolygonTfrArea.class, lat, lon);
                }
                if(polygonTfrs != null) {
                    mFlyfrbPolygonMainDbCache.addAll(polygonTfrs);
                }
            }
        }

        // Filtering against the exact point runs on every call, including when the cache was
        // reused.
        return FlyforbidUtils.extractValidArea(mFlyfrbPolygonMainDbCache, mContext, lat, lon);
    }
}
