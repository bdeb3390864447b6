/*
 * Adds the flight-sensor diagnostic while the common push from the watched component reports a
 * sensor error.
 */
package dji.internal.diagnostics;

import java.util.Set;

import dji.midware.data.model.P3.DataOsdGetPushCommon;
import dji.sdk.base.DJIDiagnostics;

/**
 * Sensors: a fault of the flight sensors (accelerometer, gyroscope).
 */
public class SensorDiagnosticsHandler extends DiagnosticsBaseHandler {

    public static final int SENSOR_ERROR = 1901;

    public SensorDiagnosticsHandler(DiagnosisUpdateListener listener) {
        super(listener);
    }

    @Override
    protected boolean diagnose(Set<DJIDiagnostics> found) {
        DataOsdGetPushCommon osd = DataOsdGetPushCommon.getInstance();
        if (!isFromWatched(osd)) {
            return false;
        }
        if (osd.getSensorError()) {
            // Cleared again on the first push from the watched component that no longer reports
            // the error.
            found.add(diagnosis(SENSOR_ERROR, "Flight sensor error", "Land and calibrate the IMU"));
        }
        return true;
    }
}
