/*
 * Contract for one state: enter and exit hooks around the time the state is current, plus handling
 * of messages.
 */
package dji.tools.sm;

import android.os.Message;

/**
 * A state of a StateMachine.
 */
public interface IState {
    void enter();

    void exit();

    /**
     * True when the message was handled; an unhandled message is dropped.
     */
    boolean processMessage(Message msg);

}
