/*
 * Lists the thermal camera's metering modes: off, a single spot or an area, plus UNKNOWN.
 */
package dji.common.camera;

public enum ThermalMeasurementMode {
    DISABLED, SPOT_METERING, AREA_METERING, UNKNOWN
}
