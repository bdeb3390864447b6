/*
 * Carries one reading of the thermal metering area as an immutable value: the mean, minimum and
 * maximum temperatures and the image points where the minimum and maximum occur, delivered to
 * listeners through Callback.
 */
package dji.common.camera;

import android.graphics.Point;

/**
 * The average, lowest and highest temperature of the metering area, with where the extremes are.
 */
public class ThermalAreaTemperatureAggregations {

    public interface Callback {
        void onUpdate(ThermalAreaTemperatureAggregations aggregations);
    }

    private final float averageAreaTemperature;
    private final float minAreaTemperature;
    private final Point minTemperaturePoint;
    private final float maxAreaTemperature;
    private final Point maxTemperaturePoint;

    /**
     * Stores the arguments as given, with no check that min ≤ average ≤ max; the two Point objects
     * are kept by reference, and android.graphics.Point is mutable, so changing a passed Point
     * afterwards changes what the getters return.
     */
    public ThermalAreaTemperatureAggregations(float averageAreaTemperature, float minAreaTemperature, Point minTemperaturePoint,
                                              float maxAreaTemperature, Point maxTemperaturePoint) {
        this.averageAreaTemperature = averageAreaTemperature;
        this.minAreaTemperature = minAreaTemperature;
        this.minTemperaturePoint = minTemperaturePoint;
        this.maxAreaTemperature = maxAreaTemperature;
        this.maxTemperaturePoint = maxTemperaturePoint;
    }

    public float getAverageAreaTemperature() {
        return averageAreaTemperature;
    }

    public float getMinAreaTemperature() {
        return minAreaTemperature;
    }

    public Point getMinTemperaturePoint() {
        return minTemperaturePoint;
    }

    public float getMaxAreaTemperature() {
        return maxAreaTemperature;
    }

    public Point getMaxTemperaturePoint() {
        return maxTemperaturePoint;
    }
}
