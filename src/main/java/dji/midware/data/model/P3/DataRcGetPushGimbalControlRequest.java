/*
 * Reads a slave's request for gimbal control from one shared instance: the requester's numeric id
 * and its name.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * A slave controller asking this master for gimbal control.
 */
public class DataRcGetPushGimbalControlRequest extends DataBase {

    private static final DataRcGetPushGimbalControlRequest INSTANCE = new DataRcGetPushGimbalControlRequest();

    public static DataRcGetPushGimbalControlRequest getInstance() {
        return INSTANCE;
    }

    public int getRequesterId() {
        return get("requesterId", 0);
    }

    public String getRequesterName() {
        // The fallback handed to get is an empty string, not null.
        return get("requesterName", "");
    }
}
