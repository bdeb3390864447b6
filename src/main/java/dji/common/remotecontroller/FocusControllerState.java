/*
 * Holds one snapshot of three values, and FocusControllerStateCallback receives it, never null by
 * its annotation. ControlType says which lens setting is being driven and Direction which way it
 * turns, and each of the two enums has UNKNOWN beside its named choices.
 */
package dji.common.remotecontroller;

import android.support.annotation.NonNull;

/**
 * The state of a focus controller attached to the remote controller.
 */
public class FocusControllerState {

    public interface FocusControllerStateCallback {
        void onUpdate(@NonNull FocusControllerState state);
    }

    public enum ControlType {
        APERTURE, FOCAL_LENGTH, FOCUS_DISTANCE, UNKNOWN
    }

    public enum Direction {
        CLOCKWISE, COUNTER_CLOCKWISE, UNKNOWN
    }

    /**
     * isWorking is stored apart from the other two, so a state can carry a type and a direction
     * whatever this flag says.
     */
    private final boolean isWorking;
    private final ControlType controlType;
    private final Direction direction;

    public FocusControllerState(boolean isWorking, ControlType controlType, Direction direction) {
        this.isWorking = isWorking;
        this.controlType = controlType;
        this.direction = direction;
    }

    public boolean isWorking() {
        return isWorking;
    }

    public ControlType getControlType() {
        return controlType;
    }

    public Direction getDirection() {
        return direction;
    }
}
