/*
 * Holds one sub-area in public fields that Gson fills, and turns its raw coordinate pairs into
 * DjiLatLng points.
 */
package dji.midware.data.forbid.model;

import java.util.ArrayList;
import java.util.List;

import dji.gs.models.DjiLatLng;

/**
 * One sub-area of a polygon zone: a polygon, or a circle around its first point, with its own
 * height limit.
 */
public class FlyfrbPolygonItem {
    public SubAreaShape type;
    /** Metres. */
    public int height;
    /** Metres, for a circle. */
    public int radius;
    /** The points as [latitude, longitude] pairs. */
    public double[][] points;

    /**
     * Builds a new list on every call, with null points giving an empty list; element 0 of a pair
     * is the latitude and element 1 the longitude, so [22.5, 113.9] becomes DjiLatLng(22.5,
     * 113.9), and a pair with fewer than two values throws.
     */
    public List<DjiLatLng> getConvertedPoints() {
        List<DjiLatLng> result = new ArrayList<>();
        if (points != null) {
            for (double[] point : points) {
                result.add(new DjiLatLng(point[0], point[1]));
            }
        }
        return result;
    }

    public enum SubAreaShape {
        SUB_POLYGON,
        CIRCLE
    }
}
