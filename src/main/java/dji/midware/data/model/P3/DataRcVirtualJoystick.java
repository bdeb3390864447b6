/*
 * Holds the four stick values of one virtual-stick message in plain fields, set together by
 * setValues and read back by the getters; it keeps no shared instance, so each message is its own
 * object.
 */
package dji.midware.data.model.P3;

import dji.midware.data.manager.P3.DataBase;

/**
 * The four stick values of the phone's virtual remote controller, sent to the aircraft many times
 * a second. Each value is centred on 1024 and spans 437 (full down/left) to 1611 (full up/right).
 * Left vertical is the throttle (climb), left horizontal the yaw, right vertical the pitch
 * (forward) and right horizontal the roll (right).
 */
public class DataRcVirtualJoystick extends DataBase {

    /**
     * All four start at 1024, so a fresh object describes released sticks.
     */
    private int leftVertical = 1024;
    private int leftHorizontal = 1024;
    private int rightVertical = 1024;
    private int rightHorizontal = 1024;

    /**
     * Stores the values as given, without clamping, so callers must keep each one within
     * 437..1611; the order is left vertical, left horizontal, right vertical, right horizontal.
     * Example: setValues(1611, 1024, 1024, 1024) is full climb and nothing else.
     */
    public DataRcVirtualJoystick setValues(int leftVertical, int leftHorizontal, int rightVertical, int rightHorizontal) {
        this.leftVertical = leftVertical;
        this.leftHorizontal = leftHorizontal;
        this.rightVertical = rightVertical;
        this.rightHorizontal = rightHorizontal;
        return this;
    }

    public int getLeftVertical() {
        return leftVertical;
    }

    public int getLeftHorizontal() {
        return leftHorizontal;
    }

    public int getRightVertical() {
        return rightVertical;
    }

    public int getRightHorizontal() {
        return rightHorizontal;
    }
}
