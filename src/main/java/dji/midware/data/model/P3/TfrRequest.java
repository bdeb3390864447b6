/*
 * Carries one message of the TFR transfer in plain fields, built by chained setters that each
 * return this and read back by getters. It keeps no shared instance, so each request and each
 * reply is its own object.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The polygon TFR data transfer to the aircraft. Type 0 asks the uuid of the data it holds; type 1
 * sends segment seq of data of totalLength bytes, and the reply's seq is the segment it expects
 * next (status 1: start again); type 2 ends the transfer (status 0: the data is complete).
 */
public class TfrRequest extends DataBase {
    /**
     * Fields start at 0 or null until set, so an unset request reports type 0 and status 0.
     */
    private int type;
    private int totalLength;
    /**
     * Kept as a short that getSeq widens to int; a value above 32767 wraps when cast for setSeq,
     * e.g. (short) 40000 is -25536, and getSeq returns that negative number.
     */
    private short seq;
    private byte[] data;
    private String uuid;
    private int status;

    public TfrRequest setType(int type) {
        this.type = type;
        return this;
    }

    public TfrRequest setTotalLength(int totalLength) {
        this.totalLength = totalLength;
        return this;
    }

    /** The segment sent, and in the reply the segment the aircraft expects next. */
    public TfrRequest setSeq(short seq) {
        this.seq = seq;
        return this;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later changes to that array show up in
     * getData.
     */
    public TfrRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    public TfrRequest setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public TfrRequest setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getSeq() {
        return seq;
    }

    public byte[] getData() {
        return data;
    }

    public String getUuid() {
        return uuid;
    }

    public int getStatus() {
        return status;
    }
}
