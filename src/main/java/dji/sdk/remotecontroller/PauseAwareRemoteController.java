package dji.sdk.remotecontroller;

/**
 * Has C1/C2 buttons and shows the pause button when pause is supported, otherwise the
 * playback button.
 */
public class PauseAwareRemoteController extends CommonRemoteController {
    public PauseAwareRemoteController(){
        hardwareState.getC1Button().setPresent(true);
        hardwareState.getC2Button().setPresent(true);
        hardwareState.getGoHomeButton().setPresent(true);
        // Exactly one of playback or pause is marked present, chosen by isPauseSupported().
        if (!isPauseSupported()) {
            hardwareState.getPlaybackButton().setPresent(true);
        } else {
            hardwareState.getPauseButton().setPresent(true);
        }
        hardwareState.getRecordButton().setPresent(true);
        hardwareState.getRightWheel().setPresent(true);
        hardwareState.getShutterButton().setPresent(true);
        // This is set false explicitly, so the switch is absent whatever the default is.
        hardwareState.getTransformationSwitch().setPresent(false);
    }
}
