/*
 * Looks the name up in the DataFlycGetPushParamsByHash push singleton and wraps the number in a
 * new ParamInfo on every call, so callers never share an instance.
 */
package dji.midware.data.manager.P3;

import dji.midware.data.model.P3.DataFlycGetPushParamsByHash;
import dji.midware.data.params.P3.ParamInfo;

/**
 * Answers the flight-controller parameters that the aircraft reports.
 */
public class ParamInfoManager {

    /**
     * The parameter of that name, or null while the aircraft has not reported it.
     */
    public static ParamInfo read(String name) {
        Number value = DataFlycGetPushParamsByHash.getInstance().getValue(name);
        return value == null ? null : new ParamInfo(name, value);
    }
}
