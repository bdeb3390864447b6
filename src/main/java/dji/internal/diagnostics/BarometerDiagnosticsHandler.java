/*
 * Adds the barometer diagnostic whenever the flight controller's common push, coming from the
 * watched component, reports a barometer error. When the push is not from that component yet,
 * diagnose returns false, so the diagnostics shown before stay as they were.
 */
package dji.internal.diagnostics;

import java.util.Set;

import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * Barometer: a barometer fault.
 */
public class BarometerDiagnosticsHandler extends DiagnosticsBaseHandler {

    /**
     * The code carried by the diagnostic, together with the handler's index.
     */
    public static final int BAROMETER_ERROR = 1701;

    public BarometerDiagnosticsHandler(DiagnosisUpdateListener listener) {
        super(listener);
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        if (!isFromWatched(osd)) {
            return false;
        }
        if (osd.getBarometerError()) {
            found.add(diagnosis(BAROMETER_ERROR, "Barometer error", "Land and restart the aircraft"));
        }
        return true;
    }
}
