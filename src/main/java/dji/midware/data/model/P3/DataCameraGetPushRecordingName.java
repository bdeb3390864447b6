/*
 * A push singleton whose getters read the last stored file's type, index, size and time from the
 * sender selected last, answering 0 until a push arrives.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The push of a file that the camera has just stored.
 */
public class DataCameraGetPushRecordingName extends DataBase {

    private static final DataCameraGetPushRecordingName INSTANCE = new DataCameraGetPushRecordingName();

    public static DataCameraGetPushRecordingName getInstance() {
        return INSTANCE;
    }

    public int getFileType() {
        return get("fileType", 0);
    }

    public int getIndex() {
        return get("index", 0);
    }

    /**
     * The 0L default makes the value a Long, so the push must store a Long under this name.
     */
    public long getSize() {
        return get("size", 0L);
    }

    public int getTime() {
        return get("time", 0);
    }
}
