/*
 * Zone entry data; it counts as valid only with status 0 and a non-null url, and isValidRecord
 * treats null as invalid.
 */
package dji.pilot.flyforbid.zone;

public class ZoneRecord {
    public String description;
    public boolean enabled;
    public int status;
    public long timestamp;
    public String title;
    public String url;
    public String zoneId;

    public boolean isValid() {
        return this.status == 0 && this.url != null;
    }

    public static boolean isValidRecord(ZoneRecord record) {
        return record != null && record.isValid();
    }
}
