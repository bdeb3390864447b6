/*
 * Holds an immutable set of go-home figures, built through the nested Builder. Callers set any of
 * the fields in any order, then build() copies them once into final fields, and the getters only
 * read them. Fields that are never set stay 0, except the smart return-to-home state, which
 * defaults to UNKNOWN. The class does no checking or arithmetic, so units and ranges are whatever
 * the caller passes in.
 */
package dji.common.flightcontroller;

/**
 * What the battery allows: the time and battery needed to go home or land, and the smart
 * return-to-home state.
 */
public class GoHomeAssessment {

    private final int batteryPercentageNeededToGoHome;
    private final int maxRadiusAircraftCanFlyAndGoHome;
    private final int remainingFlightTime;
    private final int timeNeededToLandFromCurrentHeight;
    private final int timeNeededToGoHome;
    private final int batteryPercentageNeededToLandFromCurrentHeight;
    private final SmartRTHState smartRTHState;
    private final int smartRTHCountdown;

    /**
     * Private, so instances come only from Builder.build(). Copying every field here means later
     * setter calls on the Builder do not reach an assessment already built.
     */
    private GoHomeAssessment(Builder b) {
        batteryPercentageNeededToGoHome = b.batteryPercentageNeededToGoHome;
        maxRadiusAircraftCanFlyAndGoHome = b.maxRadiusAircraftCanFlyAndGoHome;
        remainingFlightTime = b.remainingFlightTime;
        timeNeededToLandFromCurrentHeight = b.timeNeededToLandFromCurrentHeight;
        timeNeededToGoHome = b.timeNeededToGoHome;
        batteryPercentageNeededToLandFromCurrentHeight = b.batteryPercentageNeededToLandFromCurrentHeight;
        smartRTHState = b.smartRTHState;
        smartRTHCountdown = b.smartRTHCountdown;
    }

    public int getBatteryPercentageNeededToGoHome() {
        return batteryPercentageNeededToGoHome;
    }

    public int getMaxRadiusAircraftCanFlyAndGoHome() {
        return maxRadiusAircraftCanFlyAndGoHome;
    }

    public int getRemainingFlightTime() {
        return remainingFlightTime;
    }

    public int getTimeNeededToLandFromCurrentHeight() {
        return timeNeededToLandFromCurrentHeight;
    }

    public int getTimeNeededToGoHome() {
        return timeNeededToGoHome;
    }

    public int getBatteryPercentageNeededToLandFromCurrentHeight() {
        return batteryPercentageNeededToLandFromCurrentHeight;
    }

    public SmartRTHState getSmartRTHState() {
        return smartRTHState;
    }

    public int getSmartRTHCountdown() {
        return smartRTHCountdown;
    }

    /**
     * Mutable and not synchronized. Each setter returns the same Builder so calls chain, and the
     * last value set for a field wins. The Builder can be reused: build() may run again after more
     * setters, giving a new assessment without touching earlier ones.
     */
    public static class Builder {
        private int batteryPercentageNeededToGoHome;
        private int maxRadiusAircraftCanFlyAndGoHome;
        private int remainingFlightTime;
        private int timeNeededToLandFromCurrentHeight;
        private int timeNeededToGoHome;
        private int batteryPercentageNeededToLandFromCurrentHeight;
        /**
         * This default keeps getSmartRTHState() from returning null unless a caller passes null to
         * smartRTHState().
         */
        private SmartRTHState smartRTHState = SmartRTHState.UNKNOWN;
        private int smartRTHCountdown;

        public Builder batteryPercentageNeededToGoHome(int value) {
            batteryPercentageNeededToGoHome = value;
            return this;
        }

        public Builder maxRadiusAircraftCanFlyAndGoHome(int value) {
            maxRadiusAircraftCanFlyAndGoHome = value;
            return this;
        }

        public Builder remainingFlightTime(int value) {
            remainingFlightTime = value;
            return this;
        }

        public Builder timeNeededToLandFromCurrentHeight(int value) {
            timeNeededToLandFromCurrentHeight = value;
            return this;
        }

        public Builder timeNeededToGoHome(int value) {
            timeNeededToGoHome = value;
            return this;
        }

        public Builder batteryPercentageNeededToLandFromCurrentHeight(int value) {
            batteryPercentageNeededToLandFromCurrentHeight = value;
            return this;
        }

        public Builder smartRTHState(SmartRTHState value) {
            smartRTHState = value;
            return this;
        }

        /**
         * Stored as given, with no range check, so a negative countdown passes through unchanged.
         */
        public Builder smartRTHCountdown(int value) {
            smartRTHCountdown = value;
            return this;
        }

        public GoHomeAssessment build() {
            return new GoHomeAssessment(this);
        }
    }
}
