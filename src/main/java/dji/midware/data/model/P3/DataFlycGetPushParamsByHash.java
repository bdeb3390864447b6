/*
 * Looks up flight-controller parameter values through the inherited get, using the parameter's
 * name itself as the key.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The flight-controller parameters the aircraft reports, by parameter name.
 */
public class DataFlycGetPushParamsByHash extends DataBase {

    private static final DataFlycGetPushParamsByHash INSTANCE = new DataFlycGetPushParamsByHash();

    public static DataFlycGetPushParamsByHash getInstance() {
        return INSTANCE;
    }

    /**
     * The last value reported for a parameter, or null.
     */
    public Number getValue(String name) {
        // Passes null as the fallback, so check for null before unboxing; calling intValue() on a
        // null result throws NullPointerException.
        return get(name, null);
    }
}
