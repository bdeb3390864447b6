/*
 * Pairs a preset with a colour temperature in an immutable value.
 */
package dji.common.camera;

import dji.common.camera.SettingsDefinitions.WhiteBalancePreset;

/**
 * A white balance preset, with a colour temperature (in 100 K) for CUSTOM.
 */
public class WhiteBalance {

    private final WhiteBalancePreset preset;
    private final int colorTemperature;

    /**
     * Sets the colour temperature to 0; use the two-argument form for CUSTOM, where a value of 55
     * stands for 5500 K in the class's 100 K unit.
     */
    public WhiteBalance(WhiteBalancePreset preset) {
        this(preset, 0);
    }

    public WhiteBalance(WhiteBalancePreset preset, int colorTemperature) {
        this.preset = preset;
        this.colorTemperature = colorTemperature;
    }

    public WhiteBalancePreset getWhiteBalancePreset() {
        return preset;
    }

    public int getColorTemperature() {
        return colorTemperature;
    }
}
