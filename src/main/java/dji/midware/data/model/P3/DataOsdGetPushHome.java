/*
 * Exposes the aircraft's home push through one shared instance, each getter reading one field
 * through DataBase.get with a zero or false fallback. The orientation mode comes back as IOC_MODE,
 * whose find maps the aircraft's integer code to a constant.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The aircraft's home push: home point, go-home height, orientation mode, limits, compass
 * calibration and simulation mode.
 */
public class DataOsdGetPushHome extends DataBase {

    private static final DataOsdGetPushHome INSTANCE = new DataOsdGetPushHome();

    public static DataOsdGetPushHome getInstance() {
        return INSTANCE;
    }

    /** Degrees. */
    public double getLatitude() {
        return get("latitude", 0.0d);
    }

    public double getLongitude() {
        return get("longitude", 0.0d);
    }

    public boolean isHomeRecord() {
        return get("homeRecord", false);
    }

    /** Metres. */
    public int getGoHomeHeight() {
        return get("goHomeHeight", 0);
    }

    public boolean isIOCEnabled() {
        return get("iocEnabled", false);
    }

    public IOC_MODE getIOCMode() {
        // The fallback CourseLock is coded 1; IOC_MODE has no constant for 0, so find(0) gives
        // OTHER.
        return get("iocMode", IOC_MODE.CourseLock);
    }

    public boolean isMultipleModeOpen() {
        return get("multipleModeOpen", false);
    }

    public boolean isReatchLimitDistance() {
        return get("reatchLimitDistance", false);
    }

    public boolean isReatchLimitHeight() {
        return get("reatchLimitHeight", false);
    }

    public boolean isCompassCeleing() {
        return get("compassCeleing", false);
    }

    /** The calibration step while calibrating: 0 horizontal, 1 vertical, 2 successful, 3 failed. */
    public int getCompassCeleStatus() {
        // The fallback 0 is also the first calibration step, so read it together with
        // isCompassCeleing.
        return get("compassCeleStatus", 0);
    }

    public boolean isFlycInSimulationMode() {
        return get("flycInSimulationMode", false);
    }

    /**
     * find scans the constants in declaration order: find(2) gives HomeLock, while an unlisted
     * code such as 4 gives OTHER.
     */
    public enum IOC_MODE {
        CourseLock(1),
        HomeLock(2),
        HotspotSurround(3),
        OTHER(100);

        private final int data;

        IOC_MODE(int data) {
            this.data = data;
        }

        public int value() {
            return data;
        }

        public static IOC_MODE find(int value) {
            for (IOC_MODE mode : values()) {
                if (mode.data == value) {
                    return mode;
                }
            }
            return OTHER;
        }
    }
}
