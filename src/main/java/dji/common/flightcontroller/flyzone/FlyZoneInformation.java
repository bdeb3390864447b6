/*
 * Holds an immutable description of one fly zone, assembled by the nested Builder and read through
 * plain getters. Callers set fields in any order on the Builder, then build() copies each into a
 * final field of a new instance. Category, shape and reason default to UNKNOWN when never set. The
 * fly-zone type, name, coordinate, time strings and sub-zones stay null, and numbers stay 0. No
 * field is checked or derived, so the times are kept as the strings given.
 */
package dji.common.flightcontroller.flyzone;

import dji.common.model.LocationCoordinate2D;

/**
 * One fly zone: where it is, what it is, when it applies and, for an unlocked zone, when the
 * unlock applies.
 */
public class FlyZoneInformation {
    private final int flyZoneID;
    private final String name;
    private final LocationCoordinate2D coordinate;
    private final double radius;
    private final String startTime;
    private final String endTime;
    private final String unlockStartTime;
    private final String unlockEndTime;
    private final FlyZoneGEOCategory category;
    private final FlyZoneShape shape;
    private final FlyZoneReason reason;
    private final FlyZoneType flyZoneType;
    private final SubFlyZoneInformation[] subFlyZones;

    /**
     * Private, so Builder.build() is the only way to create an instance. It reads each Builder
     * field once, so setting the Builder afterwards never alters this instance.
     */
    private FlyZoneInformation(Builder builder) {
        flyZoneID = builder.flyZoneID;
        name = builder.name;
        coordinate = builder.coordinate;
        radius = builder.radius;
        startTime = builder.startTime;
        endTime = builder.endTime;
        unlockStartTime = builder.unlockStartTime;
        unlockEndTime = builder.unlockEndTime;
        category = builder.category;
        shape = builder.shape;
        reason = builder.reason;
        flyZoneType = builder.flyZoneType;
        subFlyZones = builder.subFlyZones;
    }

    public int getFlyZoneID() {
        return flyZoneID;
    }

    public String getName() {
        return name;
    }

    public LocationCoordinate2D getCoordinate() {
        return coordinate;
    }

    public double getRadius() {
        return radius;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getUnlockStartTime() {
        return unlockStartTime;
    }

    public String getUnlockEndTime() {
        return unlockEndTime;
    }

    public FlyZoneGEOCategory getCategory() {
        return category;
    }

    public FlyZoneShape getShape() {
        return shape;
    }

    public FlyZoneReason getReason() {
        return reason;
    }

    public FlyZoneType getFlyZoneType() {
        return flyZoneType;
    }

    /**
     * The sub-zones of a polygon zone, or null.
     */
    public SubFlyZoneInformation[] getSubFlyZones() {
        // Returns the stored array itself, not a copy, so a caller that writes to it changes what
        // later calls see.
        return subFlyZones;
    }

    /**
     * A mutable, unsynchronized builder. Every setter returns this for chaining, and the last call
     * for a field wins. A Builder may be reused: each build() gives a separate instance holding
     * the values set so far.
     */
    public static class Builder {
        private int flyZoneID;
        private String name;
        private LocationCoordinate2D coordinate;
        private double radius;
        private String startTime;
        private String endTime;
        private String unlockStartTime;
        private String unlockEndTime;
        /**
         * These three defaults keep the enum getters from returning null when a zone is built
         * without them.
         */
        private FlyZoneGEOCategory category = FlyZoneGEOCategory.UNKNOWN;
        private FlyZoneShape shape = FlyZoneShape.UNKNOWN;
        private FlyZoneReason reason = FlyZoneReason.UNKNOWN;
        /**
         * No default, unlike category, shape and reason, so getFlyZoneType() returns null unless
         * flyZoneType() is called.
         */
        private FlyZoneType flyZoneType;
        private SubFlyZoneInformation[] subFlyZones;

        public Builder flyZoneID(int flyZoneID) {
            this.flyZoneID = flyZoneID;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder coordinate(LocationCoordinate2D coordinate) {
            this.coordinate = coordinate;
            return this;
        }

        public Builder radius(double radius) {
            this.radius = radius;
            return this;
        }

        public Builder startTime(String startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder endTime(String endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder unlockStartTime(String unlockStartTime) {
            this.unlockStartTime = unlockStartTime;
            return this;
        }

        public Builder unlockEndTime(String unlockEndTime) {
            this.unlockEndTime = unlockEndTime;
            return this;
        }

        public Builder category(FlyZoneGEOCategory category) {
            this.category = category;
            return this;
        }

        public Builder shape(FlyZoneShape shape) {
            this.shape = shape;
            return this;
        }

        /**
         * Named flyZoneReason rather than reason, but it sets the same field that getReason()
         * reads.
         */
        public Builder flyZoneReason(FlyZoneReason reason) {
            this.reason = reason;
            return this;
        }

        public Builder flyZoneType(FlyZoneType flyZoneType) {
            this.flyZoneType = flyZoneType;
            return this;
        }

        /**
         * Named subFlyZoneInformation, but it stores the array read by getSubFlyZones(). Passing
         * null, or never calling it, leaves that getter returning null.
         */
        public Builder subFlyZoneInformation(SubFlyZoneInformation[] subFlyZones) {
            this.subFlyZones = subFlyZones;
            return this;
        }

        public FlyZoneInformation build() {
            return new FlyZoneInformation(this);
        }
    }
}
