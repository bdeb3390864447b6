/*
 * Stores the two time-lapse integers as given, with no range checks; for example, interval 20 and
 * duration 60 mean a photo every 2 s for 60 s.
 */
package dji.common.camera;

/**
 * A time-lapse: a photo every interval (in 0.1 s) for a duration (in seconds).
 */
public class PhotoTimeLapseSettings {

    private final int interval;
    private final int duration;

    public PhotoTimeLapseSettings(int interval, int duration) {
        this.interval = interval;
        this.duration = duration;
    }

    public int getInterval() {
        return interval;
    }

    public int getDuration() {
        return duration;
    }
}
