/*
 * Holds an immutable record of one airplane, assembled through the nested Builder and read back
 * through getters. The Builder collects values in any order, and build() copies them once into
 * final fields, after which the object keeps no link to the Builder. Unset enum fields default to
 * UNKNOWN, unset numbers to 0, and the code to null.
 */
package dji.common.flightcontroller.adsb;

/**
 * One airplane that AirSense sees.
 */
public class AirSenseAirplaneState {

    private final String code;
    private final AirSenseWarningLevel warningLevel;
    private final AirSenseDirection relativeDirection;
    private final int heading;
    private final int distance;

    /**
     * Reachable only from Builder.build(), so every instance starts from the Builder's defaults.
     */
    private AirSenseAirplaneState(Builder b) {
        code = b.code;
        warningLevel = b.warningLevel;
        relativeDirection = b.relativeDirection;
        heading = b.heading;
        distance = b.distance;
    }

    /** The airplane's ICAO address. */
    public String getCode() {
        return code;
    }

    public AirSenseWarningLevel getWarningLevel() {
        return warningLevel;
    }

    public AirSenseDirection getRelativeDirection() {
        return relativeDirection;
    }

    /** Degrees. */
    public int getHeading() {
        return heading;
    }

    /** Metres. */
    public int getDistance() {
        return distance;
    }

    /**
     * Chained setters return this, and a setter called twice keeps the last value. Nothing is
     * validated, so a null passed to warningLevel() or relativeDirection() replaces the UNKNOWN
     * default.
     */
    public static class Builder {
        private String code;
        private AirSenseWarningLevel warningLevel = AirSenseWarningLevel.UNKNOWN;
        private AirSenseDirection relativeDirection = AirSenseDirection.UNKNOWN;
        private int heading;
        private int distance;

        public Builder code(String code) {
            this.code = code;
            return this;
        }

        public Builder warningLevel(AirSenseWarningLevel warningLevel) {
            this.warningLevel = warningLevel;
            return this;
        }

        public Builder relativeDirection(AirSenseDirection relativeDirection) {
            this.relativeDirection = relativeDirection;
            return this;
        }

        public Builder heading(int heading) {
            this.heading = heading;
            return this;
        }

        public Builder distance(int distance) {
            this.distance = distance;
            return this;
        }

        public AirSenseAirplaneState build() {
            return new AirSenseAirplaneState(this);
        }
    }
}
