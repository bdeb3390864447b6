/*
 * Allows a zone database rewrite only while FlyforbidController reports that it is not busy.
 */
package dji.internal.logics;

import dji.pilot.flyforbid.FlyforbidController;

/**
 * Says when the zone database may be rewritten: not while an update holds the fly-zone databases.
 */
public class DatabaseAvailabilityCentralController {
    private static final DatabaseAvailabilityCentralController INSTANCE = new DatabaseAvailabilityCentralController();

    public static DatabaseAvailabilityCentralController getInstance() {
        return INSTANCE;
    }

    public boolean isReadyToRefreshAirmapDatabase() {
        // Read at the time of the call, so the answer can change right after it returns.
        return !FlyforbidController.getInstance().isBusy();
    }
}
