/*
 * Shows the signal-lost diagnostic while the common push reports the out-of-control go-home flight
 * action, unless the given IMU handler reports an IMU diagnostic on the same push. Both handlers
 * read the same shared push model, so the check does not hang on which handler heard the push
 * first.
 */
package dji.internal.diagnostics;

import java.util.Set;

import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * Link: the remote controller signal is lost and the aircraft flies home on its own. While the IMU
 * is still starting up the link state is not yet meaningful, so nothing shows here then.
 */
public class LinkDiagnosticsHandler extends DiagnosticsBaseHandler {

    public static final int RC_SIGNAL_LOST = 1401;

    /**
     * Asked on every diagnose; it may be null.
     */
    private final ImuDiagnosticsHandler imuHandler;

    public LinkDiagnosticsHandler(ImuDiagnosticsHandler imuHandler, DiagnosisUpdateListener listener) {
        super(listener);
        this.imuHandler = imuHandler;
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        if (!isFromWatched(osd)) {
            return false;
        }
        if (osd.getFlightAction() == DataOsdGetPushCommon.FLIGHT_ACTION.OUTOF_CONTROL_GOHOME
                && imuHandler != null && !imuHandler.isShowingDiagnosis()) {
            // All three conditions must hold; with a null imuHandler this diagnostic is never
            // added.
            found.add(diagnosis(RC_SIGNAL_LOST, "Remote controller signal lost: the aircraft is returning home",
                    "Move closer to the aircraft and point the antennas at it"));
        }
        return true;
    }
}
