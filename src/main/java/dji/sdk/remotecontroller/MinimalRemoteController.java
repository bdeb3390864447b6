/*
 * Remote controller variant whose constructor marks the C1/C2, go-home, playback, record and
 * shutter buttons, the right wheel and the transformation switch as absent; everything else is
 * inherited from CommonRemoteController.
 */
package dji.sdk.remotecontroller;

/**
 * Has none of the optional buttons, wheels or switches.
 */
public class MinimalRemoteController extends CommonRemoteController {

    public MinimalRemoteController(){
        hardwareState.getC1Button().setPresent(false);
        hardwareState.getC2Button().setPresent(false);
        hardwareState.getGoHomeButton().setPresent(false);
        hardwareState.getPlaybackButton().setPresent(false);
        hardwareState.getRecordButton().setPresent(false);
        hardwareState.getRightWheel().setPresent(false);
        hardwareState.getShutterButton().setPresent(false);
        hardwareState.getTransformationSwitch().setPresent(false);
    }
}
