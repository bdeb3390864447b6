/*
 * Holds four stick axes, each set to one Target. The constructor accepts any combination, nulls
 * included: two axes may name the same Target, and all four may be NONE.
 */
package dji.common.remotecontroller;

/**
 * A custom gimbal stick layout of a slave controller: what each stick axis moves.
 */
public class GimbalMapping {

    /**
     * NONE leaves a stick axis with no gimbal axis, so a mapping can use fewer than four sticks.
     */
    public enum Target {
        NONE, PITCH, ROLL, YAW
    }

    private final Target leftVertical;
    private final Target leftHorizontal;
    private final Target rightVertical;
    private final Target rightHorizontal;

    public GimbalMapping(Target leftVertical, Target leftHorizontal, Target rightVertical, Target rightHorizontal) {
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
