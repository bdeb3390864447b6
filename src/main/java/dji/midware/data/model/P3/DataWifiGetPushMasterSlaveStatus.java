/*
 * Reads the Wi-Fi module's master-slave push from one shared instance: the ids, the code, the
 * connection state, the frequencies, the signal strength and the role. The plain fields come
 * straight from DataBase.get, while the role is read as an integer and mapped through
 * StatusMode.find, so an unknown integer becomes OTHER rather than failing.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * What the remote controller's Wi-Fi module reports of its master-slave link.
 */
public class DataWifiGetPushMasterSlaveStatus extends DataBase {

    /**
     * Uses the same codes as DataRcSetMaster.MODE but is a separate type, so converting between
     * the two goes through the integer code.
     */
    public enum StatusMode {
        Normal(0), Master(1), Slave(2), OTHER(255);

        private final int value;

        StatusMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static StatusMode find(int value) {
            for (StatusMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return OTHER;
        }
    }

    private static final DataWifiGetPushMasterSlaveStatus INSTANCE = new DataWifiGetPushMasterSlaveStatus();

    public static DataWifiGetPushMasterSlaveStatus getInstance() {
        return INSTANCE;
    }

    public String getMasterId() {
        return get("masterId", "");
    }

    public String getSlaveId() {
        return get("slaveId", "");
    }

    public String getAuthCode() {
        return get("authCode", "");
    }

    /** "on" while the slave is connected to its master, "off" otherwise. */
    public String getConnectState() {
        return get("connectState", "off");
    }

    public int getFreqPoint() {
        return get("freqPoint", 0);
    }

    public int getSendFreq() {
        return get("sendFreq", 0);
    }

    public int getRecvFreq() {
        return get("recvFreq", 0);
    }

    public int getRssi() {
        return get("rssi", 0);
    }

    public StatusMode getStatusMode() {
        // A pushed 2 gives Slave and a pushed 7 gives OTHER; the fallback passed is Normal's code
        // 0, so with no value the role reads as Normal.
        return StatusMode.find(get("statusMode", StatusMode.Normal.getValue()));
    }
}
