package dji.sdk.remotecontroller;

/**
 * Master-slave remote controller without the transformation switch.
 */
public class NoTransformationMasterSlaveRemoteController extends MasterSlaveRemoteController {
    /**
     * The superclass constructor marks the switch present, and this runs after it to turn it off.
     */
    public NoTransformationMasterSlaveRemoteController(){
        hardwareState.getTransformationSwitch().setPresent(false);
    }
}
