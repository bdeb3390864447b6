/*
 * Receives auto-calibration status pushes on an EventBus background thread and passes each one
 * unchanged to the inherited updateCalibration.
 */
package dji.sdk.gimbal;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dji.midware.data.model.P3.DataGimbalGetPushAutoCalibrationStatus;

/**
 * The gimbal of the Phantom 4 products and the folding drone.
 */
public class P4Gimbal extends AircraftGimbal {

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataGimbalGetPushAutoCalibrationStatus status) {
        updateCalibration(status);
    }
}
