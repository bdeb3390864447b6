/*
 * Holds one shared instance of the gimbal user-parameter push, reached through getInstance; it
 * declares no accessors beyond those DataBase gives.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The user parameters of a gimbal (its per-axis settings), per sender (gimbal).
 */
public class DataGimbalGetPushUserParams extends DataBase {

    private static final DataGimbalGetPushUserParams INSTANCE = new DataGimbalGetPushUserParams();

    public static DataGimbalGetPushUserParams getInstance() {
        return INSTANCE;
    }
}
