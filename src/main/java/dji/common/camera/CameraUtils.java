/*
 * Static helpers that map raw exposure numbers onto the SettingsDefinitions enums. ISO is found by
 * searching the codes from ISO_100 to ISO_25600 for the one whose doubling from 100 equals the
 * number. Exposure compensation is a direct code lookup, and shutter speed rebuilds a decimal time
 * and matches it within one percent.
 */
package dji.common.camera;

import dji.common.camera.SettingsDefinitions.ExposureCompensation;
import dji.common.camera.SettingsDefinitions.ISO;
import dji.common.camera.SettingsDefinitions.ShutterSpeed;

/**
 * Turns the exposure values that the camera reports into the settings' constants.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * The ISO constant for the ISO number the camera reports (0 when automatic).
     */
    public static ISO getRealCameraISO(int realIso) {
        if (realIso == 0) {
            return ISO.AUTO;
        }
        // Example: 800 matches ISO_800 (code 6) because 100 << (6 - 3) = 800, while 640, which is
        // off the doubling series, falls through to UNKNOWN.
        for (ISO iso : ISO.values()) {
            // Each code after ISO_100 doubles the number.
            if (iso.value() >= ISO.ISO_100.value() && iso.value() <= ISO.ISO_25600.value() && (100 << (iso.value() - ISO.ISO_100.value())) == realIso) {
                return iso;
            }
        }
        return ISO.UNKNOWN;
    }

    public static ExposureCompensation getRealCameraExposureCompensation(int code) {
        return ExposureCompensation.find(code);
    }

    /**
     * The shutter speed of the time "shutter.decimal" seconds, or of its reciprocal.
     */
    public static ShutterSpeed getRealShutterSpeed(boolean reciprocal, int shutter, int decimal) {
        // The digits are joined as text, so (0, 5) and (0, 50) both give 0.5, and a negative
        // decimal makes parseFloat throw NumberFormatException.
        float time = Float.parseFloat(shutter + "." + decimal);
        if (reciprocal) {
            if (time == 0) {
                return ShutterSpeed.UNKNOWN;
            }
            time = 1 / time;
        }
        for (ShutterSpeed speed : ShutterSpeed.values()) {
            // Example: reciprocal with (60, 0) gives a time of 1/60, within 1% of
            // SHUTTER_SPEED_1_60; the first constant in range wins.
            if (speed != ShutterSpeed.UNKNOWN && Math.abs(speed.value() - time) <= speed.value() * 0.01f) {
                return speed;
            }
        }
        return ShutterSpeed.UNKNOWN;
    }
}
