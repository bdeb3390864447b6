/*
 * Builds a single database manager bound to the SDK context, and opens its FinalDb only when first
 * asked. getInstance creates the manager on its first call. getDb opens the database on its first
 * call under the lock inherited from FlyfrbBaseDbManager, so later calls return the same handle
 * without locking.
 */
package dji.midware.data.forbid.db;

import android.content.Context;

import dji.sdk.sdkmanager.DJISDKManager;
import dji.thirdparty.afinal.FinalDb;

/**
 * Singleton over the no-fly-zone database (the AirMap and DJI zones), opened with the SDK's
 * context on first use.
 */
public class FlyforbidDbManager extends FlyfrbBaseDbManager {
    public static final String DB_NAME = "flysafe_areas_sdk.db";
    private static final int DB_VERSION = 1;
    private static final String NFZ_DB_ALIAS = "DJIFlyforbidDBAlias";
    private static FlyforbidDbManager instance;

    private FlyforbidDbManager(Context context) {
        super(context);
    }

    /**
     * synchronized so that two first callers cannot build two managers; the context is read from
     * DJISDKManager only at that first call and kept from then on.
     */
    public static synchronized FlyforbidDbManager getInstance() {
        if (instance == null) {
            instance = new FlyforbidDbManager(DJISDKManager.getInstance().getContext());
        }
        return instance;
    }

    @Override
    public String getDbAcAlias() {
        return NFZ_DB_ALIAS;
    }

    @Override
    public FinalDb getDb() {
        // The outer null check skips the lock once the database is open; the inner one, under the
        // lock, stops two threads that both saw null from each opening it.
        if (mFlyfrbDb == null) {
            lock.lock();
            try {
                if (mFlyfrbDb == null) {
                    mFlyfrbDb = FinalDb.create(mContext, null, DB_NAME, false, DB_VERSION, null);
                }
            } finally {
                lock.unlock();
            }
        }
        return mFlyfrbDb;
    }
}
