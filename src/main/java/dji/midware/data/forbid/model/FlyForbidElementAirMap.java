/*
 * A plain record with public fields only; unlike FlyForbidElement it has no sub_areas column, so
 * it cannot carry polygon sub-areas.
 */
package dji.midware.data.forbid.model;

/**
 * One fly zone of the GEO (AirMap) data: a table row of the zone database and an element of the
 * server's release_limits. The fields mean what FlyForbidElement's do.
 */
public class FlyForbidElementAirMap {
    public int id;
    public int area_id;
    public double lat;
    public double lng;
    public int radius;
    public int level;
    public int type;
    public int shape;
    public String name;
    public long begin_at;
    public long end_at;
}
