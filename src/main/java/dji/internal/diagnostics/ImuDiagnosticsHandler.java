/*
 * Shows the IMU-heating diagnostic while the common push from the watched component reports the
 * IMU not yet preheated. It also answers LinkDiagnosticsHandler through isShowingDiagnosis, which
 * reads the push afresh instead of relying on the stored set.
 */
package dji.internal.diagnostics;

import java.util.HashSet;
import java.util.Set;

import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * IMU: the IMU is still heating up.
 */
public class ImuDiagnosticsHandler extends DiagnosticsBaseHandler {

    public static final int IMU_HEATING = 1301;

    public ImuDiagnosticsHandler(DiagnosisUpdateListener listener) {
        super(listener);
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        if (!isFromWatched(osd)) {
            return false;
        }
        // Shown for as long as isImuPreheatd is false, and cleared on the first push that reports
        // it true.
        if (!osd.isImuPreheatd()) {
            found.add(diagnosis(IMU_HEATING, "The IMU is heating up", "Wait until it is warm before taking off"));
        }
        return true;
    }

    /**
     * True while the pushes show an IMU fault, as while the aircraft starts up; read afresh, so
     * that it does not hang on the order in which the handlers hear a push.
     */
    public boolean isShowingDiagnosis() {
        // A scratch set, so this check never changes the stored diagnostics or calls the listener.
        Set<DJIDiagnostics> found = new HashSet<DJIDiagnostics>();
        // Short-circuits: a push not from the watched component gives false, which counts as no
        // IMU fault.
        return diagnose(found) && !found.isEmpty();
    }
}
