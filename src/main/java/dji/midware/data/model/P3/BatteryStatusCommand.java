/*
 * A singleton command whose one flag starts true. setNormal returns the instance for chaining,
 * e.g. getInstance().setNormal(false).send(), and send passes no callback, so a failure or timeout
 * is never reported.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * Tells the aircraft whether the mobile device finds its battery normal.
 */
public class BatteryStatusCommand extends DataBase {

    private static final BatteryStatusCommand INSTANCE = new BatteryStatusCommand();

    private volatile boolean normal = true;

    public static BatteryStatusCommand getInstance() {
        return INSTANCE;
    }

    public BatteryStatusCommand setNormal(boolean normal) {
        this.normal = normal;
        return this;
    }

    public boolean isNormal() {
        return normal;
    }

    /**
     * Sends the status, without waiting for an answer.
     */
    public void send() {
        start(null);
    }
}
