/*
 * Adds the motor diagnostic while the common push from the handler's component reports a motor
 * error. The index constructor lets one handler watch each component.
 */
package dji.internal.diagnostics;

import java.util.Set;

import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * Motors: a motor fault reported by the motors of its index.
 */
public class MotorDiagnosticsHandler extends DiagnosticsBaseHandler {

    public static final int MOTOR_ERROR = 1101;

    public MotorDiagnosticsHandler(DiagnosisUpdateListener listener) {
        super(listener);
    }

    /**
     * The index picks both the sender whose pushes count and the index stamped on the diagnostics.
     */
    public MotorDiagnosticsHandler(DiagnosisUpdateListener listener, int index) {
        super(listener, index);
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        if (!isFromWatched(osd)) {
            return false;
        }
        if (osd.getMotorError()) {
            found.add(diagnosis(MOTOR_ERROR, "Motor fault", "Land, stop the motors and check the propellers and motors"));
        }
        return true;
    }
}
