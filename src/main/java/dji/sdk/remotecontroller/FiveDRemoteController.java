package dji.sdk.remotecontroller;

/**
 * Pause-aware remote controller that also has the 5D button.
 */
public class FiveDRemoteController extends PauseAwareRemoteController {
    /**
     * The superclass constructor has already run, so this adds the 5D button on top of the
     * pause-aware set.
     */
    public FiveDRemoteController(){
        hardwareState.getFiveDButton().setPresent(true);
    }
}
