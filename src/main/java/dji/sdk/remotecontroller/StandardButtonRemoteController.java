package dji.sdk.remotecontroller;

/**
 * Has C1/C2, go home, playback, record and shutter buttons, the right wheel and the
 * transformation switch.
 */
public class StandardButtonRemoteController extends CommonRemoteController {
    /**
     * Every button listed is marked present, including the transformation switch, which
     * PauseAwareRemoteController leaves off.
     */
    public StandardButtonRemoteController(){
        hardwareState.getC1Button().setPresent(true);
        hardwareState.getC2Button().setPresent(true);
        hardwareState.getGoHomeButton().setPresent(true);
        hardwareState.getPlaybackButton().setPresent(true);
        hardwareState.getRecordButton().setPresent(true);
        hardwareState.getRightWheel().setPresent(true);
        hardwareState.getShutterButton().setPresent(true);
        hardwareState.getTransformationSwitch().setPresent(true);
    }
}
