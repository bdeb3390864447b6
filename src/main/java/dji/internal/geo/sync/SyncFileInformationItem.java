/*
 * Describes one zone file offered by the sync server; url, filename and uuid come from the answer,
 * and localPath is set after unpacking.
 */
package dji.internal.geo.sync;

/**
 * A zone data file that the sync server offers: where to download it, its name and its uuid.
 * localPath is where FlyZoneUtil.decompressFiles unpacked it.
 */
public class SyncFileInformationItem {
    public String url;
    public String filename;
    public String uuid;
    /**
     * Marked transient, so serializers that honour the modifier, as Java serialization and Gson
     * do, neither read it nor write it.
     */
    public transient String localPath;

    public SyncFileInformationItem(String url, String filename) {
        this.url = url;
        this.filename = filename;
    }
}
