/*
 * A plain data holder with no behaviour; every field starts as null or 0.
 */
package dji.pilot.flyunlimit.jsonbean;

/**
 * An unlocked zone as the app shows it.
 */
public class UnlockDetailShowItem {
    public int area_id;
    public String name;
    public String begin_at;
    public String end_at;
}
