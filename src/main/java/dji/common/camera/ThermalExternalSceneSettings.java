/*
 * Bundles eight float parameters: atmospheric temperature and transmission, background
 * temperature, scene emissivity, and a window described by its temperature, reflection, reflected
 * temperature and transmission. An object is filled once through the constructor, read through the
 * getters and handed to listeners through Callback; nothing can change it afterwards.
 */
package dji.common.camera;

/**
 * The scene conditions that a radiometric thermal camera corrects its readings for.
 */
public class ThermalExternalSceneSettings {

    /**
     * Gets a new object each time the settings are reported; a listener that keeps an older object
     * keeps the older values.
     */
    public interface Callback {
        void onUpdate(ThermalExternalSceneSettings settings);
    }

    private final float atmosphericTemperature;
    private final float atmosphericTransmissionCoefficient;
    private final float backgroundTemperature;
    private final float sceneEmissivity;
    private final float windowReflection;
    private final float windowReflectedTemperature;
    private final float windowTemperature;
    private final float windowTransmissionCoefficient;

    /**
     * All eight parameters are floats in a fixed order, so swapping two arguments compiles without
     * warning; check the order against the parameter names. Values are stored as passed with no
     * range enforced, so an emissivity of 1.5 or a negative coefficient is kept as is.
     */
    public ThermalExternalSceneSettings(float atmosphericTemperature, float atmosphericTransmissionCoefficient,
                                        float backgroundTemperature, float sceneEmissivity, float windowReflection,
                                        float windowReflectedTemperature, float windowTemperature,
                                        float windowTransmissionCoefficient) {
        this.atmosphericTemperature = atmosphericTemperature;
        this.atmosphericTransmissionCoefficient = atmosphericTransmissionCoefficient;
        this.backgroundTemperature = backgroundTemperature;
        this.sceneEmissivity = sceneEmissivity;
        this.windowReflection = windowReflection;
        this.windowReflectedTemperature = windowReflectedTemperature;
        this.windowTemperature = windowTemperature;
        this.windowTransmissionCoefficient = windowTransmissionCoefficient;
    }

    public float getAtmosphericTemperature() {
        return atmosphericTemperature;
    }

    public float getAtmosphericTransmissionCoefficient() {
        return atmosphericTransmissionCoefficient;
    }

    public float getBackgroundTemperature() {
        return backgroundTemperature;
    }

    public float getSceneEmissivity() {
        return sceneEmissivity;
    }

    public float getWindowReflection() {
        return windowReflection;
    }

    public float getWindowReflectedTemperature() {
        return windowReflectedTemperature;
    }

    public float getWindowTemperature() {
        return windowTemperature;
    }

    public float getWindowTransmissionCoefficient() {
        return windowTransmissionCoefficient;
    }
}
