/*
 * No-op base state. Enter and exit do nothing and processMessage reports every message as
 * unhandled, so a subclass overrides only the hooks it needs.
 */
package dji.tools.sm;

import android.os.Message;

public class State implements IState {

    protected State() {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return false;
    }
}
