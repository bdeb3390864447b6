/*
 * Gives one shared instance through getInstance and declares no getters of its own, so any read
 * goes through the inherited DataBase members.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The waypoint mission's progress push; the aircraft sends it steadily while a mission flies.
 */
public class DataFlycGetPushWayPointMissionInfo extends DataBase {

    private static final DataFlycGetPushWayPointMissionInfo INSTANCE = new DataFlycGetPushWayPointMissionInfo();

    public static DataFlycGetPushWayPointMissionInfo getInstance() {
        return INSTANCE;
    }
}
