/*
 * Reads the remote controller's push of sticks, wheels, switches and buttons from one shared
 * instance, one DataBase.get per field. The four stick getters fall back to 1024, the centre, so
 * with no value a stick reads as released; wheels, switches and 5D axes fall back to 0, and
 * buttons to false.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * What the remote controller reports of its sticks, wheels, switches and buttons. Stick values
 * are centred on 1024 (437..1611); the flight mode switch is 0, 1 or 2 (2: the sport/F position).
 */
public class DataRcGetPushParams extends DataBase {

    private static final DataRcGetPushParams INSTANCE = new DataRcGetPushParams();

    public static DataRcGetPushParams getInstance() {
        return INSTANCE;
    }

    /** Right stick horizontal. */
    public int getAileron() {
        // Deflection is the value minus 1024: 1611 gives +587 and 437 gives -587, so both sides
        // span the same 587 steps.
        return get("aileron", 1024);
    }

    /** Right stick vertical. */
    public int getElevator() {
        return get("elevator", 1024);
    }

    /** Left stick vertical. */
    public int getThrottle() {
        return get("throttle", 1024);
    }

    /** Left stick horizontal. */
    public int getRudder() {
        return get("rudder", 1024);
    }

    /** Left wheel (gimbal dial) offset from its centre. */
    public int getGyroValue() {
        // Unlike the sticks, centred on 0 rather than 1024, so the fallback is also the centre.
        return get("gyroValue", 0);
    }

    /** Right wheel turn since the last report. */
    public int getWheelOffset() {
        // A change rather than a position: summing successive values gives the total turn.
        return get("wheelOffset", 0);
    }

    public boolean isWheelClick() {
        return get("wheelClick", false);
    }

    /** Flight mode switch position. */
    public int getMode() {
        // The fallback 0 is a real switch position, so it does not show that no value came.
        return get("mode", 0);
    }

    /** Transformation switch position (0 up, 1 down). */
    public int getFootStool() {
        return get("footStool", 0);
    }

    public boolean isGoHome() {
        return get("goHome", false);
    }

    public boolean isRecord() {
        return get("record", false);
    }

    public boolean isShutter() {
        return get("shutter", false);
    }

    /** The playback button, or the pause button on the controllers that have one instead. */
    public boolean isPlayback() {
        return get("playback", false);
    }

    public boolean isCustom1() {
        return get("custom1", false);
    }

    public boolean isCustom2() {
        return get("custom2", false);
    }

    /** 5D button: -1 left/down, 0 centre, 1 right/up; press. */
    public int getFiveDHorizontal() {
        // Each axis is read on its own; a diagonal press shows as non-zero values on both axes,
        // for example -1 and 1.
        return get("fiveDHorizontal", 0);
    }

    public int getFiveDVertical() {
        return get("fiveDVertical", 0);
    }

    public boolean isFiveDPress() {
        return get("fiveDPress", false);
    }
}
