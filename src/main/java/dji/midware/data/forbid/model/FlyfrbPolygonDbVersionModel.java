/*
 * A plain record with public fields; nothing here parses or compares the version string.
 */
package dji.midware.data.forbid.model;

/**
 * The version row of a polygon database: its version ("01.00.00.01") and the time of its data.
 */
public class FlyfrbPolygonDbVersionModel {
    public int id;
    public String version;
    /** Milliseconds. */
    public long data_timestamp;
}
