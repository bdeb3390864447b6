/*
 * Holds one zone as public columns and reads the polygon sub-areas from JSON only when asked.
 * getFlyfrbPolygonItems parses sub_areas once with a shared Gson and caches the list in a
 * transient field, so the cache is never serialised by Gson. setFlyfrbPolygonItems writes the JSON
 * back and drops the cache, so the next read parses again. AreaShape maps the shape code to an
 * enum constant, with UNKNOWN for unmatched codes.
 */
package dji.midware.data.forbid.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One fly zone of the no-fly-zone data: a table row of the zone database and an element of the
 * server's release_limits. A polygon zone keeps its sub-areas as JSON in sub_areas.
 */
public class FlyForbidElement {
    public int id;
    public int area_id;
    public double lat;
    public double lng;
    /** Metres. */
    public int radius;
    /** A FlyZoneGEOCategory value. */
    public int level;
    /** A FlyZoneReason value. */
    public int type;
    /** An AreaShape value. */
    public int shape;
    public String name;
    /** Milliseconds; 0 when the zone always applies. */
    public long begin_at;
    public long end_at;
    /** JSON of the FlyfrbPolygonItem list of a polygon zone; null or empty otherwise. */
    public String sub_areas;

    private static final Gson GSON = new Gson();

    /**
     * null means not parsed yet; once set, the list is returned as is until setFlyfrbPolygonItems
     * resets it.
     */
    private transient List<FlyfrbPolygonItem> polygonItems;

    /**
     * The sub-areas of a polygon zone; empty for others, never null.
     */
    public List<FlyfrbPolygonItem> getFlyfrbPolygonItems() {
        // Parsing happens only once, so assigning sub_areas directly afterwards does not refresh
        // this cache; only setFlyfrbPolygonItems does.
        if (polygonItems == null) {
            List<FlyfrbPolygonItem> items = null;
            if (sub_areas != null && !sub_areas.isEmpty()) {
                items = GSON.fromJson(sub_areas, new TypeToken<List<FlyfrbPolygonItem>>() {
                }.getType());
            }
            // Empty or null sub_areas, and a parse that yields null, all become a new empty list,
            // which is cached too; malformed JSON throws from Gson and leaves the cache null.
            polygonItems = items == null ? new ArrayList<FlyfrbPolygonItem>() : items;
        }
        return polygonItems;
    }

    /**
     * Sets the sub-areas of a polygon zone, kept as JSON in sub_areas.
     */
    public void setFlyfrbPolygonItems(List<FlyfrbPolygonItem> items) {
        // A null list sets sub_areas to null. The cache is cleared rather than set to items, so
        // the next read returns a freshly parsed list, not the caller's.
        sub_areas = items == null ? null : GSON.toJson(items);
        polygonItems = null;
    }

    public enum AreaShape {
        CIRCLE(0),
        SINGLE_POLYGON(1),
        MULTI_POLYGON(2),
        UNKNOWN(255);

        private final int value;

        AreaShape(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Linear search over the four constants; any other code, e.g. 7, gives UNKNOWN, never
         * null.
         */
        public static AreaShape find(int value) {
            for (AreaShape item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return UNKNOWN;
        }
    }
}
