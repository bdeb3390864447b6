/*
 * Holds the aircraft's name on one shared instance: setName stores a reply, and getName returns
 * the most recent one.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * Reads the aircraft's name: the reply keeps the last name received.
 */
public class DataFlycGetPlaneName extends DataBase {

    private static final DataFlycGetPlaneName INSTANCE = new DataFlycGetPlaneName();

    /**
     * Volatile, so a name written on one thread is seen by readers on another; it stays null until
     * setName first runs.
     */
    private volatile String name;

    public static DataFlycGetPlaneName getInstance() {
        return INSTANCE;
    }

    public String getName() {
        return name;
    }

    /** The reply, filled by the product. */
    public void setName(String name) {
        this.name = name;
    }
}
