/*
 * Each auto-calibration status push, delivered by EventBus on a background thread, goes straight
 * to the inherited updateCalibration.
 */
package dji.sdk.gimbal;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dji.midware.data.model.P3.DataGimbalGetPushAutoCalibrationStatus;

/**
 * The Ronin gimbal.
 */
public class RoninGimbal extends AircraftGimbal {

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent3BackgroundThread(DataGimbalGetPushAutoCalibrationStatus status) {
        updateCalibration(status);
    }
}
