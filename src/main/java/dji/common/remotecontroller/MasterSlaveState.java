/*
 * A mutable holder with one setter per field. Unlike HardwareState, its fields are neither final
 * nor volatile and nothing is synchronized, so a write on one thread has no guarantee of being
 * seen on another. The object should be filled on one thread before it is handed to
 * Callback.onUpdate. Until they are set, the strings are null, the numbers are 0 and the mode is
 * UNKNOWN.
 */
package dji.common.remotecontroller;

import android.support.annotation.NonNull;

/**
 * The master-slave link of the remote controller, as its Wi-Fi module last reported.
 */
public class MasterSlaveState {

    public interface Callback {
        void onUpdate(@NonNull MasterSlaveState state);
    }

    private String masterId;
    private String slaveId;
    private String authorizationCode;
    private boolean isConnected;
    private int freqPoint;
    /**
     * Starts at UNKNOWN rather than null, so getRcMode returns null only after setRcMode(null).
     */
    private RCMode rcMode = RCMode.UNKNOWN;
    private int sendFreq;
    private int receiveFreq;
    /**
     * rssi, like freqPoint, sendFreq and receiveFreq, is stored as given, with no unit or range
     * applied.
     */
    private int rssi;

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public String getSlaveId() {
        return slaveId;
    }

    public void setSlaveId(String slaveId) {
        this.slaveId = slaveId;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setIsConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public int getFreqPoint() {
        return freqPoint;
    }

    public void setFreqPoint(int freqPoint) {
        this.freqPoint = freqPoint;
    }

    public RCMode getRcMode() {
        return rcMode;
    }

    public void setRcMode(RCMode rcMode) {
        this.rcMode = rcMode;
    }

    public int getSendFreq() {
        return sendFreq;
    }

    public void setSendFreq(int sendFreq) {
        this.sendFreq = sendFreq;
    }

    public int getReceiveFreq() {
        return receiveFreq;
    }

    public void setReceiveFreq(int receiveFreq) {
        this.receiveFreq = receiveFreq;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
