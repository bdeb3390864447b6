/*
 * Adds the compass diagnostic while the common push, coming from the watched component, reports a
 * compass error.
 */
package dji.internal.diagnostics;

import java.util.Set;

import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * Compass: a compass error, as from magnetic interference.
 */
public class CompassDiagnosticsHandler extends DiagnosticsBaseHandler {

    public static final int COMPASS_ERROR = 1601;

    public CompassDiagnosticsHandler(DiagnosisUpdateListener listener) {
        super(listener);
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        if (!isFromWatched(osd)) {
            // Returning false leaves the last stored diagnostics in place rather than clearing
            // them.
            return false;
        }
        if (osd.getCompassError()) {
            found.add(diagnosis(COMPASS_ERROR, "Compass error", "Move away from metal and calibrate the compass"));
        }
        return true;
    }
}
