/*
 * Holds an immutable snapshot of four exposure values, each one of the SettingsDefinitions enums;
 * the nested Callback is how a listener receives a new snapshot.
 */
package dji.common.camera;

import dji.common.camera.SettingsDefinitions.Aperture;
import dji.common.camera.SettingsDefinitions.ExposureCompensation;
import dji.common.camera.SettingsDefinitions.ISO;
import dji.common.camera.SettingsDefinitions.ShutterSpeed;

/**
 * The exposure that the camera is using.
 */
public class ExposureSettings {

    /**
     * Receives the whole snapshot at once, so the four values a listener sees always belong
     * together.
     */
    public interface Callback {
        void onUpdate(ExposureSettings settings);
    }

    private final Aperture aperture;
    private final ShutterSpeed shutterSpeed;
    private final ISO iso;
    private final ExposureCompensation exposureCompensation;

    /**
     * Stores the arguments unchecked, so a null passed here comes back as null from its getter.
     */
    public ExposureSettings(Aperture aperture, ShutterSpeed shutterSpeed, ISO iso, ExposureCompensation exposureCompensation) {
        this.aperture = aperture;
        this.shutterSpeed = shutterSpeed;
        this.iso = iso;
        this.exposureCompensation = exposureCompensation;
    }

    public Aperture getAperture() {
        return aperture;
    }

    public ShutterSpeed getShutterSpeed() {
        return shutterSpeed;
    }

    public ISO getISO() {
        return iso;
    }

    public ExposureCompensation getExposureCompensation() {
        return exposureCompensation;
    }
}
