/*
 * Reads the flight controller's battery report through the inherited get of DataBase, from the one
 * instance that getInstance returns. Each getter reads one key and returns a raw int with 0 as its
 * fallback. Percentages, seconds and metres come back unconverted. The class does no arithmetic
 * between them, so comparisons such as battery left against battery needed to go home are left to
 * the caller.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The flight controller's battery push: what the battery left allows, the smart return-to-home
 * request, and the battery's fault status.
 */
public class DataFlycGetPushSmartBattery extends DataBase {

    private static final DataFlycGetPushSmartBattery INSTANCE = new DataFlycGetPushSmartBattery();

    public static DataFlycGetPushSmartBattery getInstance() {
        return INSTANCE;
    }

    /** Percent of battery left. */
    public int getBattery() {
        return get("battery", 0);
    }

    /** Seconds of flight left. */
    public int getUsefulTime() {
        return get("usefulTime", 0);
    }

    /** Seconds needed to go home. */
    public int getGoHomeTime() {
        return get("goHomeTime", 0);
    }

    /** Seconds needed to land from the current height. */
    public int getLandTime() {
        return get("landTime", 0);
    }

    /** Percent of battery needed to go home. */
    public int getGoHomeBattery() {
        return get("goHomeBattery", 0);
    }

    /** Percent of battery needed to land. */
    public int getLandBattery() {
        return get("landBattery", 0);
    }

    /** Metres the aircraft can fly out and still come home. */
    public int getSafeFlyRadius() {
        return get("safeFlyRadius", 0);
    }

    /** The smart return-to-home state code (see SmartRTHState). */
    public int getGoHomeStatus() {
        // Kept as a raw int code; nothing in this class maps it to a constant.
        return get("goHomeStatus", 0);
    }

    /** Seconds before the smart return-to-home starts. */
    public int getGoHomeCountDown() {
        return get("goHomeCountDown", 0);
    }

    /** The battery's fault bits; 0 while the battery is normal. */
    public int getErrorStatus() {
        // The fallback of 0 equals the normal value, so a value never read shows as no fault.
        return get("errorStatus", 0);
    }
}
