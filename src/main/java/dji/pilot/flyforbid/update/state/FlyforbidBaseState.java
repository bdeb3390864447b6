/*
 * Base state that changes the owning machine's state by message id: each instance keeps its own
 * map from id to target state, filled by registerState.
 */
package dji.pilot.flyforbid.update.state;

import android.os.Message;

import dji.tools.sm.State;

import java.util.HashMap;
import java.util.Map;

class FlyforbidBaseState extends State {
    private final String tag = "FlyforbidUpdateBaseState";
    private FlyforbidStateMachine machine;
    private Map<Integer, State> stateMap = new HashMap<>();

    public FlyforbidBaseState(FlyforbidStateMachine machine) {
        this.machine = machine;
    }

    public void registerState(int msg, State desState) {
        // A repeated id replaces the earlier target.
        this.stateMap.put(msg, desState);
    }

    public void enter() {
        super.enter();
    }

    public void exit() {
        super.exit();
    }

    public boolean processMessage(Message message) {
        if (this.machine == null) {
            return super.processMessage(message);
        }
        // Unmapped ids, and every message when no machine was given, go to the base State
        // handling.
        State target = this.stateMap.get(message.what);
        if (target != null) {
            this.machine.switchState(target);
            return true;
        }
        return super.processMessage(message);
    }
}
