/*
 * Carries the target's newest latitude and longitude, set as a pair and read back by the getters.
 */
package dji.midware.data.model.P3;

/**
 * Tells the aircraft where the target of Follow Me is now.
 */
public class DataFlycUpdateFollowMeTarget extends DataFlycMissionCommand {

    private double latitude;
    private double longitude;

    /**
     * Takes both values in one call and returns this; before it runs, both read 0.
     */
    public DataFlycUpdateFollowMeTarget setTarget(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
