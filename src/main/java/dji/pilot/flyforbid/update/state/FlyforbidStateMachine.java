/*
 * State-machine base whose public switchState forwards to transitionTo, letting FlyforbidBaseState
 * change the machine's state.
 */
package dji.pilot.flyforbid.update.state;

import dji.tools.sm.IState;
import dji.tools.sm.StateMachine;

public class FlyforbidStateMachine extends StateMachine {
    protected FlyforbidStateMachine(String name) {
        super(name);
    }

    public void switchState(IState state) {
        transitionTo(state);
    }
}
