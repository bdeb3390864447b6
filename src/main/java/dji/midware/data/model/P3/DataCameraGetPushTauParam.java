/*
 * Reads the thermal camera's measurement readings and scene settings through the inherited get of
 * DataBase, from the one instance that getInstance returns. Only the measurement type takes a
 * sender id; every other getter reads by key alone. Temperatures come back as floats, while pixel
 * positions and scene settings come back as ints.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The thermal camera's push, per camera: its measurement and the scene it corrects for
 * (scene values times 100).
 */
public class DataCameraGetPushTauParam extends DataBase {

    private static final DataCameraGetPushTauParam INSTANCE = new DataCameraGetPushTauParam();

    public static DataCameraGetPushTauParam getInstance() {
        return INSTANCE;
    }

    /**
     * The fallback is OTHER, code 255, so a caller can tell an unknown type apart from CLOSE, code
     * 0.
     */
    public DataCameraTauParamThermometricEnable.ThermometricType getThermometricType(int senderId) {
        return get(senderId, "thermometricType", DataCameraTauParamThermometricEnable.ThermometricType.OTHER);
    }

    public float getThermometricTemp() {
        return get("thermometricTemp", 0f);
    }

    public float getAreaThermometricAverage() {
        return get("areaAverage", 0f);
    }

    public float getAreaThermometricMin() {
        return get("areaMin", 0f);
    }

    /**
     * Pixel coordinates of the lowest reading in the area; the max pair below works the same way.
     */
    public int getAreaThermometricMinX() {
        return get("areaMinX", 0);
    }

    public int getAreaThermometricMinY() {
        return get("areaMinY", 0);
    }

    public float getAreaThermometricMax() {
        return get("areaMax", 0f);
    }

    public int getAreaThermometricMaxX() {
        return get("areaMaxX", 0);
    }

    public int getAreaThermometricMaxY() {
        return get("areaMaxY", 0);
    }

    /**
     * Scene values are ints scaled by 100, so a reading of 2500 means 25.00 in the setting's own
     * unit.
     */
    public int getAtmosphereTemperature() {
        return get("atmosphereTemperature", 0);
    }

    public int getAtmosphereTransmission() {
        return get("atmosphereTransmission", 0);
    }

    public int getBackgroundTemperature() {
        return get("backgroundTemperature", 0);
    }

    public int getTargetEmissivity() {
        return get("targetEmissivity", 0);
    }

    public int getWindowReflection() {
        return get("windowReflection", 0);
    }

    public int getWindowReflectedTemperature() {
        return get("windowReflectedTemperature", 0);
    }

    public int getWindowTemperature() {
        return get("windowTemperature", 0);
    }

    public int getWindowTransmission() {
        return get("windowTransmission", 0);
    }
}
