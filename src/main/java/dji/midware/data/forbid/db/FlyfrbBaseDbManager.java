/*
 * Manages an encrypted no-fly-area database for subclasses, which supply `getDb()` and a keystore
 * alias name. The constructor checks free storage and opens the database, turning disk-full
 * failures into a `DISK_FULL_FOR_SQL` EventBus event. Writes go through wrappers that hold the
 * shared `lock`, while reads call `getDb()` without it. Area lookups build a latitude/longitude
 * box around a point, either as an SQL where clause or by paging through the whole table in
 * memory. A separate path derives an access string from an Android Keystore RSA public key, falls
 * back to a native constant, and records which source was used in preferences so callers can tell
 * when to reread.
 */
package dji.midware.data.forbid.db;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.security.KeyPairGeneratorSpec;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;

import com.dji.path.PathConfig;

import dji.gs.models.DjiLatLng;
import dji.midware.data.forbid.DJIFlyForbidController;
import dji.midware.data.forbid.model.FlyfrbPolygonDbVersionModel;
import dji.midware.data.forbid.model.IFlyfrbAreaTable;
import dji.midware.data.forbid.model.IFlyfrbBaseDb;
import dji.midware.data.forbid.util.FlyforbidUtils;
import dji.midware.data.forbid.util.NFZLogUtil;
import dji.midware.natives.FlyForbid;
import dji.midware.util.PrefsUtil;
import dji.pilot.flyforbid.FlyforbidUpdateService;
import dji.thirdparty.afinal.FinalDb;
import dji.thirdparty.afinal.db.table.TableInfo;
import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import javax.security.auth.x500.X500Principal;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteFullException;

public abstract class FlyfrbBaseDbManager {

    protected Context mContext;
    protected FinalDb mFlyfrbDb;
    /**
     * Held by every write wrapper here and by subclass database (re)creation. The find methods do
     * not take it.
     */
    protected ReentrantLock lock = new ReentrantLock();
    /**
     * Position of the last area refresh; it starts at (0,0), so the first distance check is
     * measured from that point.
     */
    protected DjiLatLng mRefreshDbLastPos = new DjiLatLng(0, 0);
    /**
     * When true, the next subclass area lookup requeries the database instead of serving its
     * cache. The subclass clears it after requerying.
     */
    protected boolean mNeedRefreshDatabase = false;
    protected static final String ASSET_PARENT_PATH_POLYGON = PathConfig.getRootPath() + "flysafe/";
    protected static final String SDCARD_DB_PATH_NAME = "/databases/";
    protected FlyfrbPolygonDbVersionModel mDbVersionModel;
    /**
     * Returned by `getDbAliasAc` whenever the keystore path is skipped or fails.
     */
    protected static final String FLYFORBID_DB_AC = FlyForbid.native_getFlyfrbDbAc();

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Moves from UNINIT to SYSTEM_GENERATE or APP_LOCAL inside `getDbAliasAc`. Once APP_LOCAL,
     * this instance never tries the keystore again.
     */
    protected UseAliasType mUseAliasType = UseAliasType.UNINIT;
    protected static final String KEY_DB_USE_ALIAS_TYPE = "key_db_use_alias_type";

    /**
     * Opens the database immediately through the subclass; `mContext` is not set on this path.
     */
    protected FlyfrbBaseDbManager() {
        getDb();
    }

    /**
     * Only the application context is kept. The free-space check runs only when write permission
     * is granted, and even a low reading just posts the event and still goes on to open the
     * database.
     */
    protected FlyfrbBaseDbManager(Context context) {
        mContext = context.getApplicationContext();

        if (checkStoragePermission(context)) {
            // 文件系统可用剩余空间检查
            long sdAvailableLeft = FlyforbidUtils.getSDFreeSize();
            NFZLogUtil.savedLOGE("db init step free size: " + sdAvailableLeft);
            // The threshold of 100 is in the unit that `getSDFreeSize` returns.
            if (sdAvailableLeft < 100) {
                EventBus.getDefault().post(FlyforbidUpdateService.FlyforbidCheckEvent.DISK_FULL_FOR_SQL);
            }
        }

        try {

            getDb();

        } catch (SQLiteFullException e) {
            e.printStackTrace();
            EventBus.getDefault().post(FlyforbidUpdateService.FlyforbidCheckEvent.DISK_FULL_FOR_SQL);
        } catch (SQLException e) {
            // 必须放到后面
            e.printStackTrace();
            // Only a message containing "disk is full" becomes the event; any other `SQLException`
            // propagates out of the constructor.
            if (e.getMessage().contains("disk is full")) {
                EventBus.getDefault().post(FlyforbidUpdateService.FlyforbidCheckEvent.DISK_FULL_FOR_SQL);
            } else {
                throw e;
            }
        }

    }

