/*
 * Reads the remote controller's battery push from one shared instance: the remaining energy and
 * the remaining percentage, both with fallback 0.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The charge left in the remote controller's battery.
 */
public class DataRcGetPushBatteryInfo extends DataBase {

    private static final DataRcGetPushBatteryInfo INSTANCE = new DataRcGetPushBatteryInfo();

    public static DataRcGetPushBatteryInfo getInstance() {
        return INSTANCE;
    }

    public int getRemainEnergy() {
        return get("remainEnergy", 0);
    }

    public int getRemainPercent() {
        return get("remainPercent", 0);
    }
}
