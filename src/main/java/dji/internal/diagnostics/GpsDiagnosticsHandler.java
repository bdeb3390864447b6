/*
 * Adds the weak-signal diagnostic when the common push from the handler's component shows the
 * aircraft flying with a low GPS level. The index constructor lets one handler watch each
 * component.
 */
package dji.internal.diagnostics;

import java.util.Set;

import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * GPS: the GPS signal of its index is weak while the aircraft flies.
 */
public class GpsDiagnosticsHandler extends DiagnosticsBaseHandler {

    public static final int WEAK_SIGNAL = 1501;

    public GpsDiagnosticsHandler(DiagnosisUpdateListener listener) {
        super(listener);
    }

    /**
     * Watches pushes from SenderIdUtil.getSenderId(index), and its diagnostics carry that index.
     */
    public GpsDiagnosticsHandler(DiagnosisUpdateListener listener, int index) {
        super(listener, index);
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        if (!isFromWatched(osd)) {
            return false;
        }
        // 2 is flying.
        if (osd.groundOrSky() == 2 && osd.getGpsLevel() < 2) {
            // Needs both conditions: levels 0 and 1 raise it in flight, while any level of 2 or
            // more, or any other groundOrSky value, gives an empty set.
            found.add(diagnosis(WEAK_SIGNAL, "GPS signal is weak", "Fly in the open, away from buildings"));
        }
        return true;
    }
}