    /**
     * Gates only the free-space check, not the database open.
     */
    private boolean checkStoragePermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Posted on EventBus by subclasses once a version row is loaded, carrying the data source
     * type, version string and data timestamp.
     */
    public static class FlyfrbDbInfoEvent {
        public DJIFlyForbidController.FlyforbidDataSourceType mDbType;
        public String mDbVersion;
        public long mDataTimeStamp;
    }

    public void setNeedRefreshDatabase(boolean needRefreshDatabase) {
        mNeedRefreshDatabase = needRefreshDatabase;
    }

    /**
     * Every operation in this class calls this first, so it runs on each read, write and lookup
     * and may reopen the database.
     */
    public abstract FinalDb getDb();

    /**
     * Name of the Android Keystore entry whose public key backs the access string.
     */
    public abstract String getDbAcAlias();

    /**
     * The numeric value is what gets persisted under `KEY_DB_USE_ALIAS_TYPE`; UNINIT is 255.
     */
    protected enum UseAliasType {
        SYSTEM_GENERATE(0),
        APP_LOCAL(1),
        UNINIT(0xff);

        private int value;

        private UseAliasType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * True only when the alias exists and has a certificate. Any keystore error reads as false,
     * and nothing is generated here.
     */
    protected boolean isDbAliasExist() {
        KeyStore keyStore = null;
        String alias = null;
        try {
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            alias = getDbAcAlias();

            return keyStore.containsAlias(alias) && keyStore.getCertificate(alias) != null;
        } catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 返回系统keystore中alias公钥的Base64编码，生成失败时使用native的默认值
     */
    protected String getDbAliasAc() {
        // The keystore is tried only while the type is UNINIT or SYSTEM_GENERATE; after APP_LOCAL
        // this goes straight to the native constant.
        if (mUseAliasType == UseAliasType.UNINIT || mUseAliasType == UseAliasType.SYSTEM_GENERATE) {
            KeyStore keyStore = null;
            String alias = null;
            try {
                keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
                keyStore.load(null);
                alias = getDbAcAlias();

                // A key pair is generated only when the alias is missing or lacks a certificate.
                // Later calls reuse the stored key, so the returned string stays the same across
                // calls and restarts.
                if (!keyStore.containsAlias(alias) || keyStore.getCertificate(alias) == null) {
                    KeyPairGenerator keyPairGenerator;

                    keyPairGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    // The certificate validity runs one year from the current time.
                    end.add(Calendar.YEAR, 1);
                    keyPairGenerator.initialize(new KeyPairGeneratorSpec.Builder(mContext)
                            .setAlias(alias)
                            .setSubject(new X500Principal("CN=Custer Name, O=Example Android Authority"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .setKeySize(1024)
                            .build());

                    keyPairGenerator.generateKeyPair();
                    NFZLogUtil.savedLOGD("generate db alias success!");
                }
                mUseAliasType = UseAliasType.SYSTEM_GENERATE;
                // Base64.DEFAULT inserts line breaks, so the returned text includes newline
                // characters.
                return Base64.encodeToString(keyStore.getCertificate(alias).getPublicKey().getEncoded(), Base64.DEFAULT);
            } catch (KeyStoreException | IOException | CertificateException
                    | NoSuchAlgorithmException | InvalidAlgorithmParameterException
                    | NoSuchProviderException | IllegalStateException
                    | ProviderException e) {
                e.printStackTrace();
                // Any of these failures switches the instance to APP_LOCAL permanently and falls
                // through to the native constant.
                mUseAliasType = UseAliasType.APP_LOCAL;
                NFZLogUtil.savedLOGD("generate db alias fail! exception: " + e);
            }
        }
        return FLYFORBID_DB_AC;
    }

    /**
     * Returns true when the access-string source differs from what was last recorded, meaning the
     * database should be reread. Example: stored value 0, keystore fails, so the type becomes
     * APP_LOCAL (1); 1 ≠ 0, so 1 is stored and true is returned. The next call finds 1 == 1 and
     * returns false.
     */
    public boolean rereadDbByAlias() {
        boolean hasAlias = isDbAliasExist();

        getDbAliasAc();
        // A freshly generated alias returns true without writing the preference. Because the
        // default is SYSTEM_GENERATE's 0, the next call with an existing alias matches and returns
        // false.
        if (!hasAlias && mUseAliasType == UseAliasType.SYSTEM_GENERATE) {
            return true;
        }
        // A missing preference reads as SYSTEM_GENERATE's value.
        if (mUseAliasType.getValue() != PrefsUtil.getInt(mContext, KEY_DB_USE_ALIAS_TYPE, UseAliasType.SYSTEM_GENERATE.getValue())) {
            PrefsUtil.putInt(mContext, KEY_DB_USE_ALIAS_TYPE, mUseAliasType.getValue());
            return true;
        }
        PrefsUtil.putInt(mContext, KEY_DB_USE_ALIAS_TYPE, mUseAliasType.getValue());
        return false;
    }

    /**
     * Null until a version row has been loaded.
     */
    public String getVersionStr() {
        String version = null;
        if (mDbVersionModel != null) {
            version = mDbVersionModel.version;
        }
        return version;
    }

    /**
     * 0 until a version row has been loaded.
     */
    public long getDataTimestamp() {
        long timestamp = 0;
        if (mDbVersionModel != null) {
            timestamp = mDbVersionModel.data_timestamp;
        }
        return timestamp;
    }

    /**
     * Reads do not take the lock.
     */
    public <T> List<T> findAll(Class<T> clazz) {
        return getDb().findAll(clazz);
    }

    public void delete(Object entity) {
        lock.lock();
        try {
            getDb().delete(entity);
        } finally {
            lock.unlock();
        }
    }

    public void deleteAll(Class<?> clazz) {
        lock.lock();
        try {
            getDb().deleteAll(clazz);
        } finally {
            lock.unlock();
        }
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        lock.lock();
        try {
            getDb().deleteByWhere(clazz, where);
        } finally {
            lock.unlock();
        }
    }

    public void update(Object entity, String where) {
        lock.lock();
        try {
            getDb().update(entity, where);
        } finally {
            lock.unlock();
        }
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return getDb().findAllByWhere(clazz, where);
    }

    public void save(Object entity) {
        lock.lock();
        try {
            getDb().save(entity);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Does nothing for a null or empty list. The first element is handed to `saveManyStart`, and
     * the lock is held across start, every step and end so writes through this manager cannot
     * interleave with the batch. `getDb()` runs before the lock is taken.
     */
    public <T> void saveManyTransaction(List<T> entities) {
        if (entities == null || entities.size() == 0) {
            return;
        }

        Object entity = entities.get(0);
        clearNullField(entity);
        FinalDb db = getDb();
        lock.lock();
        try {
            db.saveManyStart(entity);

            for (T e : entities) {
                clearNullField(e);
                db.saveManyStep(e);
            }
            db.saveManyEnd();
        } finally {
            lock.unlock();
        }
    }

    /**
     * `pk` must name a public field, since `getField` finds only public ones; an unknown name
     * throws RuntimeException. Each entity's field value is string-concatenated and passed as the
     * key, so a null value becomes "null". An `IllegalAccessException` skips that entity and the
     * batch continues.
     */
    public <T> void saveManyByWhereTransct(List<T> entities, String pk) {
        if (entities == null || entities.size() == 0 || pk == null || "".equals(pk)) {
            return;
        }

        Object entity = entities.get(0);
        clearNullField(entity);
        Field field = null;
        try {
            field = entity.getClass().getField(pk);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            throw new RuntimeException("can not find the field name: " + pk);
        }

        if (field == null) {
            return;
        }

        field.setAccessible(true);

        FinalDb db = getDb();
        lock.lock();
        try {
            db.saveManyByWhereStart(entity, pk);

            for (T e : entities) {
                clearNullField(e);
                try {
                    db.saveManyStepByWhere(e, field.get(e) + "");
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                }
            }
            db.saveManyEndByWhere();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Only `IFlyfrbBaseDb` implementors are touched; other objects pass through unchanged.
     */
    private void clearNullField(Object entity) {
        if (entity instanceof IFlyfrbBaseDb) {
            ((IFlyfrbBaseDb) entity).handleNullField();
        }
    }
    /**
     * 传入经纬度，得到周围一个矩形范围内的区域数据
     *
     * @param clazz 传入的类，拿这个类来找表的数据
     * @param lat   纬度
     * @param lng   经度
     * @param <T>   返回值类型
     */
    protected <T> List<T> getDataAround(Class<T> clazz, double lat, double lng) {
        // A factor of 1 gives a box extending 1 degree each way, 2×2 degrees in all.
        return getDataAroundWithFactor(clazz, lat, lng, 1);
    }

    /**
     * Returns null when no database is open. Near ±180 longitude the longitude test becomes an OR
     * so the box wraps the antimeridian. Example: lng −179.5 with factor 1 gives half-size 1;
     * −179.5 < −179, so the clause is lng<−178.5 or lng>179.5. Locale.US keeps '.' as the decimal
     * separator whatever the device locale.
     */
    protected <T> List<T> getDataAroundWithFactor(Class<T> clazz, double lat, double lng, float factor) {
        if (getDb() == null) {
            return null;
        }
        final float ZUOBIAO_FUWEI = 1;
        String where;

        float halfSize = ZUOBIAO_FUWEI * factor;
        if (lng < -180 + halfSize) {
            where = String.format(Locale.US, " lat<'%f' and lat>'%f' and (lng<'%f' or lng>'%f')",
                    lat + halfSize, lat - halfSize, lng + halfSize, lng - halfSize + 360);
        } else if (lng > 180 - halfSize) {
            where = String.format(Locale.US, " lat<'%f' and lat>'%f' and (lng>'%f' or lng<'%f')",
                    lat + halfSize, lat - halfSize, lng - halfSize, lng + halfSize - 360);
        } else {
            where = String.format(Locale.US, " lat<'%f' and lat>'%f' and lng<'%f' and lng>'%f'",
                    lat + halfSize, lat - halfSize, lng + halfSize, lng - halfSize);
        }
        return getDb().findAllByWhere(clazz, where);
    }

    // 分批遍历整表，在内存中按经纬度范围过滤
    protected <T> List<T> getDataAroundSlow(Class<T> clazz, double lat, double lng) {
        // Only classes implementing `IFlyfrbAreaTable` can supply lat/lng, so any other class
        // yields an empty list.
        if (!IFlyfrbAreaTable.class.isAssignableFrom(clazz)) {
            return new ArrayList<>();
        }

        FinalDb db = getDb();
        // Pages are ordered by area_id with a limit string of "offset,count". The first call uses
        // "0,2000" and leaves ndx at 1; the loop then requests "2000,2000", "4000,2000" and so on
        // until an empty page comes back.
        int batchCount = 2000;
        long ndx = 0;
        List<T> results = new ArrayList<>();
        final float ZUOBIAO_FUWEI = 1;
        List<T> polyArray = db.findAll(clazz, "area_id", "" + (ndx++) + "," + batchCount);
        if (polyArray == null) {
            return results;
        }
        int pSize;
        while ((pSize = polyArray.size()) > 0) {
            // Applies the same box and antimeridian wrap as the SQL path, with a fixed 1-degree
            // half-size and no factor. Walking each batch backwards reverses the order of matches
            // within that batch.
            for (int i = pSize - 1; i >= 0; i--) {
                T area = polyArray.get(i);
                double slat = ((IFlyfrbAreaTable) area).getLat();
                double slng = ((IFlyfrbAreaTable) area).getLng();
                if (lng < -180 + ZUOBIAO_FUWEI) {
                    if (slat < lat + ZUOBIAO_FUWEI && slat > lat - ZUOBIAO_FUWEI
                            && (slng < lng + ZUOBIAO_FUWEI ||
                            slng > lng - ZUOBIAO_FUWEI + 360)) {
                        results.add(area);
                    }
                } else if (lng > 180 - ZUOBIAO_FUWEI) {
                    if (slat < lat + ZUOBIAO_FUWEI && slat > lat - ZUOBIAO_FUWEI
                            && (slng > lng - ZUOBIAO_FUWEI || slng < lng + ZUOBIAO_FUWEI - 360)) {
                        results.add(area);
                    }
                } else {
                    if (slat < lat + ZUOBIAO_FUWEI && slat > lat - ZUOBIAO_FUWEI
                            && slng < lng + ZUOBIAO_FUWEI && slng > lng - ZUOBIAO_FUWEI) {
                        results.add(area);
                    }
                }
            }
            polyArray.clear();
            polyArray = db.findAll(clazz, "area_id", "" + (ndx++) * batchCount + "," + batchCount);
        }
        return results;
    }

    /**
     * `checkTableExist` supplies the table name for the class, and the row count comes from
     * COUNT(*). Returns 0 when no database is open.
     */
    public int getTableCount(Class<?> clazz) {

        if (getDb() != null) {
            TableInfo tableInfo = getDb().checkTableExist(clazz);
            String sql = "SELECT COUNT(*) AS c FROM " + tableInfo.getTableName();
            return getDb().findDbModelBySQL(sql).getInt("c");
        } else {
            return 0;
        }
    }
}
