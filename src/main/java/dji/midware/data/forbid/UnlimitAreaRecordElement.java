/*
 * A plain data holder with public fields and no behaviour; callers read and write every field
 * directly.
 */
package dji.midware.data.forbid;

/**
 * An unlock of a fly zone for an account, as kept in the zone database: the zone, the unlock's
 * window in milliseconds, the account and the flight controller it was made for.
 */
public class UnlimitAreaRecordElement {
    public int id;
    public int area_id;
    public long begin_at;
    public long end_at;
    public String user_id;
    public String sn;
}
