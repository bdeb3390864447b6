/*
 * Adds the downward-sensor diagnostic while the common push from the watched component reports its
 * wave error.
 */
package dji.internal.diagnostics;

import java.util.Set;

import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * Vision: a fault of the downward (ultrasonic) positioning sensor.
 */
public class VisionDiagnosticsHandler extends DiagnosticsBaseHandler {

    public static final int ULTRASONIC_ERROR = 1801;

    public VisionDiagnosticsHandler(DiagnosisUpdateListener listener) {
        super(listener);
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        if (!isFromWatched(osd)) {
            return false;
        }
        if (osd.getWaveError()) {
            // Cleared again on the first push from the watched component that no longer reports
            // the error.
            found.add(diagnosis(ULTRASONIC_ERROR, "Downward positioning sensor error", "Clean the sensors and restart the aircraft"));
        }
        return true;
    }
}
