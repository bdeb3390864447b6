/*
 * A process-wide singleton that holds one update flag. An updater claims the flag with
 * canReplaceDatabase and must release it with markUpdateFinished; until then isBusy and
 * isUpdateInProgress both report true. refresh only writes preferences: the version from
 * DbVersionProvider as the current database version, and a flag saying the database was loaded.
 */
package dji.pilot.flyforbid;

import android.content.Context;

import dji.midware.util.PrefsUtil;
import dji.nfz.DbVersionProvider;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Guards the app's copy of the fly-zone (1860) database while an update replaces it: the
 * licence jobs are refused as busy meanwhile.
 */
public class FlyforbidController {

    private static final FlyforbidController INSTANCE = new FlyforbidController();

    private volatile boolean updateInProgress;

    public static FlyforbidController getInstance() {
        return INSTANCE;
    }

    /**
     * Puts the database in place before it is opened. The app ships no copy of it, so an empty
     * one is made on opening; notes its version as deployed.
     */
    public void refresh() {
        Context context = DJISDKManager.getInstance().getContext();
        PrefsUtil.putString(context, "key_cur_1860_database_version", DbVersionProvider.getDbVersion());
        PrefsUtil.put(context, "key_have_loaded_1860_db", true);
    }

    public boolean isUpdateInProgress() {
        return updateInProgress;
    }

    /**
     * Claims the database for an update; false when another update holds it.
     */
    public synchronized boolean canReplaceDatabase() {
        // The check and the set happen under one lock, so when two callers claim at once only one
        // of them gets true.
        if (updateInProgress) {
            return false;
        }
        updateInProgress = true;
        return true;
    }

    public void markUpdateFinished() {
        updateInProgress = false;
    }

    public boolean isBusy() {
        return updateInProgress;
    }
}
