/*
 * Holds the sync server's answer; the status says which of the two file entries is meaningful.
 */
package dji.internal.geo.sync;

/**
 * The sync server's answer: status 0 none, 1 the AirMap file, 2 the DJI file, 3 both are newer.
 */
public class SyncApiResult {
    public int status;
    public SyncFileInformationItem airmap;
    public SyncFileInformationItem dji;
}
