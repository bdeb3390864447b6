/*
 * Reads the received bytes through the inherited get, from one shared instance.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * Data that the onboard SDK device sent to the mobile device through the flight controller.
 */
public class DataFlycGetPushBoardRecv extends DataBase {

    private static final DataFlycGetPushBoardRecv INSTANCE = new DataFlycGetPushBoardRecv();

    public static DataFlycGetPushBoardRecv getInstance() {
        return INSTANCE;
    }

    /**
     * The fallback is a new empty array on every call, so the caller gets a length of 0 rather
     * than null.
     */
    public byte[] getRecvData() {
        return get("recvData", new byte[0]);
    }
}
