/*
 * A plain holder whose fields are public and use the server's snake_case names.
 * DJIFlyUnlimitManager builds one for each unlock or licence.
 */
package dji.pilot.flyunlimit.jsonbean;

/**
 * An unlocked zone: the zone, the unlock's window ("yyyy-MM-dd HH:mm:ss"), the zone's name and
 * category, the flight controller it was unlocked for and the account.
 */
public class SDKUnlockListItem {
    public int area_id;
    public String begin_at;
    public String end_at;
    public String name;
    public String flycsn;
    public String user_id;
    /** A FlyZoneGEOCategory value. */
    public int level;

    /**
     * level is not a constructor argument. It stays 0 until set, as newItem does from the local
     * zone data.
     */
    public SDKUnlockListItem(int area_id, String begin_at, String end_at, String name, String flycsn, String user_id) {
        this.area_id = area_id;
        this.begin_at = begin_at;
        this.end_at = end_at;
        this.name = name;
        this.flycsn = flycsn;
        this.user_id = user_id;
    }
}
