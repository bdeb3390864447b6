/*
 * Immutable mapping of the four stick axes, the vertical and horizontal axis of each stick, to a
 * Target each.
 */
package dji.common.remotecontroller;

/**
 * A custom aircraft stick layout: what each stick axis moves.
 */
public class AircraftMapping {

    /**
     * NONE lets an axis drive nothing.
     */
    public enum Target {
        NONE, THROTTLE, YAW, PITCH, ROLL
    }

    private final Target leftVertical;
    private final Target leftHorizontal;
    private final Target rightVertical;
    private final Target rightHorizontal;

    /**
     * Nothing checks that each target is used only once. Two axes may name the same target, and
     * null values are stored as given.
     */
    public AircraftMapping(Target leftVertical, Target leftHorizontal, Target rightVertical, Target rightHorizontal) {
        this.leftVertical = leftVertical;
        this.leftHorizontal = leftHorizontal;
        this.rightVertical = rightVertical;
        this.rightHorizontal = rightHorizontal;
    }

    public Target getLeftVertical() {
        return leftVertical;
    }

    public Target getLeftHorizontal() {
        return leftHorizontal;
    }

    public Target getRightVertical() {
        return rightVertical;
    }

    public Target getRightHorizontal() {
        return rightHorizontal;
    }
}
