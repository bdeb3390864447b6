/*
 * Holds an immutable description of one part of a polygon fly zone, assembled by the nested
 * Builder and read through getters. A part is either a polygon, described by its vertex list, or a
 * cylinder, described by a centre and radius. The Builder does not enforce that only the fitting
 * fields are set, so each getter returns whatever was passed in, or null or 0 if nothing was.
 */
package dji.common.flightcontroller.flyzone;

import java.util.List;

import dji.common.model.LocationCoordinate2D;

/**
 * One part of a polygon fly zone: a polygon or a cylinder, with its own height limit.
 */
public class SubFlyZoneInformation {
    private final int subAreaID;
    private final SubFlyZoneShape shape;
    private final List<LocationCoordinate2D> polygonPoints;
    private final LocationCoordinate2D coordinate;
    private final int radius;
    private final int maximumFlightHeight;

    private SubFlyZoneInformation(Builder builder) {
        subAreaID = builder.subAreaID;
        shape = builder.shape;
        // Stores the list passed in, not a copy, so later changes to that list show through
        // getVertices().
        polygonPoints = builder.polygonPoints;
        coordinate = builder.coordinate;
        radius = builder.radius;
        maximumFlightHeight = builder.maximumFlightHeight;
    }

    public int getAreaID() {
        return subAreaID;
    }

    public SubFlyZoneShape getShape() {
        return shape;
    }

    /**
     * The corners of a polygon, or null for a cylinder.
     */
    public List<LocationCoordinate2D> getVertices() {
        return polygonPoints;
    }

    /**
     * The centre of a cylinder, or null for a polygon.
     */
    public LocationCoordinate2D getCenter() {
        return coordinate;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * In metres.
     */
    public int getMaxFlightHeight() {
        return maximumFlightHeight;
    }

    /**
     * Each setter returns this for chaining, and the last value given wins. build() may be called
     * more than once, each time giving a separate instance.
     */
    public static class Builder {
        private int subAreaID;
        private SubFlyZoneShape shape = SubFlyZoneShape.UNKNOWN;
        private List<LocationCoordinate2D> polygonPoints;
        private LocationCoordinate2D coordinate;
        private int radius;
        private int maximumFlightHeight;

        public Builder subAreaID(int subAreaID) {
            this.subAreaID = subAreaID;
            return this;
        }

        /**
         * Named graphic, but it sets the shape that getShape() returns; without it the shape stays
         * UNKNOWN.
         */
        public Builder graphic(SubFlyZoneShape graphic) {
            this.shape = graphic;
            return this;
        }

        public Builder polygonPoints(List<LocationCoordinate2D> polygonPoints) {
            this.polygonPoints = polygonPoints;
            return this;
        }

        public Builder coordinate(LocationCoordinate2D coordinate) {
            this.coordinate = coordinate;
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder maximumFlightHeight(int maximumFlightHeight) {
            this.maximumFlightHeight = maximumFlightHeight;
            return this;
        }

        public SubFlyZoneInformation build() {
            return new SubFlyZoneInformation(this);
        }
    }
}
