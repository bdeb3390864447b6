/*
 * Keeps one mutable object per control. Each is created once in a field initializer and never
 * replaced, so the getters always return the same live instances, and a holder sees every later
 * write made through them. The code that decodes reports writes through the setters, and a
 * HardwareStateCallback receives the whole state. Every field is volatile, so each single read or
 * write is seen across threads.
 */
package dji.common.remotecontroller;

import android.support.annotation.NonNull;

/**
 * The sticks, wheels, switches and buttons of the remote controller: which are present on its
 * model, and what they last reported. Every part exists (absent ones are not present).
 */
public class HardwareState {

    public interface HardwareStateCallback {
        void onUpdate(@NonNull HardwareState state);
    }

    public static class Button {
        /**
         * Both flags start false, and isClicked keeps whatever was last set; nothing here resets
         * it after a read.
         */
        private volatile boolean isPresent;
        private volatile boolean isClicked;

        public boolean isPresent() {
            return isPresent;
        }

        public void setPresent(boolean present) {
            isPresent = present;
        }

        public boolean isClicked() {
            return isClicked;
        }

        public void setClicked(boolean clicked) {
            isClicked = clicked;
        }
    }

    /** The right wheel: a turn offset since the last report, and a press. */
    public static class RightWheel extends Button {
        private volatile int value;

        /**
         * True for any non-zero value of either sign: 5 and -3 both count as turned, 0 does not,
         * and a new wheel starts at 0.
         */
        public boolean isTurned() {
            return value != 0;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public enum FiveDButtonDirection {
        MIDDLE, POSITIVE, NEGATIVE
    }

    /** The 5D button: pushed right/left (horizontal), up/down (vertical), or pressed. */
    public static class FiveDButton extends Button {
        /**
         * Both directions start at MIDDLE, so a button that has never reported reads as centred
         * rather than null.
         */
        private volatile FiveDButtonDirection horizontalDirection = FiveDButtonDirection.MIDDLE;
        private volatile FiveDButtonDirection verticalDirection = FiveDButtonDirection.MIDDLE;

        public FiveDButtonDirection getHorizontalDirection() {
            return horizontalDirection;
        }

        public FiveDButtonDirection getVerticalDirection() {
            return verticalDirection;
        }

        /**
         * Sets both axes in one call, but as two separate volatile writes, so a reader in between
         * can see the new horizontal value with the old vertical one.
         */
        public void setDirections(FiveDButtonDirection horizontal, FiveDButtonDirection vertical) {
            this.horizontalDirection = horizontal;
            this.verticalDirection = vertical;
        }
    }

    public enum TransformationSwitchState {
        RETRACT, DEPLOY
    }

    /**
     * Not a Button: it has its own presence flag and a two-way state in place of a click.
     */
    public static class TransformationSwitch {
        private volatile boolean isPresent;
        /**
         * Starts at RETRACT, so a switch that has never reported reads as retracted.
         */
        private volatile TransformationSwitchState state = TransformationSwitchState.RETRACT;

        public boolean isPresent() {
            return isPresent;
        }

        public void setPresent(boolean present) {
            isPresent = present;
        }

        public TransformationSwitchState getState() {
            return state;
        }

        public void setState(TransformationSwitchState state) {
            this.state = state;
        }
    }

    /** A stick, each axis an offset from the centre (-587 to 587, positive up and right). */
    public static class Stick {
        /**
         * Both axes start at 0, the centre.
         */
        private volatile int horizontalPosition;
        private volatile int verticalPosition;

        public int getHorizontalPosition() {
            return horizontalPosition;
        }

        public int getVerticalPosition() {
            return verticalPosition;
        }

        /**
         * Two separate volatile writes, horizontal first, so a reader between them can pair the
         * new horizontal position with the old vertical one.
         */
        public void setPositions(int horizontal, int vertical) {
            this.horizontalPosition = horizontal;
            this.verticalPosition = vertical;
        }
    }

    public enum FlightModeSwitch {
        ONE, TWO, THREE
    }

    /**
     * Final fields built at construction, so each getter hands out the same object for the life of
     * this state.
     */
    private final Button c1Button = new Button();
    private final Button c2Button = new Button();
    private final Button goHomeButton = new Button();
    private final Button playbackButton = new Button();
    private final Button pauseButton = new Button();
    private final Button recordButton = new Button();
    private final Button shutterButton = new Button();
    private final FiveDButton fiveDButton = new FiveDButton();
    private final RightWheel rightWheel = new RightWheel();
    private final TransformationSwitch transformationSwitch = new TransformationSwitch();
    private final Stick leftStick = new Stick();
    private final Stick rightStick = new Stick();
    /**
     * The left wheel is a bare int on the state itself rather than a wrapper, so it has no
     * presence flag, and it starts at 0.
     */
    private volatile int leftWheel;
    /**
     * Starts at ONE, so a state that has no switch report reads as position ONE.
     */
    private volatile FlightModeSwitch flightModeSwitch = FlightModeSwitch.ONE;

    public Button getC1Button() {
        return c1Button;
    }

    public Button getC2Button() {
        return c2Button;
    }

    public Button getGoHomeButton() {
        return goHomeButton;
    }

    public Button getPlaybackButton() {
        return playbackButton;
    }

    public Button getPauseButton() {
        return pauseButton;
    }

    public Button getRecordButton() {
        return recordButton;
    }

    public Button getShutterButton() {
        return shutterButton;
    }

    public FiveDButton getFiveDButton() {
        return fiveDButton;
    }

    public RightWheel getRightWheel() {
        return rightWheel;
    }

    public TransformationSwitch getTransformationSwitch() {
        return transformationSwitch;
    }

    public Stick getLeftStick() {
        return leftStick;
    }

    public Stick getRightStick() {
        return rightStick;
    }

    /** The left wheel's offset from its centre. */
    public int getLeftWheel() {
        return leftWheel;
    }

    public void setLeftWheel(int leftWheel) {
        this.leftWheel = leftWheel;
    }

    public FlightModeSwitch getFlightModeSwitch() {
        return flightModeSwitch;
    }

    public void setFlightModeSwitch(FlightModeSwitch flightModeSwitch) {
        this.flightModeSwitch = flightModeSwitch;
    }
}
