/*
 * Base for mission commands: it stores the aircraft's result code in one field, which setErrorCode
 * writes and getErrorCode, from ErrorCodeProvider, reads.
 */
package dji.midware.data.model.P3;

import dji.internal.state.ErrorCodeProvider;
import dji.midware.data.manager.P3.DataBase;

/**
 * The base of the flight controller's mission commands: the aircraft answers each with a result
 * code, 0 when it took the command (the codes of DJIMissionError otherwise).
 */
public abstract class DataFlycMissionCommand extends DataBase implements ErrorCodeProvider {

    /**
     * Volatile, so an answer written on another thread is visible to readers. Before any answer it
     * holds Java's default 0, the same value as an accepted command.
     */
    private volatile int errorCode;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /** Set by the aircraft when it answers. */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
