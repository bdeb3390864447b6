/*
 * Adds the attitude-mode diagnostic while the common push, coming from the watched component,
 * reports one of the four attitude flight-controller states.
 */
package dji.internal.diagnostics;

import java.util.Set;

import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * Flight: the aircraft flies in attitude mode, without holding its position.
 */
public class FlightDiagnosticsHandler extends DiagnosticsBaseHandler {

    public static final int ATTI_MODE = 1001;

    public FlightDiagnosticsHandler(DiagnosisUpdateListener listener) {
        super(listener);
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        if (!isFromWatched(osd)) {
            return false;
        }
        // The four Atti states fall through to one diagnostic. Every other state adds nothing, so
        // the stored diagnostic is cleared once the aircraft leaves attitude mode.
        switch (osd.getFlycState()) {
            case Atti:
            case Atti_CL:
            case Atti_Hover:
            case Atti_Limited:
                found.add(diagnosis(ATTI_MODE, "The aircraft is in attitude mode and does not hold its position",
                        "Fly with care; wait for a GPS or vision position"));
                break;
            // Still returns true, so an empty set replaces any earlier diagnostic.
            default:
                break;
        }
        return true;
    }
}
