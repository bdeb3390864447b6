package dji.common.gimbal;

/**
 * The movement settings of a gimbal.
 */
public class MovementSettings {

    public interface Callback {
        void onUpdate(MovementSettings settings);
    }
}
