/*
 * Adds the internal communication diagnostic while the common push, coming from the watched
 * component, reports a communication error.
 */
package dji.internal.diagnostics;

import java.util.Set;

import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * Communication: the flight controller lost contact with another module of the aircraft.
 */
public class CommunicationDiagnosticsHandler extends DiagnosticsBaseHandler {

    public static final int COMMUNICATION_ERROR = 2001;

    public CommunicationDiagnosticsHandler(DiagnosisUpdateListener listener) {
        super(listener);
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        if (!isFromWatched(osd)) {
            return false;
        }
        if (osd.getCommunicationError()) {
            found.add(diagnosis(COMMUNICATION_ERROR, "Internal communication error", "Land and restart the aircraft"));
        }
        // True even when nothing was added, so refresh stores the empty set and the diagnostic
        // shown before is cleared once the error stops.
        return true;
    }
}
